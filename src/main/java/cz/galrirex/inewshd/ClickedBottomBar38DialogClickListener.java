package cz.galrirex.inewshd;

import android.content.DialogInterface;

/**
 * Unlike the 39 listener, this dialog handler needs the activity. It forwards the dialog and which
 * index to onGrantLogPermission.
 */
final class ClickedBottomBar38DialogClickListener implements DialogInterface.OnClickListener {
	private final MainActivity mainActivity;

	ClickedBottomBar38DialogClickListener(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		mainActivity.onGrantLogPermission(dialog, which);
	}
}
