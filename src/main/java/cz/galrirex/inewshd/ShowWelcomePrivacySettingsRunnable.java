package cz.galrirex.inewshd;

/**
 * Posted to the UI thread by StartupThread.run to open the privacy settings when the welcome
 * dialog is due.
 */
public final /* synthetic */ class ShowWelcomePrivacySettingsRunnable implements Runnable {
    public final /* synthetic */ StartupThread thread;

    public /* synthetic */ ShowWelcomePrivacySettingsRunnable(StartupThread enclosing) {
        this.thread = enclosing;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.thread.showWelcomePrivacySettings();
    }
}
