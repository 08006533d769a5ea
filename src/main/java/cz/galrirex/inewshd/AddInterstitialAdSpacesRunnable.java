package cz.galrirex.inewshd;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Holds the subsection and the target ConstraintLayout for addInterstitialAdSpaces. Both are fixed
 * when the runnable is made, so a later run uses those values.
 */
public final /* synthetic */ class AddInterstitialAdSpacesRunnable
        implements Runnable {

    public final /* synthetic */ MainActivity
            activity;
    public final /* synthetic */ String subsection;
    public final /* synthetic */ ConstraintLayout layout;

    public /* synthetic */ AddInterstitialAdSpacesRunnable(MainActivity activity,
                                                           String subsection,
                                                           ConstraintLayout layout) {
        this.activity = activity;
        this.subsection = subsection;
        this.layout = layout;
    }

    @Override
    public final void run() {
        activity.addInterstitialAdSpacesFor(subsection, layout);
    }
}
