/*
 * Stateless dialog button listener; each press forwards the dialog and the pressed button's index
 * to the static MainActivity.cancelOnDialog.
 */
package cz.galrirex.inewshd;

import android.content.DialogInterface;

public final class KeepSupplementDownloadListener implements DialogInterface.OnClickListener {
    public KeepSupplementDownloadListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity.cancelOnDialog(dialogInterface, i);
    }
}
