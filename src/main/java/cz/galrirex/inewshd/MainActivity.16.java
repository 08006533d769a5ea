package cz.galrirex.inewshd;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.GlobalPurchaseUtil;
import de.zalrevex.inews.util.GoogleAnalyticsUtils;
import de.zalrevex.inews.util.Holder;
import de.zalrevex.inews.util.LogUtils;
import de.zalrevex.inews.util.MeteredPaywallUtil;
import inews.model.AppConfig;
import inews.model.NewsSite;
import inews.model.PDFTitle;
import inews.model.Page;
import inews.model.PageSet;
import inews.model.QueryData;
import inews.model.tickers.TickerEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainActivity extends Activity implements IDebug, IActionDelegate, Constants
{
	public static boolean PHONE_LAYOUT = false;
	public static MainActivity instance;
	public static boolean deviceIsKindle = false;
	public static DataSource dataSource;
	public PDFManager pdfManager;	
	public PDFTitle.PublicationDate.PDFEdition firstDownloadedEdition;
			// ^- means that edition could be displayed after its download
	private static Page displayedPage;
	private static String deviceID = null;
	private boolean activityPaused;
	private boolean activityStopped;
	public String ipaper4SelectedEdition;
	
	public interface NotifyTaskFinished
	{
		void finished();
	}
	
	MainHandler eventHandler;
	static volatile boolean newsStandDownloading = false;
	
	/**
	 * Picks the preferred newsstand edition, saves it and shows the progress indicator. It sleeps
	 * 5 s when global purchase is enabled and updates views through runOnUiThread, so it must run
	 * on a worker thread.
	 */
	void registerNewsstandTask()
	{
		GlobalPurchaseUtil.NewsstandConfig config = GlobalPurchaseUtil.getNewsstandConfig(MainActivity.instance);
    	if (MainActivity.dataSource.getConfig().globalPurchase_enabled)
    	{
        	// Blocks the calling thread for 5000 ms before the purchased editions are read.
        	CommonUtils.tryToSleep(5000);
       		List<String> prefs = GlobalPurchaseUtil.getActivePurchasedEditions(GlobalPurchaseUtil.getActualDate(), GlobalPurchaseUtil.getActualDate());
       		// With no purchased editions for today, only the indicator is hidden and the stored
       		// config is left unchanged.
       		if (prefs.isEmpty() == false) 
    		{
                for (int i = 0; i < prefs.size(); i++)
                {
                	// If the edition already selected for the ipaper view is among the purchases,
                	// the config is kept as is.
                	if (prefs.get(i).equals(ipaper4SelectedEdition))
                	{
                    	runOnUiThread(()-> {
                        	ImageView ivWorkIndicator = findViewById(R.id.initProgressBar);
                        	ivWorkIndicator.setVisibility(View.INVISIBLE);
                    	});
                    	return;
                	}
                }

       		    // The first purchased ID that the data source can resolve wins. If none resolves,
       		    // preferedEditionId keeps its stored value.
       		    for (int i = 0; i < prefs.size(); i++)
       		    {
		            AppConfig.Edition ed = dataSource.getEditionByID(prefs.get(i));
       		        if (ed != null)
       		        {
       		            config.preferedEditionId = prefs.get(i);
       		            break;
       		        }
       		    }
       		} 
    		else
        	{
                runOnUiThread(()-> {
                	ImageView ivWorkIndicator = findViewById(R.id.initProgressBar);
                	ivWorkIndicator.setVisibility(View.INVISIBLE);
                });
            	return;
            }
    	}
        else
        {
        	// Without global purchase, activeAbos2 must hold at least one entry.
        	config.preferedEditionId = dataSource.activeAbos2.get(0);
        }
		// The config is saved and the indicator shown only for an edition that exists and is
		// marked as shown.
		AppConfig.Edition editionByID = dataSource.getEditionByID(config.preferedEditionId);
		if (editionByID != null && editionByID.isShown)
		{
			config.preferedEditionName = editionByID.fullname;
			GlobalPurchaseUtil.setNewsstandConfig(MainActivity.instance, config);
			runOnUiThread(()-> {
				ImageView ivWorkIndicator = findViewById(R.id.initProgressBar);
				ivWorkIndicator.setVisibility(View.VISIBLE);
			});
		}
        else
        {
			findViewById(R.id.initProgressBar).setVisibility(View.INVISIBLE);
        }
	}
	
	public void notifyImageDownloaded(int page, Bitmap image)
	{
		// 1 = current weather image
		if (page == 1 && image != null)
			tryPresentWeatherTicker();
	};
	
	//////////////////////////////////////////////////////////////////////////
	// Data reloading 
	//////////////////////////////////////////////////////////////////////////

	void reloadAllTask(int pageNo, NotifyTaskFinished delegate)
	{
		try
		{
			// Every reload starts from page 0, so the UI is reset there before the pages are
			// rebuilt.
			int activePage = getActivePage();
			if (activePage != 0)
			{
				ensureUI(0);
				updateUI(0);
				slideBackwardToPage(0);
			}

			NewsSite site = MainActivity.dataSource.getSite();
			// Returning here skips both the delegate and the background getPages() below. A caught
			// exception still starts getPages() but never calls the delegate.
			if (MainActivity.displayedPage == null)
				return;

			// index of the page shown after the reload
			int showNo = pageNo;
			if (PHONE_LAYOUT == false)
			{
				// reload landscape details
				Page landscapePage = site.getPage(MainActivity.displayedPage.name, true, true);
				if (landscapePage == null)
				{
					PageSet landscape = site.getLandscapeLayout();
					if (landscape != null && landscape.pages != null)
					{
						List<Page> lpages = landscape.pages;
						int no = 0;
						// An index past the end falls back to page 0. For example, 3 landscape
						// pages with pageNo 5 shows page 0.
						if (lpages.size() > pageNo) 
							no = pageNo;
						landscapePage = lpages.get(no);
						showNo = no;
					}
					else
						return;
				}
				MainActivity.dataSource.clearPageData(landscapePage);
			}

			Page pagePortrait = site.getPage(MainActivity.displayedPage.name, false, true);
			// If the portrait page is also missing, this fallback overwrites showNo, so the
			// portrait index wins over the landscape one.
			if (pagePortrait == null)
			{
				List<Page> pagep = site.getPortraitLayout().pages;
				if (pagep.size() <= pageNo)
					pageNo = 0;
				pagePortrait = pagep.get(pageNo);
				showNo = pageNo;
			}
			MainActivity.dataSource.clearPageData(pagePortrait);

			// Orientation comes from the current screen size. A square screen counts as portrait.
			boolean isLandscape = actScreenWidth() > actScreenHeight();
			fillNavigationBar(isLandscape ? site.getLandscapeLayout() : site.getPortraitLayout());

			// The page to show is taken by showNo from the page set that holds the first page of
			// the current orientation.
			MainActivity.displayedPage = site.getFirstPage(isLandscape).mParent.pages.get(showNo);
			setContentPage(showNo, false);
			clearInvisiblePages();
			fillAndShowPage(MainActivity.displayedPage);

			hideWorkIndicator();

			checkBottomBarSize();

			if (delegate != null)
				delegate.finished();
		}
		catch (Exception ex)
		{
			hideWorkIndicator();
			Log.e("MainActivity::reloadAll", ex.getMessage(), ex);
		}

		(new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				// Page loading after the reload runs at normal priority on its own thread.
				Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
				MainActivity.this.getPages();
			}
		})).start();
	}

	private List<TickerEntry> reloadedTickerData;	
	private void reloadTickerTask()
	{
		MainActivity.dataSource.loadTickerAndWeather(false);

		synchronized (reloadedTickerData)
		{
			reloadedTickerData = dataSource.getTickerData();
		}
	}

	
	////////////////////////////////////////////////////////////////////////////////
	// Preference manipulations
	////////////////////////////////////////////////////////////////////////////////
	
	public void loadPreferences() 
	{
		// Logs every entry of the default-named preferences. Types not listed below are logged
		// with empty text.
		SharedPreferences sharedPreferences = getSharedPreferences("", 0);
		Map<String, ?> prefs =  sharedPreferences.getAll();
		String debug = "";
		for (String key : prefs.keySet()) 
		{
			// Reset for each key so a value never inherits the previous key's text.
			debug = "";
			Object object = prefs.get(key);
			if (object instanceof Boolean)
				debug = key + " : " + ((Boolean)object).booleanValue(); 
			if (object instanceof Float)
				debug = key + " : " + ((Float)object).floatValue(); 
			if (object instanceof Integer)
				debug = key + " : " + ((Integer)object).intValue(); 
			if (object instanceof Long)
				debug = key + " : " + ((Long)object).longValue(); 
			if (object instanceof String)
				debug = key + " : " + ((String)object); 
			if (object instanceof Set)
				debug = key + " : " + ((Set)object); 
			
			LogUtils.i("MainActivity preference " + debug);
		}
	}

	/////////////////////////////////////////////////////////////////////////////////
	// Interstitial Ads
	/////////////////////////////////////////////////////////////////////////////////

	private final ArrayList<RelativeLayout> adSpacesLayouts = new ArrayList<RelativeLayout>();

	public void moveInInterstitialAdSpace(RelativeLayout frontCurtain, ImageView image)
	{
		Log.i("MainActivity", "moveInInterstitialAdSpace() ads");

		// The background thread slides the curtain in from the left at once. After 10 s, unless
		// the activity is paused, it moves the curtain into constrainPopup and slides it in from
		// the right.
		Runnable runnable  =() ->
		{
			try
			{
				runOnUiThread(()-> {
					Animation animSlideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_left);
					frontCurtain.setVisibility(View.VISIBLE);
					image.startAnimation(animSlideInLeft);
				});
			}
			catch (Exception ignore) {}

			// show another ad space after a timeout
			long nextAdShowTimeout = 10000;
			CommonUtils.tryToSleep(nextAdShowTimeout);

			// activityPaused is checked only once, after the full 10 s sleep.
			if (activityPaused)
				return;

			try
			{
				runOnUiThread(()-> {
					RelativeLayout fromParent = (RelativeLayout) frontCurtain.getParent();
					// A view can have only one parent, so it is detached before being added to the
					// popup container.
					fromParent.removeView(frontCurtain);
					((ViewGroup) findViewById(R.id.constrainPopup)).addView(frontCurtain);

					Animation animSlideInRight = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_in_from_right);
					frontCurtain.setVisibility(View.VISIBLE);
					image.startAnimation(animSlideInRight);
				});
			}
			catch (Exception ignore) {}
		};

		(new Thread(runnable)).start();
	}

	/**
	 * Removes every tracked ad layout from the panel. The list itself is not cleared.
	 */
	private void removeInterstitialAdSpacesTask(ConstraintLayout mainViewPanel)
	{
		for (RelativeLayout ad : adSpacesLayouts)
			mainViewPanel.removeView(ad);
	}

	private void setContentPageTask(Page page, boolean forward) 
	{
		try
		{
			// Swaps the page for its variant matching the current orientation before filling it.
			// Failures are only printed, and the UI still returns to page 0 with the indicator
			// hidden.
			page = dataSource.findCorrectOrientation(page, isLandscape());
			fillAndShowPage(page);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		ensureUI(0);
		updateUI(0);
		if (forward)
			slideForwardToPage(0);
		else
			slideBackwardToPage(0);
		hideWorkIndicator();
	}

	private void waitForOrientationTask(Page page, boolean forward)
	{
		try
		{
			// wait until the panel's layout matches the orientation
			while ((mainViewPanel.getWidth() > mainViewPanel.getHeight()) != isLandscape()) CommonUtils.tryToSleep(500);

			runOnUiThread(()-> setContentPageTask(page, forward));
		}
		catch (Throwable e)
		{
			Log.e("MainActivity", e.getMessage(), e);
		}

	}

	private LinearLayout mainViewPanel;
	private ShareManager shareManager;

	/**
	 * Each share handler dismisses the dialog first, then shares with the matching share info,
	 * then sends the analytics hit.
	 */
	void sharePressedFacebook(Dialog dlg, QueryData data, AppConfig appConfig, Activity context, View v) 
	{
		dlg.dismiss();
		shareManager.shareFacebook(data, appConfig.getShareInfo(AppConfig.ShareType.facebook));
		GoogleAnalyticsUtils.sendShareClickHit(context, "facebook", data.getArticleID());
	}

	void sharePressedTwitter(Dialog dlg, QueryData data, AppConfig appConfig, Activity context, View v) 
	{
		dlg.dismiss();
		shareManager.shareContentTwitter(data, appConfig.getShareInfo(AppConfig.ShareType.twitter));
		GoogleAnalyticsUtils.sendShareClickHit(context, "twitter", data.getArticleID());
	}

	void sharePressedEmail(Dialog dlg, QueryData data, AppConfig appConfig, Activity context, View v) 
	{
		dlg.dismiss();
		shareManager.shareEmail(data, appConfig.getShareInfo(AppConfig.ShareType.email));
		GoogleAnalyticsUtils.sendShareClickHit(context, "email", data.getArticleID());
	}

	void sharePressedClipboard(Dialog dlg, QueryData data, AppConfig appConfig, Activity context, View v) 
	{
		dlg.dismiss();
		shareManager.shareClipboard(data, appConfig.getShareInfo(AppConfig.ShareType.copyToPasteboard));
		GoogleAnalyticsUtils.sendShareClickHit(context, "clipboard", data.getArticleID());
	}

	void sharePressedClipboardUrl(Dialog dlg, QueryData data, AppConfig appConfig, Activity context, View v)
	{
		dlg.dismiss();
		shareManager.shareClipboard(data,
				appConfig.getShareInfo(AppConfig.ShareType.copyUrlToPasteboard));
		GoogleAnalyticsUtils.sendShareClickHit(context,"clipboardToPasteBoard", data.getArticleID());
	}

	void sharePressedWhatsApp(Dialog dlg, QueryData data, AppConfig appConfig, Activity context, View v) 
	{
		dlg.dismiss();
		shareManager.shareWhatsApp(data, appConfig.getShareInfo(AppConfig.ShareType.whatsapp));
		GoogleAnalyticsUtils.sendShareClickHit(context, "whatsapp", data.getArticleID());
	}

	void sharePressedGooglePlus(Dialog dlg, QueryData data, AppConfig appConfig, Activity context,View v) 
	{
		dlg.dismiss();
		shareManager.shareWhatsApp(data, appConfig.getShareInfo(AppConfig.ShareType.googleplus));
		GoogleAnalyticsUtils.sendShareClickHit(context, "googleplus", data.getArticleID());
	}

	void sharePressedPrint(Dialog dlg, QueryData data, Activity context, View v) 
	{
		dlg.dismiss();
		// Print uses getAppConf() rather than a passed-in config.
		shareManager.sendToPrint(data, getAppConf());
		GoogleAnalyticsUtils.sendShareClickHit(context, "print", data.getArticleID());
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// GLOBAL PURCHASE UTIL
	////////////////////////////////////////////////////////////////////////////////
	
	void globalPurchaseLogoutTask(GlobalPurchaseUtil.GlobalPurchaseUserData data, DialogInterface d, int i)
	{
		// Purchase data, the handler state (message 1) and the metered paywall are reset before
		// the topic unsubscribe. The IllegalStateException catch keeps a Firebase failure from
		// escaping the logout.
		GlobalPurchaseUtil.resetPurchaseData();

		eventHandler.sendEmptyMessage(1);
		MeteredPaywallUtil.reset(MainActivity.instance);
		
		try {
			FirebaseMessaging.getInstance()
					.unsubscribeFromTopic("newsstand")
					.addOnCompleteListener(task -> {
						String msg = "Firebase : unsubscribed from topic 'newsstand'";
						if (!task.isSuccessful()) {
							msg = "Firebase : unsubscribing failed";
						}
						Log.d("MainActivity", msg);
					});
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
		}
		
	}
	
	void globalPurchaseLoginShownTask(Holder confirmTask, GlobalPurchaseUtil.GlobalPurchaseUserData data, boolean isLogout, AppConfig conf, AlertDialog ad, DialogInterface di)
	{
		// The listener is replaced only when the positive button is labelled "ok". A custom button
		// listener keeps AlertDialog from dismissing on click, so the login dialog stays open
		// behind the confirmation.
		Button b = ((AlertDialog) di).getButton(AlertDialog.BUTTON_POSITIVE);
		if (b.getText().equals(getString(R.string.ok)))
		{
			b.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View view) 
				{
					// The holder carries the confirm listener into the builder. Confirming logs in
					// and dismisses the login dialog, while the neutral button does nothing.
					confirmTask.set(new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface d, int i)
						{
							doLogin(data.userName, data.password);
							ad.dismiss();
						}
					});
					
					AlertDialog.Builder globalPurchaseConfirmLogin =
							new AlertDialog.Builder(MainActivity.this);

					globalPurchaseConfirmLogin
							.setIcon(conf.loginHeaderIcon.getDrawable(MainActivity.this))
							.setTitle(conf.globalPurchaseConfirmLoginTitle.get(MainActivity.this))
							.setMessage(conf.globalPurchaseConfirmLoginText.get(MainActivity.this))
							.setPositiveButton(conf.globalPurchaseConfirmLoginOK.get(MainActivity.this),
									(DialogInterface.OnClickListener)confirmTask.get())
							.setNeutralButton(conf.globalPurchaseConfirmLoginCancel.get(MainActivity.this),
									(dialogCancel, which) -> {
							}
							);

					globalPurchaseConfirmLogin.show();
				}
			});
		}
	}
	
	void globalPurchaseLoginConfirmTask(GlobalPurchaseUtil.GlobalPurchaseUserData data, AlertDialog ad, DialogInterface d, int i)
	{
		doLogin(data.userName, data.password);
		ad.dismiss();
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// NEWSSTAND
	////////////////////////////////////////////////////////////////////////////////
	
	void newsstandAlarmCheckTask(LinearLayout llPreferedEdition, CompoundButton button, boolean state) {
		if(state) 
		{
			try 
			{
				AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
				// From Android 12 (S), exact alarms need user permission, so the system settings
				// screen is opened when it is not granted. Errors are only logged, and the edition
				// row is shown anyway.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms())
					startActivity(new Intent(
							Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
							Uri.parse("package:" + getPackageName())));
			}
			catch (Exception e) 
			{
				LogUtils.e("MainActivity onResume() alarmManager Error: " + e.getMessage());
			}
			llPreferedEdition.setVisibility(View.VISIBLE);
		}
		else
			llPreferedEdition.setVisibility(View.GONE);
	}

	void newsstandEditSaveTask(CheckBox cbEnabled, GlobalPurchaseUtil.NewsstandConfig editionSaved, CheckBox cbMobile, CheckBox cbWifi,
                               CheckBox cbBluetooth, CheckBox cbRoaming, boolean selectedting, DialogInterface di, int i)
	{
		// All flags are saved first. The topic subscription changes only off Kindle and only when
		// the enabled state differs from selectedting.
		boolean newsstandEnabled = cbEnabled.isChecked();
		editionSaved.active = newsstandEnabled;
		editionSaved.mobile = cbMobile.isChecked();
		editionSaved.wifi = cbWifi.isChecked();
		editionSaved.bluetooth = cbBluetooth.isChecked();
		editionSaved.roaming = cbRoaming.isChecked();
		GlobalPurchaseUtil.setNewsstandConfig(MainActivity.this, editionSaved);
		if(!deviceIsKindle && newsstandEnabled != selectedting)
		{
			if(newsstandEnabled)
			{
				FirebaseMessaging.getInstance()
						.subscribeToTopic("newsstand")
						.addOnCompleteListener(task -> {
							String msg = "Firebase : subscribed to topic 'newsstand'";
							if (!task.isSuccessful()) {
								msg = "Firebase : subscribing failed";
							}
							Log.d("MainActivity", msg);
						});
			}
			else
			{
				FirebaseMessaging.getInstance()
						.unsubscribeFromTopic("newsstand")
						.addOnCompleteListener(task -> {
							String msg = "Firebase : unsubscribed from topic 'newsstand'";
							if (!task.isSuccessful()) {
								msg = "Firebase : unsubscribing failed";
							}
							Log.d("MainActivity", msg);
						});
			}
		}
	}
	
	void newsstandEditChooseEditionTask(List names, TextView tvPreferedEdition, GlobalPurchaseUtil.NewsstandConfig editionSaved, List ids, Holder selectDialog, View v)
	{
		// names and ids are parallel lists indexed by the chosen item. An empty list opens no
		// dialog.
		if (names.size() > 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setTitle(R.string.titlePreferedEditionChoose);

			builder.setSingleChoiceItems((CharSequence[]) names.toArray(new String[0]), -1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					tvPreferedEdition.setText((CharSequence) names.get(item));
					String itemID = (String) ids.get(item);
					// preferedEditionId must be non-null. Choosing the current edition again only
					// updates the label and closes the dialog.
					if (!editionSaved.preferedEditionId.equals(itemID)) {
						editionSaved.preferedEditionId = itemID;
						editionSaved.preferedEditionName = (String) names.get(item);
						getSharedPreferences("", 0).edit().putString("selection", itemID).apply();
						// Jumps to the ipaper page (6) only when a publication date is pending.
						if (publicationDateToDisplay != null) {
							ipaper4SelectedEdition = itemID;
							// 6 = ipaper page
							ensureUI(6);
							updateUI(6, publicationDateToDisplay);
							slideForwardToPage(6);
						}
					}
					((Dialog)selectDialog.get()).dismiss();
				}
			});
			selectDialog.set(builder.create());
			((Dialog)selectDialog.get()).show();
		}
	}
	
	void waitForEditionTask(PDFTitle.PublicationDate.PDFEdition e)
	{
		// Waits at most 20 s in 1 s steps and stops early once the edition is downloaded or 3
		// pages are in. The reader opens even if neither happens.
		for (int i=0; i<20 && !pdfManager.isEditionDownloaded(e); ++i)
		{
			CommonUtils.tryToSleep(1000);

			if (e.downloadedPages >= 3)
				break;
		}
		
		// display the edition
		displayPDFReaderForEdition(e, false);
		// Cleared only after the reader was asked to open.
		newsStandDownloading = false;
	}
	
	private PDFTitle.PublicationDate publicationDateToDisplay; 

	public void notifyArchiveEditionAdded()
	{
		fillArchivePage();
	}
	public void notifyArchivedEditionCleared()
	{
		// 4 = archive page
		if (getActivePage() == 4)
			fillArchivePage();
	}

	public void notifyEditionBecomesReadable(PDFTitle.PublicationDate.PDFEdition edition)
	{
		// Only the edition marked as first download is shown automatically.
		if (edition != firstDownloadedEdition)
			return;
		
		// only show if activity is running
		if (activityPaused || activityStopped)
			return;
		
		// only show if reader is in ipaper position
		if (getActivePage() == 6)
		{
			this.displayPDFReaderForEdition(edition, false);
			firstDownloadedEdition = null;
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	// WELCOME DIALOG
	////////////////////////////////////////////////////////////////////////////////

	void welcomeDismissTask(SharedPreferences prefs, boolean[] refresh_needed, AlertDialog welcomeView, View v)
	{
		prefs.edit().putBoolean("welcomePrinted", true).apply();
		if (refresh_needed[0])
		{
			ensureUI(getActivePage());
			updateUI(getActivePage(), publicationDateToDisplay);
		}
		if(welcomeView != null)
			welcomeView.cancel();
	}

	void welcomeAcceptTask(SharedPreferences prefs, boolean[] refresh_needed, AlertDialog welcomeView, View v)
	{
		AppConfig conf = getAppConf();
		// A refresh is needed when any of the three opt-ins was off, because accepting turns all
		// of them on. The tracking flag is stored as the string "true" in data_settings.
		if (prefs.getBoolean("showAds", conf.welcomeAdsLabel.defaultValue) == false ||
			prefs.getBoolean("showWeekli", conf.welcomeWeekliLabel.defaultValue) == false ||
			getSharedPreferences("data_settings", 0).getString("gaTrackingEnabled", String.valueOf(conf.welcomeAnalyticsLabel.defaultValue)).equals("true") == false)
		{
			refresh_needed[0] = true;
		}

		prefs.edit().putBoolean("welcomePrinted", true).apply();
		prefs.edit().putBoolean("showWeekli", true).apply();
		prefs.edit().putBoolean("showAds", true).apply();

		GlobalPurchaseUtil.GlobalPurchaseUserData userData = GlobalPurchaseUtil.getSubscriberData();
		if (userData != null && CommonUtils.notEmpty(userData.userName))
		{
			LogUtils.i("user:" + userData.userName);
			GoogleAnalyticsUtils.onUserSignIn(MainActivity.instance, userData.userName);
		}
		else
			GoogleAnalyticsUtils.onUserSignIn(MainActivity.instance, "");

		MainActivity.dataSource.gaTrackingEnabled = true;
		MainActivity.dataSource.saveSettings();
		
		if (refresh_needed[0])
		{
			ensureUI(getActivePage());
			updateUI(getActivePage(), publicationDateToDisplay);
		}

		if(welcomeView != null)
			welcomeView.cancel();
	}

	void pushedArticleFirstTask(String articleID, String section)
	{
		// A null articleID does nothing.
		if (articleID != null)
		{
			try
			{
				int activePage = getActivePage();
				if (activePage != 0)
				{
					ensureUI(0);
					updateUI(0);
					slideBackwardToPage(0);
					hideWorkIndicator();
				}
				setContentPage(0, false);
			}
			catch (NullPointerException ex)
			{
				ex.printStackTrace();
			}

			showPushedArticle(articleID, section);
		}
	}

	void pushedArticleWaitTask(String articleID, String section)
	{
		// Polls for the data source and its config: 10 checks 1 s apart, about 10 s in all. After
		// that it gives up silently.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		LogUtils.i("MainActivity showPushedArticle new ThreadID: " + Thread.currentThread().getId());
		int count = 0;
		do
		{
			if (dataSource != null && dataSource.config != null)
			{
				runOnUiThread(()-> pushedArticleFirstTask(articleID, section));
				break;
			}
			CommonUtils.tryToSleep(1000);
		} while (++count <= 9);
	}

	public void notifyAboLoginFinished(boolean loginOK) 
	{
		// A failed login does nothing here.
		if (loginOK)
		{
			final Toast toast = Toast.makeText(MainActivity.this, R.string.msg_sign_on_success, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

			MainActivity.this.runWorkerThread(new BgRunnable("check.jsp") {

				@Override
				public void doWork() throws Throwable {

					// Purchases are re-read before the abonent check, and message 1 is sent in
					// every case once the work is done.
					MainActivity.dataSource.initPurchases(MainActivity.this, deviceID);

					if (MainActivity.dataSource.isAbonent())
					{
						MainActivity.this.registerNewsstandAutomatically();
					}

					eventHandler.sendEmptyMessage(1);
				}
			}, 0);
		}
	}
	
}
