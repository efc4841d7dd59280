/*
 * Runs Task callbacks on a single background HandlerThread started when the class loads. Tasks
 * execute one at a time in due-time order.
 */
package app.device;

import android.os.Handler;
import android.os.HandlerThread;

public class DeviceScheduler {

    private static final Handler handler;

    static {
        HandlerThread thread = new HandlerThread("device_thread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static void postDelayed(Task task, long delay) {
        handler.postDelayed(task::invoke, delay);
    }

    /**
     * Each delay schedules its own run. A delay of zero or less runs the task at once on the
     * caller's thread instead.
     */
    public static void postDelayedRepeated(Task task, long... delays) {
        for (long delay : delays) {
            if (delay <= 0) {
                task.invoke();
            } else {
                handler.postDelayed(task::invoke, delay);
            }
        }
    }
}
