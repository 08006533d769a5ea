/*
 * Stateless dialog button listener that passes each click, with its dialog and button index
 * unchanged, to the static MainActivity.cancelDialogOnClick.
 */
package cz.galrirex.inewshd;

import android.content.DialogInterface;

public final /* synthetic */ class ContinueEditionDownloadListener
        implements DialogInterface.OnClickListener {


    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity.cancelDialogOnClick(dialogInterface, which);
    }
}
