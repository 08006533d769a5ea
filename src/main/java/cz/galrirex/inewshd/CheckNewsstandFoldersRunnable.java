/*
 * Captures a layout at creation and, when run, passes it to the activity's checkNewsstandFolders,
 * so the call can be queued and executed later with that same layout.
 */
package cz.galrirex.inewshd;

import android.widget.LinearLayout;

public final class CheckNewsstandFoldersRunnable implements Runnable {
    public final MainActivity activity;
    public final LinearLayout layout;

    public CheckNewsstandFoldersRunnable(MainActivity mainActivity, LinearLayout linearLayout) {
        this.activity = mainActivity;
        this.layout = linearLayout;
    }

    @Override
    public final void run() {
        this.activity.checkNewsstandFolders(this.layout);
    }
}
