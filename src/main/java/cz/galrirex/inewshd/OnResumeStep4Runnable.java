package cz.galrirex.inewshd;

/**
 * Targets onResume handler 4 and holds only the activity.
 */
public final class OnResumeStep4Runnable implements Runnable {
    public final MainActivity activity;

    public OnResumeStep4Runnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        UpdateUtils.checkForUpdate(activity, 0);
    }
}
