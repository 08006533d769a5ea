/*
 * View click handler that keeps only an AppConfig and, on click, passes it with the clicked view
 * to the static MainActivity.openForgotPassword.
 */
package cz.galrirex.inewshd;

import android.view.View;

import inews.model.AppConfig;

public final class ShowGlobalPurchaseLoginConfigClickListener implements View.OnClickListener {
    public final AppConfig config;

    public ShowGlobalPurchaseLoginConfigClickListener(AppConfig config) {
        this.config = config;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.openForgotPassword(config, view);
    }
}
