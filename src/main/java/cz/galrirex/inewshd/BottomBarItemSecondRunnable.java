/*
 * Runnable that, when run, passes the LinearLayout captured at construction to the static
 * MainActivity.hideLayoutLater and keeps no other state.
 */
package cz.galrirex.inewshd;

import android.widget.LinearLayout;

public final class BottomBarItemSecondRunnable implements Runnable {
    public final LinearLayout mainContainer;

    public BottomBarItemSecondRunnable(LinearLayout mainContainer) {
        this.mainContainer = mainContainer;
    }

    @Override
    public final void run() {
        MainActivity.hideLayoutLater(mainContainer);
    }
}
