package cz.galrirex.inewshd;

import android.content.DialogInterface;

/**
 * Dialog button listener with no captured state, routed to a different static handler than
 * Lambda2.
 */
public final /* synthetic */ class MainActivity$47$$ExternalSyntheticLambda4 implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity$47.onKeepEditionClick(dialogInterface, i);
    }
}
