package cz.galrirex.inewshd;

import android.content.DialogInterface;

/**
 * Holds no state. The static handler gets only the dialog and the index.
 */
public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda17
        implements DialogInterface.OnClickListener {


    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity.cancelDialogOnClick(dialogInterface, i);
    }
}
