/*
 * Dialog button callback that captures a MainActivity and GlobalPurchaseUserData and, on each
 * click, calls globalPurchaseLogoutTask with that data plus the dialog and button index; the data
 * reference is fixed when the listener is built.
 */
package cz.galrirex.inewshd;

import android.content.DialogInterface;

import de.zalrevex.inews.util.GlobalPurchaseUtil;

public final class ShowGlobalPurchaseLoginClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final GlobalPurchaseUtil.GlobalPurchaseUserData data;

    public ShowGlobalPurchaseLoginClickListener(MainActivity activity, GlobalPurchaseUtil.GlobalPurchaseUserData data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.globalPurchaseLogoutTask(data, dialog, which);
    }
}
