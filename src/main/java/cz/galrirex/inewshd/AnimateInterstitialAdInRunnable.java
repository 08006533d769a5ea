/*
 * Defers a call to the activity's animateInterstitialAdIn until the Runnable is run, so the image
 * view and layout chosen at creation are the ones handed over later.
 */
package cz.galrirex.inewshd;

import android.widget.ImageView;
import android.widget.RelativeLayout;

public final class AnimateInterstitialAdInRunnable implements Runnable {
    public final MainActivity activity;
    public final ImageView imageView;
    public final RelativeLayout relativeLayout;

    /**
     * The references are stored without checks and passed on unchanged when run() executes.
     */
    public AnimateInterstitialAdInRunnable(MainActivity mainActivity, ImageView imageView, RelativeLayout relativeLayout) {
        this.activity = mainActivity;
        this.imageView = imageView;
        this.relativeLayout = relativeLayout;
    }

    @Override
    public final void run() {
        this.activity.animateInterstitialAdIn(this.imageView, this.relativeLayout);
    }
}
