package cz.galrirex.inewshd;

import android.content.DialogInterface;

/**
 * Unlike CancelLogPermissionListener, this dialog handler needs the activity. It forwards the
 * dialog and which index to onGrantLogPermission.
 */
final class GrantLogPermissionListener implements DialogInterface.OnClickListener {
	private final MainActivity mainActivity;

	GrantLogPermissionListener(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		mainActivity.onGrantLogPermission(dialog, which);
	}
}
