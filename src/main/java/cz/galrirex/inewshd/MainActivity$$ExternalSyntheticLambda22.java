package cz.galrirex.inewshd;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import inews.model.AppConfig;
import inews.model.QueryData;

/**
 * Share listener for handler 134. The dialog, QueryData, AppConfig and Activity are final and
 * fixed when the listener is built.
 */
public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda22 implements View.OnClickListener {

    public final /* synthetic */ MainActivity
            activity;
    public final /* synthetic */ Dialog f$1;
    public final /* synthetic */ QueryData f$2;
    public final /* synthetic */ AppConfig f$3;
    public final /* synthetic */ Activity f$4;

    public /* synthetic */ MainActivity$$ExternalSyntheticLambda22(MainActivity activity, Dialog dialog, QueryData queryData, AppConfig appConfig, Activity activity2) {
        this.activity = activity;
        this.f$1 = dialog;
        this.f$2 = queryData;
        this.f$3 = appConfig;
        this.f$4 = activity2;
    }

    @Override
    public final void onClick(View v) {
        activity.sharePressedClipboardUrl(this.f$1, this.f$2, this.f$3, this.f$4, v);
    }
}
