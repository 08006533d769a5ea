package cz.galrirex.inewshd;

import inews.model.AppConfig;

public final /* synthetic */ class LoadArticleInBackgroundRunnable implements Runnable {
    public final /* synthetic */ ArticleViewActivity activity;
    /**
     * loadArticleInBackground gets the AppConfig passed at construction, not one looked up at the
     * time it runs.
     */
    public final /* synthetic */ AppConfig config;

    public /* synthetic */ LoadArticleInBackgroundRunnable(ArticleViewActivity activity, AppConfig config) {
        this.activity = activity;
        this.config = config;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.loadArticleInBackground(this.config);
    }
}
