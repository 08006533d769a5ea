package cz.galrirex.inewshd;

public final /* synthetic */ class ReloadStoryHtmlRunnable implements Runnable {
    /**
     * Runs the activity's reloadStoryHtml. A posted instance keeps the activity reachable until it
     * runs.
     */
    public final /* synthetic */ ArticleViewActivity activity;

    public /* synthetic */ ReloadStoryHtmlRunnable(ArticleViewActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.reloadStoryHtml();
    }
}
