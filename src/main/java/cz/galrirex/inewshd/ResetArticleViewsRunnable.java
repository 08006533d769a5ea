package cz.galrirex.inewshd;

public final /* synthetic */ class ResetArticleViewsRunnable implements Runnable {
    /**
     * Runs the activity's resetArticleViews. A posted instance keeps the activity reachable until
     * it runs.
     */
    public final /* synthetic */ ArticleViewActivity activity;

    public /* synthetic */ ResetArticleViewsRunnable(ArticleViewActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.resetArticleViews();
    }
}
