package cz.galrirex.inewshd;

/**
 * Runnable that passes the stored BgRunnable to BgRunnableWorkerThread's static preUIStep.
 */
public final /* synthetic */ class WorkerPreUIRunnable implements Runnable {
    public final /* synthetic */ BgRunnable runnable;

    public /* synthetic */ WorkerPreUIRunnable(BgRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        BgRunnableWorkerThread.preUIStep(this.runnable);
    }
}
