/*
 * Defers the activity's pushedArticleFirstTask with two strings captured at construction; the pair
 * is passed in the same order it was given to the constructor.
 */
package cz.galrirex.inewshd;

public final class PushedArticleRunnable implements Runnable {
    public final MainActivity activity;
    public final String firstValue;
    public final String secondValue;

    public PushedArticleRunnable(MainActivity mainActivity, String str, String str2) {
        this.activity = mainActivity;
        this.firstValue = str;
        this.secondValue = str2;
    }

    @Override
    public final void run() {
        this.activity.pushedArticleFirstTask(this.firstValue, this.secondValue);
    }
}
