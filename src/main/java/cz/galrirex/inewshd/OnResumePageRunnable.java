package cz.galrirex.inewshd;

import inews.model.Page;

/**
 * Shows a page on resume. It is the only resume step that carries a page.
 */
public final class OnResumePageRunnable implements Runnable {
    public final Page page;
    public final MainActivity activity;

    public OnResumePageRunnable(MainActivity activity, Page page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public final void run() {
        activity.showPageOnResume(page);
    }
}
