package cz.galrirex.inewshd;

// D8 synthesized lambda: ArticleViewActivity$$ExternalSyntheticLambda5.java
public final /* synthetic */ class ArticleViewActivity$$ExternalSyntheticLambda5 implements Runnable {
    /**
     * Runs the activity's onConfigurationChanged callback numbered 11. A posted instance keeps the
     * activity reachable until it runs.
     */
    public final /* synthetic */ ArticleViewActivity activity;

    public /* synthetic */ ArticleViewActivity$$ExternalSyntheticLambda5(ArticleViewActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.zoomPortraitHtml();
    }
}
