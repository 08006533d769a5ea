/*
 * Runnable that captures a MainActivity and a ConstraintLayout at construction and, when run,
 * calls removeInterstitialAdSpacesTask on that activity with that layout.
 */
package cz.galrirex.inewshd;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class RemoveInterstitialAdSpacesRunnable implements Runnable {
    public final MainActivity activity;
    public final ConstraintLayout layout;

    public RemoveInterstitialAdSpacesRunnable(MainActivity activity, ConstraintLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public final void run() {
        activity.removeInterstitialAdSpacesTask(layout);
    }
}
