/*
 * Click listener that binds an activity, a dialog and a context at construction. On a click it
 * calls the activity's onSubscriberLoginClicked with them and the clicked view.
 */
package cz.galrirex.inewshd;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda140
        implements View.OnClickListener {

    public final /* synthetic */ MainActivity
            activity;
    public final /* synthetic */ Dialog dialog;
    /**
     * The context is stored apart from the activity and is passed on as given.
     */
    public final /* synthetic */ Context context;

    public /* synthetic */ MainActivity$$ExternalSyntheticLambda140(MainActivity activity,
                                                                    Dialog dialog,
                                                                    Context context) {
        this.activity = activity;
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        activity.onSubscriberLoginClicked(dialog, context, v);
    }
}
