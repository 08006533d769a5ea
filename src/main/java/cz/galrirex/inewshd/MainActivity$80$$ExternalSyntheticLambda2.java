package cz.galrirex.inewshd;

/**
 * Runnable that keeps the Throwable given at construction and hands it, with the BgRunnable, to
 * postUIFailStep.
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
        this.owner.postUIFailStep(this.runnable, this.error);
    }
}
