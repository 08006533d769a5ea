/*
 * Dialog button callback that forwards each click, with the dialog and button index, to
 * onSubscriberSignOnSelected on the captured MainActivity, passing along the host Activity fixed
 * at construction.
 */
package cz.galrirex.inewshd;

import android.app.Activity;
import android.content.DialogInterface;

public final class AskPaidContentSecondListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final Activity hostActivity;

    public AskPaidContentSecondListener(MainActivity activity, Activity hostActivity) {
        this.activity = activity;
        this.hostActivity = hostActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int view) {
        activity.onSubscriberSignOnSelected(hostActivity, dialog, view);
    }
}
