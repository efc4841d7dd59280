/*
 * Single-method callback that DeviceScheduler runs, supplied here as lambdas.
 */
package app.device;

public interface Task {
    void invoke();
}
