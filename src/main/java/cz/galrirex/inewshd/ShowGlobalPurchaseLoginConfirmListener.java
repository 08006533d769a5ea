/*
 * Dialog button callback that captures a MainActivity, GlobalPurchaseUserData and an AlertDialog,
 * and on each click forwards them to globalPurchaseLoginConfirmTask.
 */
package cz.galrirex.inewshd;

import android.app.AlertDialog;
import android.content.DialogInterface;

import de.zalrevex.inews.util.GlobalPurchaseUtil;

public final class ShowGlobalPurchaseLoginConfirmListener implements DialogInterface.OnClickListener {
    public final AlertDialog alertDialog;
    public final MainActivity activity;
    public final GlobalPurchaseUtil.GlobalPurchaseUserData data;

    public ShowGlobalPurchaseLoginConfirmListener(MainActivity activity,
                                                  GlobalPurchaseUtil.GlobalPurchaseUserData data,
                                                  AlertDialog alertDialog) {
        this.activity = activity;
        this.data = data;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int view) {
        // The AlertDialog fixed at construction and the DialogInterface the click arrives on are
        // passed separately, so the activity gets the captured dialog even when the click comes
        // through another DialogInterface.
        activity.globalPurchaseLoginConfirmTask(data, alertDialog, dialog, view);
    }
}
