package cz.galrirex.inewshd;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import inews.model.AppConfig;
import inews.model.QueryData;

/**
 * Share listener for sharePressedClipboardUrl. The dialog, QueryData, AppConfig and Activity are
 * final and fixed when the listener is built.
 */
public final /* synthetic */ class ShareClipboardUrlClickListener implements View.OnClickListener {

    public final /* synthetic */ MainActivity
            activity;
    public final /* synthetic */ Dialog dialog;
    public final /* synthetic */ QueryData queryData;
    public final /* synthetic */ AppConfig appConfig;
    public final /* synthetic */ Activity shareActivity;

    public /* synthetic */ ShareClipboardUrlClickListener(MainActivity activity, Dialog dialog, QueryData queryData, AppConfig appConfig, Activity shareActivity) {
        this.activity = activity;
        this.dialog = dialog;
        this.queryData = queryData;
        this.appConfig = appConfig;
        this.shareActivity = shareActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.sharePressedClipboardUrl(this.dialog, this.queryData, this.appConfig, this.shareActivity, v);
    }
}
