package cz.galrirex.inewshd;

/**
 * Runnable that passes the stored BgRunnable to MainActivity$80's static preUIStep.
 */
public final /* synthetic */ class MainActivity$80$$ExternalSyntheticLambda0 implements Runnable {
    public final /* synthetic */ BgRunnable runnable;

    public /* synthetic */ MainActivity$80$$ExternalSyntheticLambda0(BgRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        MainActivity$80.preUIStep(this.runnable);
    }
}
