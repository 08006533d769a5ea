/*
 * Runnable that, when executed, only calls the activity's checkBottomBarSize; it holds no other
 * state.
 */
package cz.galrirex.inewshd;

public final class CreateBottomBarRunnable implements Runnable {
    public final MainActivity activity;

    public CreateBottomBarRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        this.activity.checkBottomBarSize();
    }
}
