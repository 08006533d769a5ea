// Stand-in for the Adnuntius SDK's AdnuntiusAdWebView (com.adnuntius.android.sdk), which can't be
// had here: a plain, empty web view that takes the ad's place in the layout. There is no ad
// server here, so loadFromApi loads nothing and reports "no ad" to the handler's onFailure, on the
// main thread. Own code, written from the app's calls.
package com.adnuntius.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

public class AdnuntiusAdWebView extends WebView {

	public AdnuntiusAdWebView(Context context) {
		super(context);
	}

	public AdnuntiusAdWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadFromApi(String adRequestJson, CompletionHandler handler) {
		new Handler(Looper.getMainLooper()).post(() -> handler.onFailure("no ad: no ad server here"));
	}
}
