/*
 * Runnable that holds only one LinearLayout. Each run calls the static MainActivity.showLayout on
 * it, so no activity reference is kept.
 */
package cz.galrirex.inewshd;

import android.widget.LinearLayout;

public final /* synthetic */ class ShowLayoutRunnable
        implements Runnable {

    public final /* synthetic */ LinearLayout layout;

    public /* synthetic */ ShowLayoutRunnable(LinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void run() {
        MainActivity.showLayout(this.layout);
    }
}
