/*
 * Shows a popup WebView for purchase, registration and login forms and turns the URLs it reaches
 * into account state. onCreate sets the orientation, builds the popup with an optional margin and
 * optional navigation buttons, and exposes a JavaScript bridge. It then installs one of two
 * clients: a purchase client when either purchase extra is present, otherwise MyWebViewClient. The
 * purchase client matches URLs against the patterns in MeteredPaywallUtil's config. For external
 * purchase forms, its onPageFinished starts background threads that look up GlobalPurchaseUtil
 * user data before marking the user registered. loadCount is shared between onCreate and the
 * client to skip the first finished page. run() sizes the window and does nothing while the
 * requested portrait size is not positive.
 */
package cz.galrirex.inewshd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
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
import de.zalrevex.inews.util.GlobalPurchaseUtil.GlobalPurchaseUserData;
import de.zalrevex.inews.util.GoogleAnalyticsUtils;
import de.zalrevex.inews.util.LogUtils;
import de.zalrevex.inews.util.MeteredPaywallUtil;

import java.util.Locale;

public class WebViewIPaperSelectActivity extends Activity implements Runnable {

	public static final String EXTRA_PURCHASE_FORM = "PURCHASE";

	public static final String EXTRA_BOOL_DIRECT = "directLoad";
	public static final String EXTRA_BOOL_NAVIGATION = "navigation";

	public static final String EXTRA_MARGIN_DP = "m";
	public static final String EXTRA_EXTERN_PURCHASE_FORM = "EXTERN_PURCHASE";

	private MainActivity mainact;
	private WebView webview;
	private DataSource dataManager;
	ImageView btBack, btForward;

	private int desiredH, desiredW, desiredH_land, desiredW_land;

	private int loadCount = 0;

	boolean isLandscape() {
		Display display = getWindowManager().getDefaultDisplay();
		return display.getWidth() > display.getHeight();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (desiredW > 0 && desiredH > 0)
			webview.postDelayed(this, 250);
	}

