package cz.galrirex.inewshd;

public final /* synthetic */ class ZoomLandscapeHtmlRunnable implements Runnable {
    /**
     * Runs the activity's zoomLandscapeHtml. A posted instance keeps the activity reachable until
     * it runs.
     */
    public final /* synthetic */ ArticleViewActivity activity;

    public /* synthetic */ ZoomLandscapeHtmlRunnable(ArticleViewActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.zoomLandscapeHtml();
    }
}
