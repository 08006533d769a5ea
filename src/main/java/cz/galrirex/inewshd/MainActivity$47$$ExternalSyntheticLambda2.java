package cz.galrirex.inewshd;

import android.content.DialogInterface;

/**
 * Dialog button listener with no captured state; it calls a static MainActivity$47 handler.
 */
public final /* synthetic */ class MainActivity$47$$ExternalSyntheticLambda2 implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity$47.onKeepDownloadClick(dialogInterface, i);
    }
}