	/**
	 * Keeps the text from "params=" up to the next '&', drops everything through '=', and
	 * Base64-decodes the rest. For example, "...?params=abc&x=1" decodes "abc". The bytes become a
	 * String in the platform default charset, and null is returned when decoding fails.
	 */
	public static String getUser(String s) {

		String buff = s.substring(s.indexOf("params="));
		// vysekej cestu, kde je ulozen
		if (buff.indexOf("&") > 0)
			buff = buff.substring(0, buff.indexOf("&"));

		buff = buff.substring(buff.indexOf('=') + 1);
		try {
			byte[] b = Base64.decode(buff);
			return new String(b);
		} catch (Base64DecoderException e1) {
			LogUtils.e(e1);
		}
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (MainActivity.instance == null
				|| MainActivity.instance.getDataSource() == null) {
			// surovej restart
			finish();
			return;
		}

		/**
		 * nastavení rotace cast I
		 */
		if (MainActivity.PHONE_LAYOUT)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else {
			// With system auto-rotate off (the setting is not 1, and it reads as 0 when absent), a
			// tablet is locked to the orientation it has now. With auto-rotate on, the activity
			// follows the sensor. Phones are always held in portrait.
			if (Settings.System.getInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0) != 1) {
				// tablet- pokud máme defnitivní rotaci
				if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				else
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else
				// pokud je povolený autorotate, povolím ho i u aktivity
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

		mainact = MainActivity.instance;
		dataManager = MainActivity.instance.getDataSource();

		setContentView(R.layout.activity_webview_popup);
		MainActivity.buildInfo.applyCorners(mainact,
				findViewById(R.id.imageView00));

		desiredW = desiredH = 0;
		desiredW_land = desiredH_land = 0;

		Intent intent = getIntent();

		// padding around the popup panel, given in dp
		if (intent.hasExtra(EXTRA_MARGIN_DP)) {
			// The margin is given in dp and applied to all four sides of the panel, for example 12
			// dp at density 1.5 gives 18 px.
			int desiredPM = (int) (intent.getIntExtra(EXTRA_MARGIN_DP, 10) * MainActivity.pixelDensity);
			final RelativeLayout panel = (RelativeLayout) findViewById(R.id.popup_root_panel);
			panel.setPadding(desiredPM, desiredPM, desiredPM, desiredPM);
		}

		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		String action = getIntent().getAction();

		// Find the WebView by its unique id
		webview = (WebView) findViewById(R.id.webview_act_webview);

		btBack = (ImageView) findViewById(R.id.btBack);
		btForward = (ImageView) findViewById(R.id.btForward);

		// The navigation extra is tested only for presence. Without it, both buttons are removed
		// from the layout with GONE.
		if (intent.hasExtra(EXTRA_BOOL_NAVIGATION))
			showNavButtons();
		else {
			btBack.setVisibility(View.GONE);
			btForward.setVisibility(View.GONE);
		}

		// Page script can call the bridge as Android.showToast(text), and it is registered before
		// any page loads.
		webview.addJavascriptInterface(new WebAppInterface(this), "Android");
		// Enable Javascript
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webSettings.setAllowFileAccess(true);
		webSettings.setAllowContentAccess(true);
		webSettings.setBlockNetworkLoads(false);
		webSettings.setSupportMultipleWindows(true);

		// Either purchase extra selects the purchase client. Only the external one enables the
		// background lookups in onPageFinished.
		if (getIntent().hasExtra(EXTRA_PURCHASE_FORM)
				|| getIntent().hasExtra(EXTRA_EXTERN_PURCHASE_FORM)) {
			// nastav reakci na specifickou URL úspěchu zaplacení
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					LogUtils.d(url);
					// The cancel marker wins first. Next, the whole URL must match the checkUrl
					// regex, because String.matches anchors both ends. Any other URL is loaded
					// into this WebView and reported as handled.
					if (url.indexOf("Abbrechen=Abbrechen") != -1) {
						// neúspěch
						mainact.notifyAboLoginFinished(false);
						finish();
					} else {

						if (url
								.matches(MeteredPaywallUtil.meteredPaywallConfigData.checkUrl)) {
							// úspěch
							mainact.notifyAboLoginFinished(true);
							MeteredPaywallUtil.setRegistered(mainact, true);
							finish();
						} else {
							view.loadUrl(url);
							return true;
						}
					}
					return super.shouldOverrideUrlLoading(view, url);
				}

				@Override
				public void onPageFinished(WebView view, String url) {

					// The direct load in onCreate sets loadCount to 1, so the first finished page
					// sees 1 and is skipped. Only the second and later pages are checked.
					if (loadCount > 1
							&& getIntent().hasExtra(EXTRA_EXTERN_PURCHASE_FORM)) {

						if (url
								.matches(MeteredPaywallUtil.meteredPaywallConfigData.checkUrl)) {
							new Thread(new Runnable() {
								@Override
								public void run() {

									// The lookup by uppercased device ID is polled up to five
									// times, one second apart. On the first non-null result the
									// thread logs in, marks the user registered and reports the
									// sign-in. It then reloads subscriptions, shows a toast and
									// finishes on the UI thread, and break stops the polling. If
									// all five lookups return null, nothing changes.
									for (int i = 0; i < 5; i++) {
										CommonUtils.tryToSleep(1000);

										GlobalPurchaseUserData gpud = GlobalPurchaseUtil
												.getUserDataForDeviceId(MainActivity.getDeviceID().toUpperCase(Locale.getDefault()));
										if (gpud == null)
											continue;

										// deviceID
										GlobalPurchaseUtil.userLogin(
												gpud.subscriberNo, gpud.password);

										MeteredPaywallUtil.setRegistered(
												mainact, true);
										GoogleAnalyticsUtils.onUserSignIn(
												WebViewIPaperSelectActivity.this,
												gpud.userName);

										runOnUiThread(new Runnable() {
											@Override
											public void run() {

												GlobalPurchaseUtil
														.reloadSubscriptions();

												Toast toast = Toast
														.makeText(
																WebViewIPaperSelectActivity.this,
																"Registration successfull",
																Toast.LENGTH_LONG);
												toast.show();

												finish();
											}
										});

										break;
									}
								}
							}).start();
						} else if (url
								.matches(MeteredPaywallUtil.meteredPaywallConfigData.checkurl_login)) {

							final String user = getUser(url);
							if (user != null) {
								// The decoded parameters are split at '&' and the second piece is
								// taken as the email, so "id&a@b" yields "a@b".
								final String email = user.split("&")[1];
								new Thread(new Runnable() {
									@Override
									public void run() {

										GlobalPurchaseUserData gpud = GlobalPurchaseUtil
												.getUserData(email);
										// Registration, subscription reload and the UI-thread
										// notification to MainActivity happen only when the
										// looked-up subscriber number is not empty.
										if (CommonUtils.notEmpty(gpud.subscriberNo)) {

											MeteredPaywallUtil.setRegistered(
													MainActivity.instance, true);
											GoogleAnalyticsUtils.onUserSignIn(
													MainActivity.instance, gpud.userName);

											GlobalPurchaseUtil
													.reloadSubscriptions();
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													// vrat rodicovske aktivite 1 do
													// pojezdu
													mainact.notifyAboLoginFinished(true);
												}
											});
											// a sebe-zabij
											finish();
										}
									}
								}).start();
							}
						}
					}

