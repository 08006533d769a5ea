package cz.galrirex.inewshd;

public final /* synthetic */ class LayoutImagesWithResultRunnable implements Runnable {
    /**
     * Runs the activity's layoutImagesWithResult. A posted instance keeps the activity reachable
     * until it runs.
     */
    public final /* synthetic */ ArticleViewActivity activity;

    public /* synthetic */ LayoutImagesWithResultRunnable(ArticleViewActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.layoutImagesWithResult();
    }
}
