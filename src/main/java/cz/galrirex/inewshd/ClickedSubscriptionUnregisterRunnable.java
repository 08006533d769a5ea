/*
 * Runnable that binds a MainActivity and a View at construction and, when run, hands that view to
 * the activity's _lambda$clicked_subscription_unregister$45$cz_galrirex_inewshd_MainActivity
 * method.
 */
package cz.galrirex.inewshd;

import android.view.View;

public final class ClickedSubscriptionUnregisterRunnable implements Runnable {
    public final MainActivity activity;
    public final View view;

    public ClickedSubscriptionUnregisterRunnable(MainActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        activity._lambda$clicked_subscription_unregister$45$cz_galrirex_inewshd_MainActivity(view);
    }
}
