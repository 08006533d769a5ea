package cz.galrirex.inewshd;

/**
 * Clears the main view panel on resume. The other resume steps are OnResumePageRunnable,
 * ReloadAllRunnable, ReloadSubscriptionsOnResumeRunnable and CheckForUpdateOnResumeRunnable.
 */
public final class OnResumeRunnable implements Runnable {
    public final MainActivity activity;

    public OnResumeRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.clearMainViewPanel();
    }
}
