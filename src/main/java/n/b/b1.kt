package n.b

import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/** The minified name of kotlinx' Dispatchers, as the task handlers use it: g() is Dispatchers.Main. */
object b1 {
    fun g(): CoroutineContext = Dispatchers.Main
}
