/*
 * View click handler that captures a Dialog and one AppConfig.InfoItem and, on click, passes both
 * plus the clicked view to the static MainActivity.openInfoItem, holding no activity reference.
 */
package cz.galrirex.inewshd;

import android.app.Dialog;
import android.view.View;

import inews.model.AppConfig;

public final class ShowInfoHtmlClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final AppConfig.InfoItem item;

    public ShowInfoHtmlClickListener(Dialog dialog, AppConfig.InfoItem item) {
        this.dialog = dialog;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.openInfoItem(dialog, item, view);
    }
}
