/*
 * Dialog show callback that stores a MainActivity, a Holder, GlobalPurchaseUserData, an animation
 * flag, an AppConfig and an AlertDialog at construction. Each time the dialog is shown, it passes
 * all but the activity, plus the shown DialogInterface, to globalPurchaseLoginShownTask.
 */
package cz.galrirex.inewshd;

import android.app.AlertDialog;
import android.content.DialogInterface;

import de.zalrevex.inews.util.GlobalPurchaseUtil;
import de.zalrevex.inews.util.Holder;

import inews.model.AppConfig;

public final class ShowGlobalPurchaseLoginShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog alertDialog;
    public final MainActivity activity;
    public final boolean animated;
    public final AppConfig config;
    public final GlobalPurchaseUtil.GlobalPurchaseUserData data;
    public final Holder holder;

    public ShowGlobalPurchaseLoginShowListener(MainActivity activity,
                                               Holder holder,
                                               GlobalPurchaseUtil.GlobalPurchaseUserData data,
                                               boolean animated,
                                               AppConfig config,
                                               AlertDialog alertDialog) {
        this.activity = activity;
        this.holder = holder;
        this.data = data;
        this.animated = animated;
        this.config = config;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // Arguments follow the constructor's order after the activity (holder, data, animated,
        // config, alertDialog), with the shown dialog appended last; changing the order on either
        // side must be matched on the other.
        activity.globalPurchaseLoginShownTask(holder, data, animated, config, alertDialog, dialog);
    }
}
