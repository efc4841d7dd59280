package x.a

import timber.log.Timber

/** The minified name of Timber's tag call, as the task handlers use it: q(tag) is Timber.tag(tag). */
object a {
    fun q(tag: String): Timber.Tree = Timber.tag(tag)
}
