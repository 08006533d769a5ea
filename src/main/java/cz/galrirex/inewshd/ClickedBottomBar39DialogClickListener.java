package cz.galrirex.inewshd;

import android.content.DialogInterface;

/**
 * Stateless dialog handler. It calls the static cancelOnDialog with the dialog
 * and which index.
 */
final class ClickedBottomBar39DialogClickListener implements DialogInterface.OnClickListener {
	ClickedBottomBar39DialogClickListener() {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MainActivity.cancelOnDialog(dialog, which);
	}
}
