/*
 * Runnable that holds a MainActivity$39 object plus a LinearLayout, a Page, a boolean and an int,
 * and passes the four values unchanged to one method of that object when run.
 */
package cz.galrirex.inewshd;

import android.widget.LinearLayout;

import inews.model.Page;

public final /* synthetic */ class MainActivity$39$$ExternalSyntheticLambda0 implements Runnable {
    public final /* synthetic */ MainActivity$39 f$0;
    public final /* synthetic */ LinearLayout f$1;
    public final /* synthetic */ Page f$2;
    public final /* synthetic */ boolean f$3;
    public final /* synthetic */ int f$4;

    public /* synthetic */ MainActivity$39$$ExternalSyntheticLambda0(MainActivity$39 enclosing, LinearLayout linearLayout, Page page, boolean z, int i) {
        this.f$0 = enclosing;
        this.f$1 = linearLayout;
        this.f$2 = page;
        this.f$3 = z;
        this.f$4 = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Arguments keep their constructor order f$1 to f$4, which matches the parameter order of
        // the target method.
        this.f$0._lambda$run$0$cz_galrirex_inewshd_MainActivity$39(this.f$1, this.f$2, this.f$3, this.f$4);
    }
}
