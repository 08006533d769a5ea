/*
 * Click listener that keeps an activity and a dialog. Every click calls the activity's
 * onRestorePurchasesClicked with that dialog and the clicked view.
 */
package cz.galrirex.inewshd;

import android.app.Dialog;
import android.view.View;

public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda141
        implements View.OnClickListener {

    public final /* synthetic */ MainActivity
            activity;
    public final /* synthetic */ Dialog dialog;

    public /* synthetic */ MainActivity$$ExternalSyntheticLambda141(MainActivity activity,
                                                                    Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog given at construction is passed, not one taken from the view.
        activity.onRestorePurchasesClicked(dialog, v);
    }
}
