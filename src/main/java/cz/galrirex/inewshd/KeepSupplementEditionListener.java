/*
 * Stateless dialog button listener that forwards each click, with its dialog and button index
 * unchanged, to the static MainActivity.cancelOnDialog.
 */
package cz.galrirex.inewshd;

import android.content.DialogInterface;

public final /* synthetic */ class KeepSupplementEditionListener
        implements DialogInterface.OnClickListener {


    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity.cancelOnDialog(dialogInterface, which);
    }
}
