package cz.galrirex.inewshd;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import inews.model.AppConfig;
import inews.model.QueryData;

/**
 * Same shape as ShareWhatsAppClickListener but calls sharePressedGooglePlus. All fields are
 * final, so the five references stay as given at construction.
 */
final class ShareGooglePlusClickListener implements View.OnClickListener {
	private final MainActivity mainActivity;
	private final Dialog dialog;
	private final QueryData data;
	private final AppConfig config;
	private final Activity activity;

	ShareGooglePlusClickListener(MainActivity mainActivity, Dialog dialog, QueryData data, AppConfig config, Activity activity) {
		this.mainActivity = mainActivity;
		this.dialog = dialog;
		this.data = data;
		this.config = config;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		mainActivity.sharePressedGooglePlus(dialog, data, config, activity, v);
	}
}
