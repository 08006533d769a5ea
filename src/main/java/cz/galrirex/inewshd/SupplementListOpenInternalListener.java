package cz.galrirex.inewshd;

import android.view.View;

import de.zalrevex.inews.util.Supplement;

/**
 * Click listener for a supplement that forwards the captured supplement and the clicked view to a
 * SupplementListAdapter handler.
 */
public final /* synthetic */ class SupplementListOpenInternalListener implements View.OnClickListener {
    public final /* synthetic */ SupplementListAdapter adapter;
    public final /* synthetic */ Supplement supplement;

    public /* synthetic */ SupplementListOpenInternalListener(SupplementListAdapter adapter, Supplement supplement) {
        this.adapter = adapter;
        this.supplement = supplement;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.adapter.openSupplementInternally(this.supplement, view);
    }
}
