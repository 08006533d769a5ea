package cz.galrirex.inewshd;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import inews.model.AppConfig;
import inews.model.QueryData;

/**
 * Forwards a click to MainActivity.sharePressedWhatsApp with the dialog, query data, config and
 * activity fixed at construction, followed by the clicked view.
 */
final class ShareWhatsAppClickListener implements View.OnClickListener {
	private final MainActivity mainActivity;
	private final Dialog dialog;
	private final QueryData data;
	private final AppConfig config;
	private final Activity activity;

	ShareWhatsAppClickListener(MainActivity mainActivity, Dialog dialog, QueryData data, AppConfig config, Activity activity) {
		this.mainActivity = mainActivity;
		this.dialog = dialog;
		this.data = data;
		this.config = config;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		mainActivity.sharePressedWhatsApp(dialog, data, config, activity, v);
	}
}
