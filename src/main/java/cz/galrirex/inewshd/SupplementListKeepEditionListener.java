package cz.galrirex.inewshd;

import android.content.DialogInterface;

/**
 * Dialog button listener with no captured state, routed to a different static handler than
 * SupplementListKeepDownloadListener.
 */
public final /* synthetic */ class SupplementListKeepEditionListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        SupplementListAdapter.onKeepEditionClick(dialogInterface, which);
    }
}
