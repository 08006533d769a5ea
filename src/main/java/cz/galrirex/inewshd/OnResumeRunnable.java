package cz.galrirex.inewshd;

/**
 * Targets onResume handler 0. The sibling runnables cover handlers 1 to 4.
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
