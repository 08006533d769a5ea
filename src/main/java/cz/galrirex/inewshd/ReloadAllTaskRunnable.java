/*
 * Defers the activity's reloadAllTask, passing an int and a NotifyTaskFinished callback fixed at
 * construction; the callback is handed on, not invoked here, so completion signalling is left to
 * reloadAllTask.
 */
package cz.galrirex.inewshd;

public final class ReloadAllTaskRunnable implements Runnable {
    public final MainActivity activity;
    public final int value;
    public final MainActivity.NotifyTaskFinished callback;

    public ReloadAllTaskRunnable(MainActivity mainActivity, int i, MainActivity.NotifyTaskFinished notifyTaskFinished) {
        this.activity = mainActivity;
        this.value = i;
        this.callback = notifyTaskFinished;
    }

    @Override
    public final void run() {
        this.activity.reloadAllTask(this.value, this.callback);
    }
}
