package cz.galrirex.inewshd;

/**
 * Runnable that calls postUIStep on the stored MainActivity$80 with the stored BgRunnable.
 */
public final /* synthetic */ class MainActivity$80$$ExternalSyntheticLambda1 implements Runnable {
    public final /* synthetic */ MainActivity$80 owner;
    public final /* synthetic */ BgRunnable runnable;

    public /* synthetic */ MainActivity$80$$ExternalSyntheticLambda1(MainActivity$80 owner, BgRunnable runnable) {
        this.owner = owner;
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        this.owner.postUIStep(this.runnable);
    }
}
