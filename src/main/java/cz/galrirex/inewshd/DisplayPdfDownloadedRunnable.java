/*
 * Runnable that bundles a MainActivity, a DownloadWorker and a DownloadCompoundTask at
 * construction and, when run, passes the worker and task to onPdfDownloadFinished, so both reach
 * the activity together in one deferred call.
 */
package cz.galrirex.inewshd;

public final class DisplayPdfDownloadedRunnable implements Runnable {
    public final MainActivity activity;
    public final DownloadWorker worker;
    public final DownloadCompoundTask task;

    public DisplayPdfDownloadedRunnable(MainActivity activity,
                                        DownloadWorker worker,
                                        DownloadCompoundTask task) {
        this.activity = activity;
        this.worker = worker;
        this.task = task;
    }

    @Override
    public final void run() {
        activity.onPdfDownloadFinished(worker, task);
    }
}
