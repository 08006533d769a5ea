package cz.galrirex.inewshd;

// D8 synthesized lambda: ArticleViewActivity$$ExternalSyntheticLambda9.java
public final /* synthetic */ class ArticleViewActivity$$ExternalSyntheticLambda9 implements Runnable {
    /**
     * Runs the activity's onConfigurationChanged callback numbered 10. A posted instance keeps the
     * activity reachable until it runs.
     */
    public final /* synthetic */ ArticleViewActivity activity;

    public /* synthetic */ ArticleViewActivity$$ExternalSyntheticLambda9(ArticleViewActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.zoomLandscapeHtml();
    }
}
