/*
 * Defers the activity's onSwipeLeftLandscapeCheck, passing the flag fixed when the Runnable was
 * created rather than any value current at run time.
 */
package cz.galrirex.inewshd;

public final class HandleMainSwypeLeftRunnable implements Runnable {
    public final MainActivity activity;
    public final boolean flag;

    public HandleMainSwypeLeftRunnable(MainActivity mainActivity, boolean z) {
        this.activity = mainActivity;
        this.flag = z;
    }

    @Override
    public final void run() {
        this.activity.onSwipeLeftLandscapeCheck(this.flag);
    }
}
