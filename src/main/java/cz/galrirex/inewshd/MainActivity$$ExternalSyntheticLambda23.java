/*
 * Dialog button listener that keeps an activity and a view. On a button press it calls the
 * activity's onUnregisterConfirmed with that view first, then the dialog and the button index.
 */
package cz.galrirex.inewshd;

import android.content.DialogInterface;
import android.view.View;

public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda23
        implements DialogInterface.OnClickListener {

    public final /* synthetic */ MainActivity
            activity;
    public final /* synthetic */ View view;

    public /* synthetic */ MainActivity$$ExternalSyntheticLambda23(MainActivity activity,
                                                                   View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The view captured at build time, not anything taken from the dialog, is what reaches the
        // handler.
        activity.onUnregisterConfirmed(view, dialogInterface, i);
    }
}
