/*
 * Dialog button callback that keeps one Holder from construction and, on each click, forwards it
 * with the dialog and button index to the static MainActivity.clearUsernameField.
 */
package cz.galrirex.inewshd;

import android.content.DialogInterface;

import de.zalrevex.inews.util.Holder;

public final class ShowGlobalPurchaseLoginHolderListener implements DialogInterface.OnClickListener {
    public final Holder holder;

    public ShowGlobalPurchaseLoginHolderListener(Holder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity.clearUsernameField(holder, dialog, which);
    }
}
