/*
 * Shows a web page, whose URL arrives as the intent action, inside a popup activity with optional
 * back and forward buttons and optional padding. Creation goes ahead only while
 * MainActivity.instance and its data source exist, and finishes at once otherwise. There are two
 * client modes. A purchase or login mode watches each navigated and finished URL for cancel and
 * success patterns, and may look up the account on a background thread before notifying
 * MainActivity and closing. Any other mode uses generic clients that hand rtsp links to other apps
 * and register a trial when a finished URL contains "state=ok". A resize routine runs as this
 * Runnable after configuration changes, but only while the desired size fields are positive.
 */
package cz.galrirex.inewshd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import de.zalrevex.inews.billing.google.api5.Base64;
import de.zalrevex.inews.billing.google.api5.Base64DecoderException;
import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.GlobalPurchaseUtil;
import de.zalrevex.inews.util.GoogleAnalyticsUtils;
import de.zalrevex.inews.util.LogUtils;
import de.zalrevex.inews.util.MeteredPaywallUtil;

import java.util.Locale;

/**
 * Implements Runnable so that onConfigurationChanged can post this activity to the WebView as a
 * delayed resize task.
 */
public class WebViewPopupActivity extends Activity implements Runnable {

	private WebView  webview;
	
	/**
	 * Margin in dp. It is multiplied by MainActivity.pixelDensity and applied as equal padding on
	 * all four sides of the root panel.
	 */
	public final static String EXTRA_MARGIN_DP     = "m";
	/**
	 * Only the presence of this key is checked, never its boolean value, so any value shows the
	 * navigation buttons.
	 */
	public final static String EXTRA_BOOL_NAVIGATION = "navigation";
	/**
	 * The presence of either purchase key selects the purchase client in onCreate.
	 */
	public final static String EXTRA_PURCHASE_FORM    = "PURCHASE";
	/**
	 * The extern key also enables the account checks in the purchase client's onPageFinished.
	 */
	public final static String EXTRA_EXTERN_PURCHASE_FORM    = "EXTERN_PURCHASE";
	public final static String EXTRA_BOOL_DIRECT           = "directLoad";
	
	ImageView btBack, btForward;
	
	/**
	 * Counts finished pages in purchase mode. The check runs before the increment, so the account
	 * checks start with the third finished page: 0 and 1 fail the test "loadCount > 1", and 2
	 * passes.
	 */
	private int loadCount = 0;
	
	/**
	 * Requires "params=" in the URL, since an index of -1 would make substring throw. The value
	 * runs from "params=" to the next '&' and is Base64-decoded into a String with the default
	 * charset. For example, "...?params=abc&x=1" decodes "abc". Returns null if decoding fails.
	 */
	public static String getUser(String url) {
		String params = url.substring(url.indexOf("params="));
		if (params.indexOf("&") > 0) {
			params = params.substring(0, params.indexOf("&"));
		}
		String paramValue = params.substring(params.indexOf('=') + 1);
		try {
			byte [] b = Base64.decode(paramValue);
			return new String(b);
		} catch (Base64DecoderException ex) {
			LogUtils.e(ex);
		}
		return null;
	}
	
	/**
	 * Alpha 255 marks an enabled button and 100 a dimmed one, following the WebView's current
	 * history.
	 */
	private void showNavButtons() {
		
		if (webview.canGoBack()) {
			btBack.setAlpha(255);
		} else {
			btBack.setAlpha(100);
		}

		if (webview.canGoForward()) {
			btForward.setAlpha(255);
		} else {
			btForward.setAlpha(100);
		}
		
	}
	
	
	private class MyWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// rtsp links go to an external ACTION_VIEW handler. Every other URL is loaded into
			// this same WebView.
			if (url != null && url.startsWith("rtsp://")) {
				view.getContext().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			} else {
				view.loadUrl(url);
				return false;
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			showNavButtons();
			// A finished URL containing "state=ok" registers the trial period on the main activity
			// and closes the popup.
			if (url.indexOf("state=ok") >= 0) {
					mainact.registerForTrialPeriod();
					finish();
			}
		}
		
