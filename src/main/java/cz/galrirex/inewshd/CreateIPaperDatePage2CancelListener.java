/*
 * Stateless dialog button listener; each press forwards the dialog and the pressed button's index
 * to the static MainActivity.cancelDialogOnClick.
 */
package cz.galrirex.inewshd;

import android.content.DialogInterface;

public final class CreateIPaperDatePage2CancelListener implements DialogInterface.OnClickListener {
    public CreateIPaperDatePage2CancelListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity.cancelDialogOnClick(dialogInterface, i);
    }
}
