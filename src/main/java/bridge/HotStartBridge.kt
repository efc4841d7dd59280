package bridge

import android.content.Intent

/**
 * Implemented by the activity that hosts the splash: on a hot start it hands the intent that brought
 * the app forward (shortcut or notification, with its "push" extra) to the splash, once.
 */
interface HotStartBridge {
    fun consumeIntentTask(): Intent?
}
