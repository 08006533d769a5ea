package cz.galrirex.inewshd;

// D8 synthesized lambda: ArticleViewActivity$$ExternalSyntheticLambda13.java
public final /* synthetic */ class ArticleViewActivity$$ExternalSyntheticLambda13 implements Runnable {
    /**
     * Runs the activity's applyLetterSize callback. A posted instance keeps the activity reachable
     * until it runs.
     */
    public final /* synthetic */ ArticleViewActivity activity;

    public /* synthetic */ ArticleViewActivity$$ExternalSyntheticLambda13(ArticleViewActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.relayoutImages();
    }
}
