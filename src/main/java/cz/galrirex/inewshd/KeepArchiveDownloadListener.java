package cz.galrirex.inewshd;

import android.content.DialogInterface;

/**
 * Stateless dialog handler. The dialog and which index pass straight to the static
 * dismissOnClick.
 */
final class KeepArchiveDownloadListener implements DialogInterface.OnClickListener {
	KeepArchiveDownloadListener() {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MainActivity.dismissOnClick(dialog, which);
	}
}
