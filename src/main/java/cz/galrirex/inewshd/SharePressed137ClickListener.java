package cz.galrirex.inewshd;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import inews.model.QueryData;

/**
 * Forwards to sharePressedPrint. Unlike the 135 and 136 listeners, it takes no AppConfig,
 * only the dialog, data and activity.
 */
final class SharePressed137ClickListener implements View.OnClickListener {
	private final MainActivity mainActivity;
	private final Dialog dialog;
	private final QueryData data;
	private final Activity activity;

	SharePressed137ClickListener(MainActivity mainActivity, Dialog dialog, QueryData data, Activity activity) {
		this.mainActivity = mainActivity;
		this.dialog = dialog;
		this.data = data;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		mainActivity.sharePressedPrint(dialog, data, activity, v);
	}
}
