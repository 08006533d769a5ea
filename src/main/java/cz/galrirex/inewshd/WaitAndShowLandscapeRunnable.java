package cz.galrirex.inewshd;

public final /* synthetic */ class WaitAndShowLandscapeRunnable implements Runnable {
    /**
     * Runs the activity's waitAndShowLandscape. A posted instance keeps the activity reachable
     * until it runs.
     */
    public final /* synthetic */ ArticleViewActivity activity;

    public /* synthetic */ WaitAndShowLandscapeRunnable(ArticleViewActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.waitAndShowLandscape();
    }
}
