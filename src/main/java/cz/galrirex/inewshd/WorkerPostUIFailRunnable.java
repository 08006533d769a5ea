package cz.galrirex.inewshd;

/**
 * Runnable that keeps the Throwable given at construction and hands it, with the BgRunnable, to
 * postUIFailStep.
 */
public final /* synthetic */ class WorkerPostUIFailRunnable implements Runnable {
    public final /* synthetic */ BgRunnableWorkerThread owner;
    public final /* synthetic */ BgRunnable runnable;
    public final /* synthetic */ Throwable error;

    public /* synthetic */ WorkerPostUIFailRunnable(BgRunnableWorkerThread owner, BgRunnable runnable, Throwable error) {
        this.owner = owner;
        this.runnable = runnable;
        this.error = error;
    }

    @Override
    public final void run() {
        this.owner.postUIFailStep(this.runnable, this.error);
    }
}
