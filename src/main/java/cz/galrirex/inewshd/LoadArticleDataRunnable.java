package cz.galrirex.inewshd;

import inews.model.AppConfig;

public final /* synthetic */ class LoadArticleDataRunnable implements Runnable {
    public final /* synthetic */ ArticleViewActivity activity;
    /**
     * loadArticleData gets the AppConfig passed at construction, not one looked up at the time it
     * runs.
     */
    public final /* synthetic */ AppConfig config;

    public /* synthetic */ LoadArticleDataRunnable(ArticleViewActivity activity, AppConfig config) {
        this.activity = activity;
        this.config = config;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.loadArticleData(this.config);
    }
}
