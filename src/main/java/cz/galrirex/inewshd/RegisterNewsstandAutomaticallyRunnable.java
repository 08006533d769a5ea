/*
 * Runnable wrapper whose only job is to call the activity's registerNewsstandTask, on whatever
 * thread executes it.
 */
package cz.galrirex.inewshd;

public final class RegisterNewsstandAutomaticallyRunnable implements Runnable {
    public final MainActivity activity;

    public RegisterNewsstandAutomaticallyRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        this.activity.registerNewsstandTask();
    }
}
