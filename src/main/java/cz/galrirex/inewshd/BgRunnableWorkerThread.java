/*
 * Runs one BgRunnable on a MainActivity worker thread: after an optional delay it executes the
 * work, hides the activity's work indicator when the work asks for one, and passes the pre- and
 * post-work UI hooks to the UI thread through runOnUiThread. Cancellation is checked before and
 * after each blocking step, and the post-work UI steps check it again before calling into the
 * work, so a canceled run gets no post-work UI callback.
 */
package cz.galrirex.inewshd;

class BgRunnableWorkerThread extends MainActivity.WorkerThread {
    final MainActivity activity;
    final BgRunnable work;

    BgRunnableWorkerThread(MainActivity mainActivity, int n, BgRunnable bgRunnable) {
        mainActivity.super(n);
        this.activity = mainActivity;
        this.work = bgRunnable;
    }

    static void preUIStep(BgRunnable bgRunnable) {
        try {
            bgRunnable.runPreUI();
        }
        catch (Exception exception) {
            bgRunnable.log(exception);
        }
    }

    @Override
    public void doWork() {
        if (this.isCanceled()) {
            return;
        }
        // A non-positive sleepBefore skips the delay; an interrupt only ends the delay early, and
        // the run still continues unless it was canceled meanwhile.
        if (this.work.sleepBefore() > 0) {
            try {
                this.sleep(this.work.sleepBefore());
            }
            catch (InterruptedException interruptedException) {}
        }
        if (this.isCanceled()) {
            return;
        }
        if (this.work.doPreUI()) {
            this.activity.runOnUiThread(new WorkerPreUIRunnable(this.work));
        }
        try {
            this.work.doWork();
            // The indicator is hidden on both the success and failure paths, before the cancel
            // check, so a canceled run still hides it.
            if (this.work.workIndicator()) {
                this.activity.hideWorkIndicator();
            }
            if (this.isCanceled()) {
                return;
            }
            if (this.work.doPostUI()) {
                this.activity.runOnUiThread(new WorkerPostUIRunnable(this, this.work));
            }
        }
        catch (Throwable throwable) {
            if (this.work.workIndicator()) {
                this.activity.hideWorkIndicator();
            }
            if (this.isCanceled()) {
                return;
            }
            if (this.work.doPostUI()) {
                this.activity.runOnUiThread(new WorkerPostUIFailRunnable(this, this.work, throwable));
            }
        }
    }

    void postUIStep(BgRunnable bgRunnable) {
        if (this.isCanceled()) {
            return;
        }
        // A work that flags failure without throwing reaches the fail hook with a null throwable.
        if (bgRunnable.isFailed()) {
            bgRunnable.runPostUIOnFail(null);
        } else {
            bgRunnable.runPostUI();
        }
    }

    void postUIFailStep(BgRunnable bgRunnable, Throwable throwable) {
        if (this.isCanceled()) {
            return;
        }
        bgRunnable.runPostUIOnFail(throwable);
    }

    @Override
    public void onFinished() {
        this.work.onFinished();
    }
}
