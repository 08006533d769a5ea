/*
 * Stateless dialog button callback; each click goes to the static MainActivity.cancelOnDialog with
 * the dialog and button index.
 */
package cz.galrirex.inewshd;

import android.content.DialogInterface;

public final class ShowGlobalPurchaseLoginDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity.cancelOnDialog(dialog, which);
    }
}
