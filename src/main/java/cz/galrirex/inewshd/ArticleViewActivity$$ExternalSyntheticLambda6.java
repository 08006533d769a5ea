package cz.galrirex.inewshd;

import inews.model.AppConfig;

// D8 synthesized lambda: ArticleViewActivity$$ExternalSyntheticLambda6.java
public final /* synthetic */ class ArticleViewActivity$$ExternalSyntheticLambda6 implements Runnable {
    public final /* synthetic */ ArticleViewActivity activity;
    /**
     * The onCreate callback gets the AppConfig passed at construction, not one looked up at the
     * time it runs.
     */
    public final /* synthetic */ AppConfig config;

    public /* synthetic */ ArticleViewActivity$$ExternalSyntheticLambda6(ArticleViewActivity activity, AppConfig config) {
        this.activity = activity;
        this.config = config;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.showArticleContentFromPdf(this.config);
    }
}
