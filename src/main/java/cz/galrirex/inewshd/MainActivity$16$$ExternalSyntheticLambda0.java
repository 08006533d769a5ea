/*
 * Runnable that holds a MainActivity$16 object and a ProgressBar, so the pair can be posted and
 * later passed to one method of that object.
 */
package cz.galrirex.inewshd;

import android.widget.ProgressBar;

public final /* synthetic */ class MainActivity$16$$ExternalSyntheticLambda0 implements Runnable {
    public final /* synthetic */ MainActivity$16 f$0;
    public final /* synthetic */ ProgressBar f$1;

    public /* synthetic */ MainActivity$16$$ExternalSyntheticLambda0(MainActivity$16 enclosing, ProgressBar progressBar) {
        this.f$0 = enclosing;
        this.f$1 = progressBar;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Both fields are final and set once in the constructor, so the call uses the values
        // captured at creation.
        this.f$0._lambda$doWork$0$cz_galrirex_inewshd_MainActivity$16(this.f$1);
    }
}
