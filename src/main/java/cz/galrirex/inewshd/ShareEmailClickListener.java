package cz.galrirex.inewshd;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import inews.model.AppConfig;
import inews.model.QueryData;

/**
 * Share listener for sharePressedEmail. shareActivity is passed in apart from activity, and the two
 * need not be the same instance.
 */
public final /* synthetic */ class ShareEmailClickListener implements View.OnClickListener {

    public final /* synthetic */ MainActivity
            activity;
    public final /* synthetic */ Dialog dialog;
    public final /* synthetic */ QueryData queryData;
    public final /* synthetic */ AppConfig appConfig;
    public final /* synthetic */ Activity shareActivity;

    public /* synthetic */ ShareEmailClickListener(MainActivity activity, Dialog dialog, QueryData queryData, AppConfig appConfig, Activity shareActivity) {
        this.activity = activity;
        this.dialog = dialog;
        this.queryData = queryData;
        this.appConfig = appConfig;
        this.shareActivity = shareActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.sharePressedEmail(this.dialog, this.queryData, this.appConfig, this.shareActivity, v);
    }
}
