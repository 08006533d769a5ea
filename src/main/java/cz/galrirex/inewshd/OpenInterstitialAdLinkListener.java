package cz.galrirex.inewshd;

import android.view.View;

/**
 * Holds the ad's link URL. The static handler receives it together with the clicked view.
 */
public final /* synthetic */ class OpenInterstitialAdLinkListener
        implements View.OnClickListener {

    public final /* synthetic */ String url;

    public /* synthetic */ OpenInterstitialAdLinkListener(String url) {
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.openInterstitialAdLink(this.url, view);
    }
}
