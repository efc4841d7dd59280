/*
 * Runs a callback on every resume of a lifecycle owner, and stops watching once the owner is
 * destroyed.
 */
package hooks.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Runs [block] each time [owner] resumes, until it is destroyed. */
fun bindCallback(owner: LifecycleOwner, block: () -> Unit) {
    owner.lifecycle.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_RESUME) block()
            // Removing the observer on destroy stops further calls and lets the lifecycle drop the
            // block.
            if (event == Lifecycle.Event.ON_DESTROY) source.lifecycle.removeObserver(this)
        }
    })
}
