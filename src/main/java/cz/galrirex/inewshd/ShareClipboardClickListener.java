package cz.galrirex.inewshd;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import inews.model.AppConfig;
import inews.model.QueryData;

/**
 * Same held values as the other sharePressed listeners, so a click runs sharePressedClipboard with
 * the dialog, query data and config given at construction.
 */
public final /* synthetic */ class ShareClipboardClickListener
        implements View.OnClickListener {

    public final /* synthetic */ MainActivity
            activity;
    public final /* synthetic */ Dialog dialog;
    public final /* synthetic */ QueryData queryData;
    public final /* synthetic */ AppConfig appConfig;
    public final /* synthetic */ Activity shareActivity;

    public /* synthetic */ ShareClipboardClickListener(MainActivity activity, Dialog dialog, QueryData queryData, AppConfig appConfig, Activity shareActivity) {
        this.activity = activity;
        this.dialog = dialog;
        this.queryData = queryData;
        this.appConfig = appConfig;
        this.shareActivity = shareActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.sharePressedClipboard(this.dialog, this.queryData, this.appConfig, this.shareActivity, v);
    }
}
