package cz.galrirex.inewshd;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Holds the text and the target ConstraintLayout for addInterstitialAdSpaces. Both are fixed when
 * the runnable is made, so a later run uses those values.
 */
public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda151
        implements Runnable {

    public final /* synthetic */ MainActivity
            activity;
    public final /* synthetic */ String text;
    public final /* synthetic */ ConstraintLayout layout;

    public /* synthetic */ MainActivity$$ExternalSyntheticLambda151(MainActivity activity,
                                                                    String text,
                                                                    ConstraintLayout layout) {
        this.activity = activity;
        this.text = text;
        this.layout = layout;
    }

    @Override
    public final void run() {
        activity.addInterstitialAdSpacesFor(text, layout);
    }
}
