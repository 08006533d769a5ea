package cz.galrirex.inewshd;

/**
 * Runnable that calls postUIStep on the stored BgRunnableWorkerThread with the stored BgRunnable.
 */
public final /* synthetic */ class WorkerPostUIRunnable implements Runnable {
    public final /* synthetic */ BgRunnableWorkerThread owner;
    public final /* synthetic */ BgRunnable runnable;

    public /* synthetic */ WorkerPostUIRunnable(BgRunnableWorkerThread owner, BgRunnable runnable) {
        this.owner = owner;
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        this.owner.postUIStep(this.runnable);
    }
}
