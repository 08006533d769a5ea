package cz.galrirex.inewshd;

// D8 synthesized lambda: ArticleViewActivity$$ExternalSyntheticLambda3.java
public final /* synthetic */ class ArticleViewActivity$$ExternalSyntheticLambda3 implements Runnable {
    /**
     * Runs the activity's watchLandscapeOnce callback numbered 15. A posted instance keeps the
     * activity reachable until it runs.
     */
    public final /* synthetic */ ArticleViewActivity activity;

    public /* synthetic */ ArticleViewActivity$$ExternalSyntheticLambda3(ArticleViewActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.layoutImagesWithResult();
    }
}
