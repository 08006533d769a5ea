package cz.galrirex.inewshd;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import inews.model.AppConfig;
import inews.model.QueryData;

/**
 * Holds the same dialog, QueryData, AppConfig and Activity as the other sharePressed listeners.
 * Only the target handler, sharePressedTwitter, differs.
 */
public final /* synthetic */ class ShareTwitterClickListener
        implements View.OnClickListener {

    public final /* synthetic */ MainActivity
            activity;
    public final /* synthetic */ Dialog dialog;
    public final /* synthetic */ QueryData queryData;
    public final /* synthetic */ AppConfig appConfig;
    public final /* synthetic */ Activity shareActivity;

    public /* synthetic */ ShareTwitterClickListener(MainActivity activity, Dialog dialog, QueryData queryData, AppConfig appConfig, Activity shareActivity) {
        this.activity = activity;
        this.dialog = dialog;
        this.queryData = queryData;
        this.appConfig = appConfig;
        this.shareActivity = shareActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.sharePressedTwitter(this.dialog, this.queryData, this.appConfig, this.shareActivity, v);
    }
}
