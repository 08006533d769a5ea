package cz.galrirex.inewshd;

/**
 * Posted to the UI thread by MainActivity$3.run to open the privacy settings when the welcome
 * dialog is due.
 */
public final /* synthetic */ class MainActivity$3$$ExternalSyntheticLambda0 implements Runnable {
    public final /* synthetic */ MainActivity$3 f$0;

    public /* synthetic */ MainActivity$3$$ExternalSyntheticLambda0(MainActivity$3 enclosing) {
        this.f$0 = enclosing;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.f$0._lambda$run$0$cz_galrirex_inewshd_MainActivity$3();
    }
}
