package cz.galrirex.inewshd;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import inews.model.QueryData;

/**
 * Forwards to sharePressedPrint. Unlike ShareWhatsAppClickListener and
 * ShareGooglePlusClickListener, it takes no AppConfig, only the dialog, data and activity.
 */
final class SharePrintClickListener implements View.OnClickListener {
	private final MainActivity mainActivity;
	private final Dialog dialog;
	private final QueryData data;
	private final Activity activity;

	SharePrintClickListener(MainActivity mainActivity, Dialog dialog, QueryData data, Activity activity) {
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
