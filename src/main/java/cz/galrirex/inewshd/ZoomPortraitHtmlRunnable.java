package cz.galrirex.inewshd;

public final /* synthetic */ class ZoomPortraitHtmlRunnable implements Runnable {
    /**
     * Runs the activity's zoomPortraitHtml. A posted instance keeps the activity reachable until it
     * runs.
     */
    public final /* synthetic */ ArticleViewActivity activity;

    public /* synthetic */ ZoomPortraitHtmlRunnable(ArticleViewActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.zoomPortraitHtml();
    }
}
