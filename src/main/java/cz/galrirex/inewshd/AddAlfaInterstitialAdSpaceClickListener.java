package cz.galrirex.inewshd;

import android.view.View;

/**
 * Forwards clicks on the view it is attached to MainActivity.onAlfaInterstitialAdSpaceClicked
 * on the activity given here.
 */
final class AddAlfaInterstitialAdSpaceClickListener implements View.OnClickListener {
	private final MainActivity mainActivity;

	AddAlfaInterstitialAdSpaceClickListener(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void onClick(View v) {
		mainActivity.onAlfaInterstitialAdSpaceClicked(v);
	}
}