		/**
		 * The user decides, through a dialog, whether to proceed past the SSL error or cancel the
		 * load.
		 */
		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler,
									   SslError error) {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
					view.getContext());
			alertBuilder.setMessage(R.string.error_ssl);
			alertBuilder.setPositiveButton(R.string.move_on,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							handler.proceed();
						}
					});
			alertBuilder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							handler.cancel();
						}
					});
			AlertDialog alertDialog = alertBuilder.create();
			alertDialog.show();
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) {
			LogUtils.i(cm.message());
			return super.onConsoleMessage(cm);
		}
	}
	
	public void pressed_btCross(View v) {
		finish();
	}

	public void pressed_btBack(View v) {
		LogUtils.i("webview pressed_btBack");
		if (webview.canGoBack()) {
			LogUtils.i("webview canGoBack goBack()");
			webview.goBack();
		}
		showNavButtons();
	}

	public void pressed_btForward(View v) {
		if (webview.canGoForward()) 
			webview.goForward();
		showNavButtons();
	}

	private MainActivity 	mainact;
	private DataSource        dataManager;
	
	public void pressed_letterSizeMinus(View v) {
	}
	
	public void pressed_letterSizePlus(View v) {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Compares the pixel size of the default display rather than reading the configuration's
	 * orientation.
	 */
	boolean isLandscape() {
		Display d = getWindowManager().getDefaultDisplay();
		return (d.getWidth() > d.getHeight()); 
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Replacing the page with an empty document stops the current page from running while the
		// activity is not visible.
		String undone = "<html><head></head><body></body></html>";
		webview.loadData(undone, "text/html", "utf-8");
	}
	
	@Override
	public void onBackPressed() {
		// Needs a non-null action. For these actions back moves only through the WebView history,
		// so with no history it does nothing and never closes the activity.
		if (getIntent().getAction().contains("blaetterkatalog")) {
			LogUtils.d("webview onBackPressed canGoBack: " + webview.canGoBack());
			if (webview.canGoBack()) {
				webview.goBack();
			}
		} else
			super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if ((MainActivity.instance != null) && (MainActivity.instance.getDataSource() !=null)) {
			
			try {			
				// RuntimeExceptions from the orientation request are printed, and creation
				// continues.
				if (MainActivity.PHONE_LAYOUT) 
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}catch (RuntimeException e) {
				e.printStackTrace();
			}	
			
			mainact     = MainActivity.instance;
			dataManager = MainActivity.instance.getDataSource();
			setContentView(R.layout.activity_webview_popup);
				
			MainActivity.buildInfo.applyCorners(mainact, findViewById(R.id.imageView00));
				
			// Zero sizes keep run() and onConfigurationChanged from resizing the window.
			desiredW = 0;
			desiredH = 0;
	
			desiredW_land = 0;
			desiredH_land = 0;
	
			Intent intent = getIntent();
	
			if (intent.hasExtra(EXTRA_MARGIN_DP)) {
				int marg = intent.getIntExtra(EXTRA_MARGIN_DP, 10);
				// For example, 10 dp at density 2.0 gives 20 px of padding on each side.
				int PM = (int) (marg * MainActivity.pixelDensity);
				((RelativeLayout) (findViewById(R.id.popup_root_panel))).setPadding(PM, PM, PM, PM);
			}
			getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	
				// The intent action carries the URL to open.
				String action = getIntent().getAction();
			
	
				webview = (WebView) findViewById(R.id.webview_act_webview);
	
				btBack     = (ImageView)  findViewById(R.id.btBack);
				btForward  = (ImageView)  findViewById(R.id.btForward);
	
				if (intent.hasExtra(EXTRA_BOOL_NAVIGATION)) {
					showNavButtons();
				} else {
					btBack.setVisibility(View.GONE);
					btForward.setVisibility(View.GONE);
				}
	
				Log.i("WebViewPopupActivity", "webview openUrl: " + action);
	
					// JavaScript, DOM storage and file and content access are enabled before any
					// page is loaded.
					WebSettings webSettings = webview.getSettings();
					webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
					webSettings.setJavaScriptEnabled(true);
					webSettings.setAllowFileAccess(true);
					webSettings.setAllowContentAccess(true);
					webSettings.setDomStorageEnabled(true);
					if ((getIntent().hasExtra(WebViewPopupActivity.EXTRA_PURCHASE_FORM)) || (getIntent().hasExtra(WebViewPopupActivity.EXTRA_EXTERN_PURCHASE_FORM))) {
						webview.setWebViewClient(new WebViewClient() {
							 public void onPageFinished(WebView view, String url) { 
								 if ((loadCount > 1) && (getIntent().hasExtra(WebViewPopupActivity.EXTRA_EXTERN_PURCHASE_FORM)))  {
									 // matches() tests the whole URL against the configured regex.
									 if (url.matches(MeteredPaywallUtil.meteredPaywallConfigData.checkUrl)) {
										 // Poll up to five times for the user registered for this device
										 new Thread(new Runnable() {
											 @Override
											 public void run() {
												 // The test "i++ < 5" gives five passes, each
												 // sleeping one second before looking up the
												 // upper-cased device ID. The first non-null result
												 // logs in, marks the user registered and records the
												 // sign-in, then reloads subscriptions and finishes
												 // on the UI thread. If all five lookups return null,
												 // the thread ends and the popup stays open.
												 int i = 0;
												 while (i++ < 5) {
													 CommonUtils.tryToSleep(1000);
													 GlobalPurchaseUtil.GlobalPurchaseUserData userData = GlobalPurchaseUtil.getUserDataForDeviceId(MainActivity.getDeviceID().toUpperCase(Locale.getDefault()));
													 if (userData == null) {
														 continue;
													 }
													 GlobalPurchaseUtil.userLogin(userData.subscriberNo, userData.password);
													 MeteredPaywallUtil.setRegistered(mainact, true);
													 GoogleAnalyticsUtils.onUserSignIn(WebViewPopupActivity.this, userData.userName);
													 runOnUiThread(new Runnable() {
														 public void run() {
															 GlobalPurchaseUtil.reloadSubscriptions();
															 Toast.makeText(WebViewPopupActivity.this, "Registration successfull", Toast.LENGTH_LONG).show();
															 WebViewPopupActivity.this.finish();
														 }
													 });
													 break;
												 }
											 }
										 }).start();
									 } else if (url.matches(MeteredPaywallUtil.meteredPaywallConfigData.checkurl_login)) {
										 // The email is the second '&'-separated part of the
										 // decoded params. The lookup runs off the UI thread and
										 // counts only a non-empty subscriber number as success.
										 String user = getUser(url);
										 final String email = user.split("&")[1];
										 new Thread(new Runnable() {
											 @Override
											 public void run() {
												 GlobalPurchaseUtil.GlobalPurchaseUserData userData = GlobalPurchaseUtil.getUserData(email);
												 if ((userData != null) && CommonUtils.notEmpty(userData.subscriberNo)) {
														MeteredPaywallUtil.setRegistered(MainActivity.instance, true);
														GoogleAnalyticsUtils.onUserSignIn(MainActivity.instance, userData.userName);
														GlobalPurchaseUtil.reloadSubscriptions();
														runOnUiThread(new Runnable() {
															public void run() {
																mainact.notifyAboLoginFinished(true);
															}
														});
														finish();
												 }
											 }
										 }).start();
									 }
								 }
								 // Incremented after the check, so the check sees only the pages
								 // finished before this one.
								 loadCount++; 
								 super.onPageFinished(view, url); 
							 }
							 // Cancel is tested first, so a URL holding both the cancel marker and
							 // "state=ok" reports failure. The three matching cases close the
							 // popup and return the default result. Any other URL is loaded here
							 // and returns true.
							 public boolean shouldOverrideUrlLoading (WebView view, String url) {
								 LogUtils.d("webview shouldOverrideUrlLoading: " + url);
								 if (url.indexOf("Abbrechen=Abbrechen") != -1)  {
									 mainact.notifyAboLoginFinished(false);
									 finish();
								 }  else if (url.matches(MeteredPaywallUtil.meteredPaywallConfigData.checkUrl)) {
									 mainact.notifyAboLoginFinished(true);
									 MeteredPaywallUtil.setRegistered(mainact, true);
									 finish();
								 }  else if (url.indexOf("state=ok") != -1)  {
									 mainact.notifyAboLoginFinished(true);
									 finish();
								 } else {
									 view.loadUrl(url);
									 return true;
								 }
								return super.shouldOverrideUrlLoading(view, url);
							 }
						});
					} else {
						webview.setWebChromeClient(new MyWebChromeClient());
						webview.setWebViewClient(new MyWebViewClient());
					}
					// The scheme test is case-insensitive. Without the direct flag nothing is
					// loaded at all.
					if (((action.toLowerCase().startsWith("http://") || action.toLowerCase().startsWith("https://"))) 
							&& (getIntent().getBooleanExtra(EXTRA_BOOL_DIRECT, false))) {
						Log.i("WebViewPopupActivity", "webview loadUrl(param): " + action);
						if (Build.VERSION.SDK_INT >= 28) {
							if (action.contains("http:")) {
								action = action.replace("http:", "https:");
							}
						}
						// PDFs are opened through an embedded viewer URL with the address appended
						// as is, and the chrome client is removed.
						if (action.endsWith(".pdf")){
							webview.setWebChromeClient(null);
							webview.loadUrl("https://docs.google.com/gview?embedded=true&url=" + action);
						} else {
							webview.loadUrl(action);							
						}
						if (action.contains("stimme") || action.contains("blaetterkatalog")) {
							Log.i("WebViewPopupActivity", "blaetterkatalog fix enabled: " + action);
							// This replaces whichever client was set above, so the purchase and
							// trial URL checks no longer run. Every navigation is loaded in this
							// view.
							webview.setWebViewClient(new WebViewClient() { 
								 public boolean shouldOverrideUrlLoading (WebView
									view, String url) { 
									                     view.loadUrl(url); 
									                     return false;
									                      } 
									});
							loadCount++;
						}
					}
					

				} else {
					// The popup cannot work without the main activity's instance and data source.
					finish();
			}
		}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		try {
			if (MainActivity.PHONE_LAYOUT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				// A missing setting reads as 0, which counts as auto-rotate off. The screen then
				// locks to the current orientation, and with auto-rotate on orientation is left
				// unspecified.
				int autoRotateOn = android.provider.Settings.System.getInt(
						getContentResolver(),
						android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);

				if (autoRotateOn != 1) {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Portrait
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // Landscape
					}
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		super.onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// The resize runs 250 ms later on the WebView's handler, and only when a desired size is
		// set.
		if ((desiredW >0) && (desiredH > 0)){
			webview.postDelayed(this, 250);
		}
		
	}
	
	
	/**
	 * Desired content sizes for the portrait and landscape cases. Zero or less disables resizing.
	 */
	private int desiredW, desiredH;
	private int desiredW_land, desiredH_land;
	
	// Resizes the popup window to the desired content size plus its borders
	@Override
	public void run() {
		
		if ((desiredW > 0) && (desiredH > 0)) {
			int dW = desiredW;
			int dH = desiredH;
			
			// The guard above tests only the portrait pair. The landscape pair is used as it
			// stands.
			if (isLandscape()){
				dW = desiredW_land;
				dH = desiredH_land;
			}
			
			Resources r = getResources();
			// Both paddings count on both sides for width and height, and the height also includes
			// the close bar. For example, padding 10 and inner padding 5 give bordersW = 30.
			int bordersW = 
					2*r.getDimensionPixelSize(R.dimen.window_padding) +
					2*r.getDimensionPixelSize(R.dimen.window_inner_padding);

			int bordersH =
					2*r.getDimensionPixelSize(R.dimen.window_padding) +
					2*r.getDimensionPixelSize(R.dimen.window_inner_padding) + 
					  r.getDimensionPixelSize(R.dimen.popup_closebar_h);
			
			// These locals shadow the fields of the same name, so the fields are never changed.
			int desiredW = dW +    bordersW;
			int desiredH = dH + bordersH;			
			
			if (!MainActivity.PHONE_LAYOUT){			
					// The compound multiply truncates back to int: 630 becomes 693.
					desiredW *= 1.1f;
					desiredH *= 1.1f;
			}
			
			Display d = getWindowManager().getDefaultDisplay();
			// The window is clamped so it never exceeds the display size.
			int W = Math.min(desiredW, d.getWidth() );
			int H = Math.min(desiredH, d.getHeight());
			
			LogUtils.d("WEBVIEW DESIRED = " + W + "x" + H);
			
			getWindow().setLayout(W, H);
		}		
	}

	}
