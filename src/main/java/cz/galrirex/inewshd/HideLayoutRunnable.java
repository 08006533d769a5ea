package cz.galrirex.inewshd;

import android.widget.LinearLayout;

/**
 * Holds only a layout and calls the static hideLayout. No activity reference is kept.
 */
public final /* synthetic */ class HideLayoutRunnable
        implements Runnable {

    public final /* synthetic */ LinearLayout layout;

    public /* synthetic */ HideLayoutRunnable(LinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void run() {
        MainActivity.hideLayout(this.layout);
    }
}
