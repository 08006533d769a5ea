package cz.galrirex.inewshd;

import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

/**
 * The constructor takes layout before animation, and the static handler receives them in that
 * order.
 */
public final class MoveInInterstitialAdSpaceRunnable implements Runnable {
    public final TranslateAnimation animation;
    public final RelativeLayout layout;

    public MoveInInterstitialAdSpaceRunnable(RelativeLayout layout, TranslateAnimation animation) {
        this.layout = layout;
        this.animation = animation;
    }

    @Override
    public final void run() {
        MainActivity._lambda$moveInInterstitialAdSpace$17(layout, animation);
    }
}
