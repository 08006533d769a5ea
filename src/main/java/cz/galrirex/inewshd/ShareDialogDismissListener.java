package cz.galrirex.inewshd;

import android.app.Dialog;
import android.view.View;

/**
 * Holds only the dialog and calls the static dismissDialogOnClick, so it keeps no MainActivity
 * reference.
 */
final class ShareDialogDismissListener implements View.OnClickListener {
	private final Dialog dialog;

	ShareDialogDismissListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		MainActivity.dismissDialogOnClick(dialog, v);
	}
}
