package cz.galrirex.inewshd;

import android.content.DialogInterface;

/**
 * Holds no state. The static handler receives only the dialog and the pressed index.
 */
public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda15
        implements DialogInterface.OnClickListener {


    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity.cancelOnDialog(dialogInterface, i);
    }
}
