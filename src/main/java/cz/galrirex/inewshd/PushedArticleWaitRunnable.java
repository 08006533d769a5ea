/*
 * Same shape as PushedArticleRunnable but runs the activity's pushedArticleWaitTask; the two
 * strings fixed at construction are forwarded in order when run() executes.
 */
package cz.galrirex.inewshd;

public final class PushedArticleWaitRunnable implements Runnable {
    public final MainActivity activity;
    public final String firstValue;
    public final String secondValue;

    public PushedArticleWaitRunnable(MainActivity mainActivity, String str, String str2) {
        this.activity = mainActivity;
        this.firstValue = str;
        this.secondValue = str2;
    }

    @Override
    public final void run() {
        this.activity.pushedArticleWaitTask(this.firstValue, this.secondValue);
    }
}
