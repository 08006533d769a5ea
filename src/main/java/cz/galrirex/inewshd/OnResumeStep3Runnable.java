package cz.galrirex.inewshd;

/**
 * The class number matches handler 3. Keep them aligned when renaming.
 */
public final class OnResumeStep3Runnable implements Runnable {
    public final MainActivity activity;

    public OnResumeStep3Runnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.reloadSubscriptionsOnResume();
    }
}
