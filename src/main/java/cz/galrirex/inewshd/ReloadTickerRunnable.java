package cz.galrirex.inewshd;

/**
 * Calls the activity's reloadTickerTask each time it runs. It holds no other state.
 */
public final /* synthetic */ class ReloadTickerRunnable
        implements Runnable {

    public final /* synthetic */ MainActivity

            activity;

    public /* synthetic */ ReloadTickerRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.reloadTickerTask();
    }
}
