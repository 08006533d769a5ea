/*
 * Click handler that hides the clicked view by passing it to StartupThread.hideSplash.
 */
package cz.galrirex.inewshd;

import android.view.View;

public final /* synthetic */ class HideSplashClickListener implements View.OnClickListener {
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        StartupThread.hideSplash(view);
    }
}
