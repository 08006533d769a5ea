package cz.galrirex.inewshd;

import android.view.View;

import de.zalrevex.inews.util.Supplement;

/**
 * A second per-supplement listener that goes to a different activity handler than
 * ExternalSupplementClickListener.
 */
public final class InternalSupplementClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Supplement supplement;

    public InternalSupplementClickListener(MainActivity mainActivity, Supplement supplement) {
        this.activity = mainActivity;
        this.supplement = supplement;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onSupplementClickInternal(this.supplement, view);
    }
}
