/*
 * Runnable that, when run, passes the LinearLayout captured at construction to the static
 * MainActivity.showKindleSettings and keeps no other state.
 */
package cz.galrirex.inewshd;

import android.widget.LinearLayout;

public final class BottomBarItemRunnable implements Runnable {
    public final LinearLayout mainContainer;

    public BottomBarItemRunnable(LinearLayout mainContainer) {
        this.mainContainer = mainContainer;
    }

    @Override
    public final void run() {
        MainActivity.showKindleSettings(mainContainer);
    }
}
