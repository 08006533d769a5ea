/*
 * Runnable counterpart of OnCreateFinishedNotifier: when run, it passes its captured
 * SwipeRefreshLayout to the same static MainActivity.onCreateStopRefresh.
 */
package cz.galrirex.inewshd;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class OnCreateRefreshRunnable implements Runnable {
    public final SwipeRefreshLayout refreshLayout;

    public OnCreateRefreshRunnable(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    @Override
    public final void run() {
        MainActivity.onCreateStopRefresh(refreshLayout);
    }
}
