package cz.galrirex.inewshd;

/**
 * Runs reloadAll from onResume. Unlike OnResumePageRunnable, it captures no page.
 */
public final class ReloadAllRunnable implements Runnable {
    public final MainActivity activity;

    public ReloadAllRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.reloadAll();
    }
}
