/*
 * Runnable that calls showSplashAd on the captured StartupThread with the AppConfig given at
 * construction, not one looked up when it runs.
 */
package cz.galrirex.inewshd;

import inews.model.AppConfig;

public final /* synthetic */ class ShowSplashAdRunnable implements Runnable {
    public final /* synthetic */ StartupThread thread;
    public final /* synthetic */ AppConfig config;

    public /* synthetic */ ShowSplashAdRunnable(StartupThread enclosing, AppConfig config) {
        this.thread = enclosing;
        this.config = config;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.thread.showSplashAd(this.config);
    }
}
