package cz.galrirex.inewshd;

import android.widget.LinearLayout;

/**
 * Holds only a layout and calls static handler 29. No activity reference is kept.
 */
public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda144
        implements Runnable {

    public final /* synthetic */ LinearLayout layout;

    public /* synthetic */ MainActivity$$ExternalSyntheticLambda144(LinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void run() {
        MainActivity.hideLayout(this.layout);
    }
}
