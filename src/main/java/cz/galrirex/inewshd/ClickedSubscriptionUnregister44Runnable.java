/*
 * Defers a call to the activity's
 * _lambda$clicked_subscription_unregister$44$cz_galrirex_inewshd_MainActivity, passing the view
 * captured at construction; nothing happens until run() is invoked.
 */
package cz.galrirex.inewshd;

import android.view.View;

public final class ClickedSubscriptionUnregister44Runnable implements Runnable {
    public final MainActivity activity;
    public final View view;

    public ClickedSubscriptionUnregister44Runnable(MainActivity mainActivity, View view) {
        this.activity = mainActivity;
        this.view = view;
    }

    @Override
    public final void run() {
        this.activity._lambda$clicked_subscription_unregister$44$cz_galrirex_inewshd_MainActivity(this.view);
    }
}
