/*
 * Implements MainActivity.NotifyTaskFinished by passing the SwipeRefreshLayout captured at
 * construction to the static MainActivity.onCreateStopRefresh whenever finished is called.
 */
package cz.galrirex.inewshd;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class OnCreateFinishedNotifier implements MainActivity.NotifyTaskFinished {
    public final SwipeRefreshLayout refreshLayout;

    public OnCreateFinishedNotifier(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    @Override
    public final void finished() {
        MainActivity.onCreateStopRefresh(refreshLayout);
    }
}
