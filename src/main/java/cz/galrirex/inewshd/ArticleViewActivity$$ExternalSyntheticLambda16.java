package cz.galrirex.inewshd;

// D8 synthesized lambda: ArticleViewActivity$$ExternalSyntheticLambda16.java
public final /* synthetic */ class ArticleViewActivity$$ExternalSyntheticLambda16 implements Runnable {
    /**
     * Runs the activity's watchLandscapeOnce callback numbered 16. A posted instance keeps the
     * activity reachable until it runs.
     */
    public final /* synthetic */ ArticleViewActivity activity;

    public /* synthetic */ ArticleViewActivity$$ExternalSyntheticLambda16(ArticleViewActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.waitAndShowLandscape();
    }
}
