package cz.galrirex.inewshd;

/**
 * Passes the two strings in constructor order. Swapping firstValue and secondValue changes which
 * handler parameter each one fills.
 */
public final class ShowPushedArticle5Runnable implements Runnable {
    public final MainActivity activity;
    public final String firstValue;
    public final String secondValue;

    public ShowPushedArticle5Runnable(MainActivity mainActivity, String str, String str2) {
        this.activity = mainActivity;
        this.firstValue = str;
        this.secondValue = str2;
    }

    @Override
    public final void run() {
        this.activity.pushedArticleFirstTask(this.firstValue, this.secondValue);
    }
}
