/*
 * Click listener bound to one dialog: each click passes that dialog and the clicked view to the
 * static MainActivity.dismissDialogOnClick, so one instance serves one dialog.
 */
package cz.galrirex.inewshd;

import android.app.Dialog;
import android.view.View;

public final class AskEditionPurchase128ClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public AskEditionPurchase128ClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.dismissDialogOnClick(this.dialog, view);
    }
}
