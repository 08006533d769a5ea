/*
 * Wraps the activity's checkNewestIssue call in a Runnable so that whoever runs it decides when
 * the call happens.
 */
package cz.galrirex.inewshd;

public final class CheckNewestIssueRunnable implements Runnable {
    public final MainActivity activity;

    public CheckNewestIssueRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        this.activity.checkNewestIssue();
    }
}
