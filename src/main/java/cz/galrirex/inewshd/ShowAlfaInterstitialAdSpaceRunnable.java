/*
 * Runnable that packages an activity, a constraint layout, a relative layout, an image view and an
 * ad space. This lets showAlfaInterstitialAdSpace be called later by whatever runs it, with
 * exactly those arguments.
 */
package cz.galrirex.inewshd;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import inews.model.AppConfig;

public final /* synthetic */ class ShowAlfaInterstitialAdSpaceRunnable
        implements Runnable {

    public final /* synthetic */ MainActivity
            activity;
    /**
     * All four view and data references are final and fixed at construction, so a later run always
     * uses these values, even if the screen has changed since then.
     */
    public final /* synthetic */ ConstraintLayout layout;
    public final /* synthetic */ RelativeLayout relativeLayout;
    public final /* synthetic */ ImageView imageView;
    public final /* synthetic */ AppConfig.AdSpace adSpace;

    public /* synthetic */ ShowAlfaInterstitialAdSpaceRunnable(MainActivity activity,
                                                               ConstraintLayout layout,
                                                               RelativeLayout relativeLayout,
                                                               ImageView imageView,
                                                               AppConfig.AdSpace adSpace) {
        this.activity = activity;
        this.layout = layout;
        this.relativeLayout = relativeLayout;
        this.imageView = imageView;
        this.adSpace = adSpace;
    }

    @Override
    public final void run() {
        // No null or state check happens here; whatever was given to the constructor goes straight
        // to the activity method, in the same order.
        activity.showAlfaInterstitialAdSpace(
                layout, relativeLayout, imageView, adSpace
        );
    }
}
