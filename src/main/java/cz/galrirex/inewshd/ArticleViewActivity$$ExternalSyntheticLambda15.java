package cz.galrirex.inewshd;

import inews.model.AppConfig;

// D8 synthesized lambda: ArticleViewActivity$$ExternalSyntheticLambda15.java
public final /* synthetic */ class ArticleViewActivity$$ExternalSyntheticLambda15 implements Runnable {
    public final /* synthetic */ ArticleViewActivity activity;
    /**
     * The loadArticle callback gets the AppConfig passed at construction, not one looked up at the
     * time it runs.
     */
    public final /* synthetic */ AppConfig config;

    public /* synthetic */ ArticleViewActivity$$ExternalSyntheticLambda15(ArticleViewActivity activity, AppConfig config) {
        this.activity = activity;
        this.config = config;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.showArticleContent(this.config);
    }
}