					// The counter is raised after the checks, so each page is judged by the count
					// of the pages before it.
					loadCount++;
					super.onPageFinished(view, url);
				}
			});
		} else
			webview.setWebViewClient(new MyWebViewClient());

		if (action.startsWith("http://")
				&& getIntent().getBooleanExtra(EXTRA_BOOL_DIRECT, false)) {
			webview.loadUrl(action);

			loadCount++;
		}

	}

	private void showNavButtons() {
		// On ImageView, setAlpha(int) takes 0 to 255, so 255 makes the buttons fully opaque.
		btBack.setAlpha(255);
		btForward.setAlpha(255);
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

		/**
		 * nastavení rotace cast II
		 */

		if (MainActivity.PHONE_LAYOUT)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else {
			// se zamkem?
			if (Settings.System.getInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0) != 1) {
				// na tabletu?
				if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			} else {
				// a v takových chvílích povol autorotate
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}

		// The orientation request follows the same rules as in onCreate and is made before
		// super.onResume().
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void pressed_btForward(View view) {
		// Instead of navigating, this button runs the page's own showText function, which the
		// loaded page must define.
		webview.loadUrl("javascript:showText('Geht das?')");
	}

	public void pressed_btBack(View view) {
		// The back step happens only when history exists, but the buttons are shown either way.
		if (webview.canGoBack())
			webview.goBack();
		showNavButtons();
	}

	public void pressed_btCross(View view) {
		finish();
	}

	/**
	 * Keeps every navigation inside this WebView. A finished page whose URL contains "state=ok"
	 * registers the trial period with MainActivity and closes the popup.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			showNavButtons(); // povolej tlačítka
			if (url.indexOf("state=ok") >= 0) {
				// registruj do trial-modu
				mainact.registerForTrialPeriod();
				// zavri sebe
				finish();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	// Javascript interface:
	public class WebAppInterface {
		/**
		 * The context the toasts are shown in; onCreate passes this activity.
		 */
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		/** Show a toast from the web page */
		@JavascriptInterface
		public void showToast(String toast) {
			Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
		}
	}

	public void pressed_letterSizePlus(View view) {
	}

	public void pressed_letterSizeMinus(View view) {
	}

	@Override
	public void run() {

		// For example, with a request of 400x300, window_padding 8, window_inner_padding 4 and
		// popup_closebar_h 40, the padding adds 24 to the width and 64 to the height, giving
		// 424x364. A tablet scales that by 1.1 and truncates to 466x400, and the result is then
		// capped at the display size.
		int w = desiredW;
		int h = desiredH;
		// The guard tests the portrait values even when the landscape pair is used below.
		if (w <= 0 || h <= 0)
			return;

		if (isLandscape()) {
			w = desiredW_land;
			h = desiredH_land;
		}

		Resources res = getResources();
		int extraW = res.getDimensionPixelSize(R.dimen.window_padding) * 2
				+ res.getDimensionPixelSize(R.dimen.window_inner_padding) * 2;
		int extraH = res.getDimensionPixelSize(R.dimen.window_padding)
				* 2
				+
				res.getDimensionPixelSize(R.dimen.window_inner_padding)
						* 2
				+ res.getDimensionPixelSize(R.dimen.popup_closebar_h);

		w += extraW;
		h += extraH;

		// mame-li tablet tak se zvětši
		if (!MainActivity.PHONE_LAYOUT) {
			w = (int) (w * 1.1f);
			h = (int) (h * 1.1f);
		}

		// zjisti skutecny rozmer pouzitelneho prostoru (tedy i s marginem)
		// v aktualni orientaci
		Display mdisp = getWindowManager().getDefaultDisplay();
		int displayableW = Math.min(w, mdisp.getWidth());
		int displayableH = Math.min(h, mdisp.getHeight());
		LogUtils.d("WEBVIEW DESIRED = " + displayableW + "x" + displayableH);

		getWindow().setLayout(displayableW, displayableH);
	}

}
