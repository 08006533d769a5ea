package cz.galrirex.inewshd;

import android.widget.LinearLayout;

/**
 * Same shape as CheckNewsstandFoldersRunnable, but it goes to a different activity handler with
 * its own captured layout.
 */
public final class CheckKindleNewsstandFoldersRunnable implements Runnable {
    public final MainActivity activity;
    public final LinearLayout layout;

    public CheckKindleNewsstandFoldersRunnable(MainActivity mainActivity, LinearLayout linearLayout) {
        this.activity = mainActivity;
        this.layout = linearLayout;
    }

    @Override
    public final void run() {
        this.activity.checkKindleNewsstandFolders(this.layout);
    }
}
