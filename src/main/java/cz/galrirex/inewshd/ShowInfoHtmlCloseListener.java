/*
 * View click handler that keeps a Dialog and, on click, passes it with the clicked view to the
 * static MainActivity.dismissDialogOnClick.
 */
package cz.galrirex.inewshd;

import android.app.Dialog;
import android.view.View;

public final class ShowInfoHtmlCloseListener implements View.OnClickListener {
    public final Dialog dialog;

    public ShowInfoHtmlCloseListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.dismissDialogOnClick(dialog, view);
    }
}
