package cz.galrirex.inewshd;

/**
 * Calls the activity's startStopTickerUpdateThread handler each time it runs. It holds no other
 * state.
 */
public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda145
        implements Runnable {

    public final /* synthetic */ MainActivity

            activity;

    public /* synthetic */ MainActivity$$ExternalSyntheticLambda145(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.reloadTickerTask();
    }
}
