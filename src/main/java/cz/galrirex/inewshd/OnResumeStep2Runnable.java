package cz.galrirex.inewshd;

/**
 * Targets onResume handler 2. Unlike handler 1, it captures no page.
 */
public final class OnResumeStep2Runnable implements Runnable {
    public final MainActivity activity;

    public OnResumeStep2Runnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.reloadAll();
    }
}
