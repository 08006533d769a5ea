package cz.galrirex.inewshd;

import inews.model.AppConfig;

/**
 * Posted to the UI thread with the loaded config so that the splash image view is built and
 * attached there.
 */
public final /* synthetic */ class MainActivity$3$$ExternalSyntheticLambda1 implements Runnable {
    public final /* synthetic */ MainActivity$3 f$0;
    public final /* synthetic */ AppConfig f$1;

    public /* synthetic */ MainActivity$3$$ExternalSyntheticLambda1(MainActivity$3 enclosing, AppConfig config) {
        this.f$0 = enclosing;
        this.f$1 = config;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.f$0._lambda$run$2$cz_galrirex_inewshd_MainActivity$3(this.f$1);
    }
}
