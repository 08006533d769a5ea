package cz.galrirex.inewshd;

public final /* synthetic */ class RelayoutImagesRunnable implements Runnable {
    /**
     * Runs the activity's relayoutImages. A posted instance keeps the activity reachable until it
     * runs.
     */
    public final /* synthetic */ ArticleViewActivity activity;

    public /* synthetic */ RelayoutImagesRunnable(ArticleViewActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.relayoutImages();
    }
}
