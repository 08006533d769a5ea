package cz.galrirex.inewshd;

/**
 * Runs the update check (UpdateUtils.checkForUpdate) from onResume. Holds only the activity.
 */
public final class CheckForUpdateOnResumeRunnable implements Runnable {
    public final MainActivity activity;

    public CheckForUpdateOnResumeRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        UpdateUtils.checkForUpdate(activity, 0);
    }
}
