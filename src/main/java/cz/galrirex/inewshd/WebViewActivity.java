/*
 * Shows one WebView that loads the URL carried as the intent action, and can resize that WebView
 * to a requested size. onCreate closes at once unless MainActivity's shared instance and data
 * source exist. It then reads the optional size extras, picks a layout and configures the WebView.
 * If the purchase extra is present, it also installs a client that watches navigation for a cancel
 * or success marker. Whenever both requested dimensions are positive, onResume posts this activity
 * as a Runnable, and onConfigurationChanged posts it again after 250 ms, so that run() re-applies
 * the size for the current orientation.
 */
package cz.galrirex.inewshd;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import de.zalrevex.inews.util.LogUtils;

public class WebViewActivity extends Activity implements Runnable {

	public static final String EXTRA_PURCHASE_FORM = "PURCHASE";

	public static final String EXTRA_W = "_W";
	public static final String EXTRA_H = "_H";
	public static final String EXTRA_FULLSCREEN = "fs";
	public static final String EXTRA_SCALEFIT = "sf";
	public static final String EXTRA_BOOL_DIRECT = "directLoad";

	private MainActivity mainact;
	private WebView webview;
	private DataSource dataManager;

	private int desiredW, desiredH;

	/**
	 * A display whose width equals its height counts as portrait, because only a strictly wider
	 * display is landscape.
	 */
	boolean isLandscape() {
		Display display = getWindowManager().getDefaultDisplay();
		int currentOrientation = display.getWidth() > display.getHeight() ? Configuration.ORIENTATION_LANDSCAPE
				: Configuration.ORIENTATION_PORTRAIT;

		return currentOrientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Resizing is skipped entirely when no size was requested. Otherwise it is deferred 250 ms
		// after the configuration change.
		if (desiredW > 0 && desiredH > 0)
			webview.postDelayed(this, 250);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The return keeps the rest of onCreate from reaching MainActivity.instance when it or its
		// data source is missing.
		if (MainActivity.instance == null
				|| MainActivity.instance.getDataSource() == null) {
			// surovej restart
			finish();
			return;
		}

		// jsme tu? tak zterminuj rotaci
		if (MainActivity.PHONE_LAYOUT)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mainact = MainActivity.instance;
		dataManager = MainActivity.instance.getDataSource();

		desiredW = desiredH = 0;
		if (getIntent().hasExtra(EXTRA_W)) {
			try {
				// Extras are given in dp and scaled to pixels, for example 300 at pixelDensity 2.0
				// becomes 600. A missing H extra yields 0, which later turns resizing off.
				desiredW = (int) (getIntent().getIntExtra(EXTRA_W, 0) * MainActivity.pixelDensity);
				desiredH = (int) (getIntent().getIntExtra(EXTRA_H, 0) * MainActivity.pixelDensity);
				LogUtils.d("WEBVIEW DESIRED = "+desiredW+"x"+desiredH);
			}
			catch (Exception e) {
				// ignore
			}
		}

		// Only the presence of the fullscreen extra matters, never its value.
		if (getIntent().hasExtra(EXTRA_FULLSCREEN)) {
			setContentView(R.layout.webview_activity);
		} else {
			setContentView(R.layout.webview_activity_tr);
		}
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		Intent intent = getIntent();
		String action = intent.getAction();

		// Find the WebView by its unique id
		webview = (WebView) findViewById(R.id.webview_act_webview);

		// Passing false clears the WebView cache but leaves its disk files in place.
		webview.clearCache(false);

		// Enable Javascript
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);

		// Nastavení pro širší viewport
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(false);

		// Storage enabled
		webSettings.setDomStorageEnabled(true);

		if (getIntent().hasExtra(EXTRA_PURCHASE_FORM)) {
			// nastav reakci na specifickou URL úspěchu zaplacení
			webview.setWebViewClient(new WebViewClient() {
				   @Override
				   public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			    	String s=request.getUrl().toString();
			    	LogUtils.d(request.getUrl().toString());
			    	// The cancel marker is checked before "state=ok". Either one reports the
			    	// result to MainActivity, finishes the activity and falls through to the
			    	// superclass return value. Any other URL is loaded into this same WebView, and
			    	// returning true marks the navigation as handled here.
			    	if (request.getUrl().toString().indexOf("Abbrechen=Abbrechen")!=-1) {
			    		// neúspěch
						mainact.notifyAboLoginFinished(false);
			            finish();
			    	}
			    	else if (request.getUrl().toString().indexOf("state=ok")!=-1) {
			    		// úspěch
						mainact.notifyAboLoginFinished(true);
			            finish();
			    	}
			    	else {
			            view.loadUrl(request.getUrl().toString());
						return true;
			    	}
		            return super.shouldOverrideUrlLoading(view, request);
				   }
				});
		}

		// The URL travels as the intent action and loads only when the direct flag is true;
		// otherwise the WebView stays empty.
		if (getIntent().getBooleanExtra(EXTRA_BOOL_DIRECT, false))
			webview.loadUrl(action);


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (MainActivity.PHONE_LAYOUT)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else {
			// free rotation - v zavislosti na nastaveni G-SENSOR
			if (Settings.System.getInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0) != 1) {
				// natvrdo mame nastaveno!
				if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				else
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else
				// povolím ten svinskej gsensor zase
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

		// post runs run() on the UI thread after the current work, once the view can report its
		// layout params.
		if (desiredW > 0 && desiredH > 0)
			webview.post(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void pressed_letterSizePlus(View view) {
	}

	public void pressed_letterSizeMinus(View view) {
	}

	@Override
	public void run() {

		if (desiredW <= 0 || desiredH <= 0)
			return;

		// zjisti skutecny rozmer pouzitelneho prostoru v aktualni orientaci
		int displayablew = MainActivity.displayShorterSide;
		int displayableh = MainActivity.displayLongerSide;
		if (isLandscape()) {
			displayablew = MainActivity.displayLongerSide;
			displayableh = MainActivity.displayShorterSide;
		}

		RelativeLayout.LayoutParams wv = (RelativeLayout.LayoutParams) webview
				.getLayoutParams();

		// A requested size is kept only if it is strictly smaller than the space; otherwise that
		// side fills the parent. With space 1280x720 and a request of 600x800, the width stays 600
		// and the height becomes MATCH_PARENT.
		if (desiredW < displayablew)
			wv.width = desiredW;
		else
			wv.width = RelativeLayout.LayoutParams.MATCH_PARENT;

		if (desiredH < displayableh)
			wv.height = desiredH;
		else
			wv.height = RelativeLayout.LayoutParams.MATCH_PARENT;

		LogUtils.d("SETTING  = "+wv.width+"x"+wv.height);

		webview.setLayoutParams(wv);
	}
}
