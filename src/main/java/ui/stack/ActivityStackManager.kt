/*
 * Tracks Activities in a Stack, newest last. Callers push entries, then finish one Activity, one
 * of a class, all but a class, or all of them, look one up, or exit the process. The finish
 * methods remove an entry from the stack before calling finish(). The companion creates one shared
 * instance lazily, using double-checked locking.
 */
package ui.stack

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.text.TextUtils
import java.util.Stack

/**
 * ================================================
 * 在 Activity 的基类中管理，
 * 以实现及时的 Activity 的压入栈与出栈
 * ================================================
 */
class ActivityStackManager private constructor() {
    companion object {
        private val TAG = "ActivityUtil"

        // 单例

        var instance: ActivityStackManager? = null
            private set
            get() {
                // The outer check skips the lock once the instance exists; the inner check stops
                // two threads that both saw null from each creating one.
                if (field == null) {
                    synchronized(ActivityStackManager::class.java) {
                        if (field == null) {
                            field = ActivityStackManager()
                        }
                    }
                }
                return field
            }

        /**
         * Returns true only when the top activity of the most recent running task has exactly this
         * class name; a null context or an empty name gives false.
         */
        fun isTopActivity(context: Context?, className: String): Boolean {
            if (context == null || TextUtils.isEmpty(className)) {
                return false
            }
            var result = false
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val taskList = am.getRunningTasks(1)
            // 应用程序位于堆栈的顶层
            if (taskList != null && taskList.size > 0) {
                val cpn = taskList[0].topActivity
                if (className == cpn?.className) {
                    result = true
                }
            }
            return result
        }
    }

    var activityStack: Stack<Activity?>? = Stack()
    /**
     * 添加 activity 到 Stack
     *
     * @param activity
     */
    fun push(activity: Activity?) {
        activityStack!!.add(activity)
    }

    /**
     * 退出应用程序
     */
    fun exitApp() {
        // The finally block makes System.exit(0) run even if finishing an Activity throws.
        try {
            finishAllActivities()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            System.exit(0)
        }
    }

    /**
     * 结束指定的 Activity
     *
     * @param activity
     */
    fun finishActivity(activity: Activity?) {
        if (activity != null) {
            // Only Activities still on the stack are finished, so a second call for the same
            // Activity does nothing.
            if (activityStack!!.contains(activity)) {
                activityStack!!.remove(activity)
                activity.finish()
            }
        }
    }

    /**
     * 结束指定的 Activity
     *
     * @param clazz
     */
    fun finishActivitiesOfClass(clazz: Class<*>) {
        // Finishes only the first match, starting from the oldest; break also stops the loop
        // before it goes on iterating a stack that finishActivity has just changed.
        for (activity in activityStack!!) {
            if (activity?.javaClass == clazz) {
                finishActivity(activity)
                break
            }
        }
    }

    /**
     * 结束所有的 Activity
     */
    fun finishAllActivities() {
        // Walks by index from the top down, so a removal inside finishActivity does not shift
        // entries that have not been visited yet; with size 3 it visits indexes 2, 1 and 0.
        var i = activityStack!!.size
        while (--i >= 0) {
            if (activityStack!![i] != null) {
                finishActivity(activityStack!![i])
            }
        }
        activityStack!!.clear()
    }

    /**
     * 结束除了指定的 Activity
     *
     * @param clazz
     */
    fun finishActivitiesExceptClass(clazz: Class<*>) {
        // Uses the same top-down walk; every instance of clazz stays on the stack.
        var i = activityStack!!.size
        while (--i >= 0) {
            if (activityStack!![i] != null) {
                val activity = activityStack!![i]
                if (activity?.javaClass == clazz) {
                    continue
                } else {
                    finishActivity(activityStack!![i])
                }
            }
        }
    }

    /**
     * 结束最顶层的 Activity
     */
    fun finishTop() {
        // Throws NoSuchElementException when the stack is empty, as getTopActivity does.
        finishActivity(activityStack!!.lastElement())
    }

    /**
     * 如果不存活就返回null
     *
     * @param cls
     * @return
     */
    fun findActivity(cls: Class<*>): Activity? {
        // Returns the oldest Activity whose class equals cls exactly, or null if none matches;
        // subclasses do not count as a match.
        var activity: Activity? = null
        if (activityStack != null) {
            for (a in activityStack!!) {
                if (a?.javaClass == cls) {
                    activity = a
                    break
                }
            }
        }
        return activity
    }

    /**
     * 获取最顶层的 Activity
     */
    fun getTopActivity(): Activity? {
        return activityStack!!.lastElement()
    }

    /**
     * 移除 Activity
     *
     * @param activity
     */
    fun removeActivity(activity: Activity?) {
        if (activity != null) {
            if (activityStack!!.contains(activity)) {
                activityStack!!.remove(activity)
            }
        }
    }
}
