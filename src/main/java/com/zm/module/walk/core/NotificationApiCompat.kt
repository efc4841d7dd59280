package com.zm.module.walk.core

/** State of the notification being handled: newcomer is true while it is the new-user red packet notice. */
object NotificationApiCompat {
    @JvmStatic
    var newcomer: Boolean = false
}
