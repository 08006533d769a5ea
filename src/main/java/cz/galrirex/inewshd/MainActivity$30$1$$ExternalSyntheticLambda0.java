/*
 * Runnable that holds a MainActivity$30$1 object and calls its no-argument method on whichever
 * thread runs it.
 */
package cz.galrirex.inewshd;

public final /* synthetic */ class MainActivity$30$1$$ExternalSyntheticLambda0 implements Runnable {
    public final /* synthetic */ MainActivity$30$1 f$0;

    public /* synthetic */ MainActivity$30$1$$ExternalSyntheticLambda0(MainActivity$30$1 enclosing) {
        this.f$0 = enclosing;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.f$0._lambda$run$0$cz_galrirex_inewshd_MainActivity$30$1();
    }
}
