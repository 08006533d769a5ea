/*
 * Wraps one MainActivity call as a Runnable, so whoever runs it decides when the reload happens.
 */
package cz.galrirex.inewshd;

/**
 * Runs reloadSubscriptionsOnResume from onResume. Holds only the activity.
 */
public final class ReloadSubscriptionsOnResumeRunnable implements Runnable {
    public final MainActivity activity;

    public ReloadSubscriptionsOnResumeRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // There is no guard, so running the same instance twice reloads twice.
        activity.reloadSubscriptionsOnResume();
    }
}
