/*
 * One instance per supplement: the supplement is captured at construction so that a click passes
 * that supplement and the clicked view to the activity's onSupplementClickExternal.
 */
package cz.galrirex.inewshd;

import android.view.View;

import de.zalrevex.inews.util.Supplement;

public final class ExternalSupplementClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Supplement supplement;

    public ExternalSupplementClickListener(MainActivity mainActivity, Supplement supplement) {
        this.activity = mainActivity;
        this.supplement = supplement;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onSupplementClickExternal(this.supplement, view);
    }
}
