package com.zm.common.util

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * A queue of dialogs shown one at a time: once the pool is started, the queued dialog with the lowest
 * [PriorityDialog.priority] value shows first (equal values in the order they came), and the next one
 * shows when the current one is dismissed.
 */
class DialogPool(val name: String) {

    class PriorityDialog @JvmOverloads constructor(
        val dialog: DialogFragment,
        val tag: String,
        val fm: FragmentManager,
        val priority: Int = 0
    ) {
        internal var showCallback: (() -> Unit)? = null

        /** [callback] runs when this dialog is shown. */
        fun setDialogShowCallback(callback: () -> Unit) {
            showCallback = callback
        }
    }

    private val queue = mutableListOf<PriorityDialog>()
    private var current: PriorityDialog? = null
    private var started = false
    private var destroyed = false

    /** Queues [dialog]; it shows when its turn comes. */
    fun put(dialog: PriorityDialog) {
        if (destroyed) return
        val index = queue.indexOfFirst { it.priority > dialog.priority }
        if (index < 0) queue.add(dialog) else queue.add(index, dialog)
        showNext()
    }

    /** Lets the pool show its dialogs. */
    fun start() {
        started = true
        showNext()
    }

    internal fun destroy() {
        destroyed = true
        queue.clear()
        current = null
    }

    private fun showNext() {
        if (!started || destroyed || current != null) return
        while (queue.isNotEmpty()) {
            val next = queue.removeAt(0)
            if (next.fm.isDestroyed) continue
            val onDismiss = object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                    if (f !== next.dialog) return
                    fm.unregisterFragmentLifecycleCallbacks(this)
                    if (current === next) {
                        current = null
                        showNext()
                    }
                }
            }
            try {
                next.fm.registerFragmentLifecycleCallbacks(onDismiss, false)
                current = next
                next.dialog.show(next.fm, next.tag)
                next.showCallback?.invoke()
                return
            } catch (e: Exception) {
                current = null
                next.fm.unregisterFragmentLifecycleCallbacks(onDismiss)
                LogUtils.tag("DialogPool").d("$name: ${next.tag} not shown: $e")
            }
        }
    }
}
