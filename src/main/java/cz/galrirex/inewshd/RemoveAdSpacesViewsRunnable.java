package cz.galrirex.inewshd;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * When run, hands the ConstraintLayout given at construction to removeAdSpacesViews on the
 * activity.
 */
final class RemoveAdSpacesViewsRunnable implements Runnable {
	private final MainActivity mainActivity;
	private final ConstraintLayout layout;

	RemoveAdSpacesViewsRunnable(MainActivity mainActivity, ConstraintLayout layout) {
		this.mainActivity = mainActivity;
		this.layout = layout;
	}

	@Override
	public void run() {
		mainActivity.removeAdSpacesViews(layout);
	}
}
