package cz.galrirex.inewshd;

/**
 * Calls checkNewestIssue on the activity when the bottom bar's iPaper item is tapped. The
 * activity stays reachable until this runs.
 */
public final class CheckNewestIssueClickRunnable implements Runnable {
    public final MainActivity activity;

    public CheckNewestIssueClickRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        this.activity.checkNewestIssue();
    }
}
