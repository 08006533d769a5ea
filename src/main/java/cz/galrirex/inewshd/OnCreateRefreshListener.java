/*
 * On a swipe-to-refresh gesture, calls onRefreshLayout on the activity with the SwipeRefreshLayout
 * captured at construction; both references are final and never change.
 */
package cz.galrirex.inewshd;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

final class OnCreateRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	private final MainActivity mainActivity;
	private final SwipeRefreshLayout layout;

	OnCreateRefreshListener(MainActivity mainActivity, SwipeRefreshLayout layout) {
		this.mainActivity = mainActivity;
		this.layout = layout;
	}

	@Override
	public void onRefresh() {
		mainActivity.onRefreshLayout(layout);
	}
}
