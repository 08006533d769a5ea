/*
 * Describes a named background task whose work goes in doWork, with optional hooks for UI before
 * and after the work, for failure and for completion. The constructor flags tell whatever runs the
 * task whether to show a work indicator, run the pre and post UI hooks, start as a daemon, and
 * wait before starting. Calling run directly always throws, so the task has to be driven through
 * doWork and the hooks. A subclass reports failure with fail, which sets the failed flag and
 * reason that isFailed and subclasses read.
 */
package cz.galrirex.inewshd;

import de.zalrevex.inews.util.LogUtils;

public abstract class BgRunnable implements Runnable {
    private boolean do_daemon;
    private boolean do_indicator;
    private boolean do_postUI;
    private boolean do_preUI;
    private int do_sleepbefore;
    protected String failReason;
    protected boolean failed;
    private String taskName;

    public BgRunnable(String taskName) {
        // Defaults: no indicator, no pre or post UI hook, daemon, no wait before starting.
        this(taskName, false, false, false, true, 0);
    }

    public BgRunnable(String taskName, boolean doPostUI) {
        // Shows the indicator and starts as a daemon with no pre UI hook; only the post UI hook is
        // left to the caller.
        this(taskName, true, false, doPostUI, true, 0);
    }

    public BgRunnable(String taskName, boolean doIndicator, boolean doPreUI, boolean doPostUI) {
        this(taskName, doIndicator, doPreUI, doPostUI, true, 0);
    }

    public BgRunnable(String taskName, boolean doIndicator, boolean doPreUI, boolean doPostUI, boolean doStartAsDaemon, int doSleepBefore) {
        this.failed = false;
        // A null name becomes "BgTask", so getTaskName and the log prefixes never see null.
        if (taskName == null) {
            taskName = "BgTask";
        }
        this.taskName = taskName;
        this.do_preUI = doPreUI;
        this.do_postUI = doPostUI;
        this.do_indicator = doIndicator;
        this.do_daemon = doStartAsDaemon;
        this.do_sleepbefore = doSleepBefore;
    }

    public boolean doPostUI() {
        return this.do_postUI;
    }

    public boolean doPreUI() {
        return this.do_preUI;
    }

    public abstract void doWork() throws Throwable;

    protected void fail(String reason) {
        this.failed = true;
        this.failReason = reason;
    }

    public String getTaskName() {
        return this.taskName;
    }

    protected boolean isCancelled() {
        // Only valid on a MainActivity.WorkerThread; called from any other thread, the cast throws
        // ClassCastException.
        Thread t = Thread.currentThread();
        MainActivity.WorkerThread wt = (MainActivity.WorkerThread) t;
        return wt.isCanceled();
    }

    public boolean isDaemon() {
        return this.do_daemon;
    }

    public boolean isFailed() {
        return this.failed;
    }

    protected void log(Exception sx) {
        LogUtils.e(this.taskName, sx);
    }

    protected void log(String str) {
        LogUtils.i(this.taskName + ": " + str);
    }

    protected void log(String str, Exception sx) {
        LogUtils.e(this.taskName + ": " + str, sx);
    }

    public void onFinished() {
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Throws on every call, so a task handed to a plain Thread or executor fails at once
        // instead of running its work.
        throw new RuntimeException("BgRunnable.run() not allowed, use doWork()");
    }

    public void runPostUI() {
    }

    public void runPostUIOnFail(Throwable ex) {
        LogUtils.e(this.taskName + " ERROR: ", ex);
    }

    public void runPreUI() {
    }

    boolean shouldFinnish() {
        return false;
    }

    public int sleepBefore() {
        return this.do_sleepbefore;
    }

    public boolean workIndicator() {
        return this.do_indicator;
    }
}
