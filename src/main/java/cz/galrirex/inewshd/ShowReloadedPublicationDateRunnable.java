/*
 * Defers the activity's showReloadedPublicationDate with the progress bar captured at
 * construction, so the handler receives the bar given when the Runnable was created.
 */
package cz.galrirex.inewshd;

import android.widget.ProgressBar;

public final class ShowReloadedPublicationDateRunnable implements Runnable {
    public final MainActivity activity;
    public final ProgressBar progressBar;

    public ShowReloadedPublicationDateRunnable(MainActivity mainActivity, ProgressBar progressBar) {
        this.activity = mainActivity;
        this.progressBar = progressBar;
    }

    @Override
    public final void run() {
        this.activity.showReloadedPublicationDate(this.progressBar);
    }
}
