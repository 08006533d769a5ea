package cz.galrirex.inewshd;

// D8 synthesized lambda: ArticleViewActivity$$ExternalSyntheticLambda1.java
public final /* synthetic */ class ArticleViewActivity$$ExternalSyntheticLambda1 implements Runnable {
    /**
     * Runs the activity's onCreate callback numbered 2. A posted instance keeps the activity
     * reachable until it runs.
     */
    public final /* synthetic */ ArticleViewActivity activity;

    public /* synthetic */ ArticleViewActivity$$ExternalSyntheticLambda1(ArticleViewActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.reloadStoryHtml();
    }
}
