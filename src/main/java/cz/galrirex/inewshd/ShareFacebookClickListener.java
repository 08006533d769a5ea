package cz.galrirex.inewshd;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import inews.model.AppConfig;
import inews.model.QueryData;

/**
 * shareActivity is an Activity stored separately from activity. The handler may therefore act on a
 * different activity than the one whose method it calls.
 */
public final /* synthetic */ class ShareFacebookClickListener implements View.OnClickListener {

    public final /* synthetic */ MainActivity
            activity;
    public final /* synthetic */ Dialog dialog;
    public final /* synthetic */ QueryData queryData;
    public final /* synthetic */ AppConfig appConfig;
    public final /* synthetic */ Activity shareActivity;

    public /* synthetic */ ShareFacebookClickListener(MainActivity activity, Dialog dialog, QueryData queryData, AppConfig appConfig, Activity shareActivity) {
        this.activity = activity;
        this.dialog = dialog;
        this.queryData = queryData;
        this.appConfig = appConfig;
        this.shareActivity = shareActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.sharePressedFacebook(this.dialog, this.queryData, this.appConfig, this.shareActivity, v);
    }
}
