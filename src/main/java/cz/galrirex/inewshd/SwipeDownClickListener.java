package cz.galrirex.inewshd;

import android.view.View;

/**
 * Forwards clicks to onSwipeDownClick on the activity given at construction.
 */
final class SwipeDownClickListener implements View.OnClickListener {
	private final MainActivity mainActivity;

	SwipeDownClickListener(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void onClick(View v) {
		mainActivity.onSwipeDownClick(v);
	}
}
