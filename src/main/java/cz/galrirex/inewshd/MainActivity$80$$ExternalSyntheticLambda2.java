package cz.galrirex.inewshd;

/**
 * Runnable that keeps the Throwable given at construction and hands it, with the BgRunnable, to
 * _lambda$doWork$2.
 */
public final /* synthetic */ class MainActivity$80$$ExternalSyntheticLambda2 implements Runnable {
    public final /* synthetic */ MainActivity$80 owner;
    public final /* synthetic */ BgRunnable runnable;
    public final /* synthetic */ Throwable error;

    public /* synthetic */ MainActivity$80$$ExternalSyntheticLambda2(MainActivity$80 owner, BgRunnable runnable, Throwable error) {
        this.owner = owner;
        this.runnable = runnable;
        this.error = error;
    }

    @Override
    public final void run() {
        this.owner._lambda$doWork$2$cz_galrirex_inewshd_MainActivity$80(this.runnable, this.error);
    }
}
