package cz.galrirex.inewshd;

import android.view.View;

import de.zalrevex.inews.util.Supplement;

/**
 * Supplement click listener with the same captured data as SupplementListOpenInternalListener,
 * but routed to a different SupplementListAdapter handler.
 */
public final /* synthetic */ class SupplementListOpenExternalListener implements View.OnClickListener {
    public final /* synthetic */ SupplementListAdapter adapter;
    public final /* synthetic */ Supplement supplement;

    public /* synthetic */ SupplementListOpenExternalListener(SupplementListAdapter adapter, Supplement supplement) {
        this.adapter = adapter;
        this.supplement = supplement;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.adapter.openSupplementExternally(this.supplement, view);
    }
}
