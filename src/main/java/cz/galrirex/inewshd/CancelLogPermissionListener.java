package cz.galrirex.inewshd;

import android.content.DialogInterface;

/**
 * Stateless dialog handler. It calls the static cancelOnDialog with the dialog
 * and which index.
 */
final class CancelLogPermissionListener implements DialogInterface.OnClickListener {
	CancelLogPermissionListener() {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MainActivity.cancelOnDialog(dialog, which);
	}
}
