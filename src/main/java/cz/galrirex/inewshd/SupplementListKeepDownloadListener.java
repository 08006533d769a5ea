package cz.galrirex.inewshd;

import android.content.DialogInterface;

/**
 * Dialog button listener with no captured state; it calls a static SupplementListAdapter handler.
 */
public final /* synthetic */ class SupplementListKeepDownloadListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        SupplementListAdapter.onKeepDownloadClick(dialogInterface, which);
    }
}
