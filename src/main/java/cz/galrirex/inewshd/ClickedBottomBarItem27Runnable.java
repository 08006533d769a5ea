package cz.galrirex.inewshd;

/**
 * Calls the activity's bottom-bar handler with no arguments. The activity stays reachable until
 * this runs.
 */
public final class ClickedBottomBarItem27Runnable implements Runnable {
    public final MainActivity activity;

    public ClickedBottomBarItem27Runnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        this.activity.checkNewestIssue();
    }
}
