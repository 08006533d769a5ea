package cz.galrirex.inewshd;

// D8 synthesized lambda: ArticleViewActivity$$ExternalSyntheticLambda14.java
public final /* synthetic */ class ArticleViewActivity$$ExternalSyntheticLambda14 implements Runnable {
    /**
     * Runs the activity's loadArticle callback numbered 6. A posted instance keeps the activity
     * reachable until it runs.
     */
    public final /* synthetic */ ArticleViewActivity activity;

    public /* synthetic */ ArticleViewActivity$$ExternalSyntheticLambda14(ArticleViewActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.resetArticleViews();
    }
}
