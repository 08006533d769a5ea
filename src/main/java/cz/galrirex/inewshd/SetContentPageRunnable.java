/*
 * Runnable that fixes a Page and an animation flag at construction and, when run, passes both to
 * setContentPageTask on the captured MainActivity, so the deferred call uses the values from
 * creation time.
 */
package cz.galrirex.inewshd;

import inews.model.Page;

public final class SetContentPageRunnable implements Runnable {
    public final boolean animated;
    public final MainActivity activity;
    public final Page page;

    public SetContentPageRunnable(MainActivity activity, Page page, boolean animated) {
        this.activity = activity;
        this.page = page;
        this.animated = animated;
    }

    @Override
    public final void run() {
        activity.setContentPageTask(page, animated);
    }
}
