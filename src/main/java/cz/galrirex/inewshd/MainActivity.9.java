package cz.galrirex.inewshd;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.gms.tasks.Task;

import de.zalrevex.inews.util.AndroidUtils;
import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.GlobalPurchaseUtil;
import de.zalrevex.inews.util.GoogleAnalyticsUtils;
import de.zalrevex.inews.util.Holder;
import de.zalrevex.inews.util.LogUtils;
import inews.model.AppConfig;
import inews.model.NewsSite;
import inews.model.PDFTitle;
import inews.model.PDFTitle.MediaNode;
import inews.model.PDFTitle.MediaType;
import inews.model.PDFTitle.PublicationDate;
import inews.model.PDFTitle.PublicationDate.PDFEdition;
import inews.model.PDFTitle.PublicationDate.PDFEdition.PDFPage.PageBox;
import inews.model.Page;
import inews.model.QueryData;
import java.io.File;
import java.io.FilenameFilter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends Activity implements IDebug, IActionDelegate, Constants {

    public interface ArchiveEditionRemover {
        boolean removeEditionFromArchive(View view);
    }
    public static MainActivity instance = null;
    public static boolean PHONE_LAYOUT = false;
    public static ABuild build;

    public static DataSource dataSource;
    
    boolean isCheckingUpdate = false;

	private static Page displayedPage;

	private boolean displayedPageIsLandscape;

	private ViewFlipper mainSwitcher;

	private ViewFlipper topbarbgSwitcher;

	private ViewGroup tickerPanel;

	private TextView tickerLabel;

	private TextView tickerText;

	private View tickerBG1;

	private ImageView[] weatherViews;

	private LinearLayout weatherContentPanel;

	private boolean tickerShown;

	private boolean tickerInAmination;
	private int _tickerBottomMargin;
	
    public static float pixelDensity;
    /** Photo handed over to the gallery view */
    public static Bitmap galleryArticlePhoto;
    
    // IPaper 4 Vars

    private PDFTitle.PublicationDate publicationDateToDisplay;
    public String ipaper4SelectedEdition;
    /** First edition that is going to be downloaded. */
    public PDFTitle.PublicationDate.PDFEdition firstDownloadedEdition;
    /** Label of the table of contents */
    public static String TOC_LABEL_STR;
    public boolean offlineMode;

    public static DialogInterface.OnClickListener createIPaperCancelDialog1() {
        return (dialog, id) -> {
            dialog.cancel();
        };
    }

    static boolean createIPaperEditionLongPress(View v) {
        // The view tag must hold a PDFEdition. Returning true consumes the long press.
        PDFTitle.PublicationDate.PDFEdition edition = (PDFTitle.PublicationDate.PDFEdition) v.getTag();
        // Only an edition that is still downloading offers to cancel its download
        if (edition.downloading || isEditionDownloading(edition.id)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(instance);
            builder.setMessage(R.string.cancel_edition_download)
                    .setCancelable(true)
                    .setPositiveButton(instance.getString(R.string.yes), createIPaperCancelEditionDownload(edition))
                    .setNegativeButton(instance.getString(R.string.no), createIPaperCancelDialog2());
            AlertDialog alert11 = builder.create();
            alert11.show();
            return true;
        }
        return false;
    }

    static DialogInterface.OnClickListener createSupplementCancelEditionDownload(PDFTitle.PublicationDate.PDFEdition edition) {
        return (dialog, id) -> {
            dialog.dismiss();
            cancelEditionDownload(edition.id);
        };
    }

    static DialogInterface.OnClickListener createSupplementCancelDialog1() {
        return (dialog, id) -> {
            dialog.cancel();
        };
    }

    static DialogInterface.OnClickListener createSupplementCancelDialog2() {
        return (dialog, id) -> {
            dialog.cancel();
        };
    }

    static DialogInterface.OnClickListener createIPaperCancelEditionDownload(PDFTitle.PublicationDate.PDFEdition edition) {
        return (dialog, id) -> {
            dialog.dismiss();
            cancelEditionDownload(edition.id);
        };
    }

    static DialogInterface.OnClickListener createIPaperCancelDialog2() {
        return (dialog, id) -> {
            dialog.cancel();
        };
    }

    static View.OnClickListener createIPaperRemoveFromArchive(ArchiveEditionRemover archiveEditionRemover) {
        return (view) -> {
            // The clicked view's tag holds the View passed to the remover.
            archiveEditionRemover.removeEditionFromArchive((View) view.getTag());
        };
    }

	public static DialogInterface.OnClickListener fillArchiveCancelDialog1() {
		return (dialog, id) -> {
            dialog.cancel();
        };
	}

	public static DialogInterface.OnClickListener fillArchiveCancelEditionDownload(PDFTitle.PublicationDate.PDFEdition edition) {
		return (dialog, id) -> {
            dialog.dismiss();
            cancelEditionDownload(edition.id);
        };
	}

	public static DialogInterface.OnClickListener fillArchiveCancelDialog2() {
        return (dialog, id) -> {
            dialog.cancel();
        };
	}

	public static FilenameFilter displayPDFReaderFileFilter() {
        return (file, name) -> {
            // Accepts only "p." followed by exactly three digits, in any letter case: "P.007"
            // passes, while "p.07" and "p.0007" do not. Locale.US keeps the lowercasing
            // independent of the device locale.
            return name.toLowerCase(Locale.US).matches("p\\.[0-9]{3}");
        };
    }

    static void fillArchiveFadeIn(View viewForFadeIn) {
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(500);
        // Made visible before the animation starts so the fade from 0 can be seen.
        viewForFadeIn.setVisibility(View.VISIBLE);
        viewForFadeIn.startAnimation(alpha);
    }

    public static void initAppFirebaseInstallation(SharedPreferences preferences, Task<String> task) {
        if (task.isSuccessful()) {
            // Stores the outcome under "firebase" so the result of registration is kept.
            preferences.edit().putString("firebase", "registered").apply();
            Log.d("Installations", "Installation ID: " + task.getResult());
        } else {
            preferences.edit().putString("firebase", "failed").apply();
            Log.e("Installations", "Unable to get Installation ID");
        }
    }

    public static void initAppTopicSubscription(SharedPreferences preferences, String topic, Task<Void> task) {
        preferences.edit().putString(topic, "subscribed").apply();
        var msg = topic + " subscribed";
        if (!task.isSuccessful()) {
            msg = "Topic subscription failed";
        }
        Log.d("MainActivity", msg);
    }

    protected static void moveInterstitialStartAnimation(RelativeLayout interstitial_view, TranslateAnimation movingAnim) {
        interstitial_view.startAnimation(movingAnim);
    }

    public static void onCreateTopicSubscribedSecond(Task<Void> task) {
        var msg = "NewsStand subscribed";
        if (!task.isSuccessful()) {
            msg = "Topic subscription failed";
        }
        Log.d("MainActivity", msg);
    }

    public static void onCreateStopRefresh(SwipeRefreshLayout pullToRefresh) {
        pullToRefresh.setRefreshing(false);
    }

    public static void onCreateWaitAndStopRefresh(SwipeRefreshLayout pullToRefresh) {
        CommonUtils.tryToSleep(4000);
        pullToRefresh.setRefreshing(false);
    }

    public static void onCreateLogInstallationId(Task<String> task) {
        if (task.isSuccessful()) {
            LogUtils.i("Firebase Installation ID: " + task.getResult());
        } else {
            LogUtils.i("Firebase Unable to get Installation ID");
        }
    }

    public static void onCreateLogFcmToken(Task<String> tokenTask) {
        if (tokenTask.isSuccessful()) {
            String fcmToken = tokenTask.getResult();
            LogUtils.i("Firebase Token: " + fcmToken);
        }
    }

    public static void onCreateTopicSubscribedFirst(Task<Void> task) {
        var msg = "NewsStand subscribed";
        if (!task.isSuccessful()) {
            msg = "Topic subscription failed";
        }
        Log.d("MainActivity", msg);
    }

    public static View.OnClickListener pressedInfoHtmlItemClick(Dialog dialog, AppConfig.InfoItem info) {
        return (view) -> {
            dialog.dismiss();
            String url;
            // Any value starting with "http", including https, is used as is; anything else is
            // treated as relative to the data source base URL.
            if(info.url.startsWith("http")) {
                url = info.url;
            } else {
                url = dataSource.getBaseURL() + info.url;
            }
            // if android version is lower then 4.4, we open a popup window outside the app
            if (AndroidUtils.getAndroidVersion() < 19) {
                openExternalWebView(url);
            } else {
                openInternalWebViewx(url, info.navigation);
            }
        };
    }

    public static View.OnClickListener pressedInfoHtmlDismiss(Dialog dialog) {
        return (view) -> dialog.dismiss();
    }

    static void setContentPageInitParse() {
        dataSource.initParse(ContextCompat.getColor(instance, R.color.bg_site_bg), false);
    }

    public static DialogInterface.OnClickListener showGlobalPurchaseCancel1() {
        return (dialog, id) -> {
            dialog.cancel();
        };
    }

    public static DialogInterface.OnClickListener showGlobalPurchaseNoop() {
        return (dialog, id) -> {
            // No code here, and no cancelling action
        };
    }

    public static View.OnClickListener showGlobalPurchaseForgotPassword(AppConfig conf) {
        return (view) -> {
            openInternalWebViewx(conf.globalPurchase_ForgotPwdUrl, false);
        };
    }

    public static DialogInterface.OnClickListener showGlobalPurchaseCancel2() {
        return (dialog, id) -> {
            dialog.cancel();
        };
    }

    public static DialogInterface.OnClickListener showGlobalPurchaseClearUsername(Holder dlg) {
        return (dialog, id) -> {
            // The dialog is read from the holder when the button is clicked, not when the listener
            // is created.
            TextView usernameField = (TextView) ((Dialog) dlg.get()).findViewById(R.id.username);
            usernameField.setText("");
            usernameField.requestFocus();
        };
    }

    public static void showNewsstandEditLogA(Task<Void> task) {
        var msg = "NewsStand subscribed";
        if (!task.isSuccessful()) {
            msg = "Topic subscription failed";
        }
        Log.d("MainActivity", msg);
    }

    public static void showNewsstandEditLogB(Task<Void> task) {
        var msg = "NewsStand subscribed";
        if (!task.isSuccessful()) {
            msg = "Topic subscription failed";
        }
        Log.d("MainActivity", msg);
    }

    public static void showGlobalPurchaseLogOut(Task<Void> task) {
        var msg = "NewsStand unsubscribed";
        if (!task.isSuccessful()) {
            msg = "Topic subscription failed";
        }
        Log.d("MainActivity", msg);
    }

    static void showPrivacySettingsGaTracking(boolean[] changed, CompoundButton button, boolean isChecked) {
        GlobalPurchaseUtil.GlobalPurchaseUserData subscriberData = GlobalPurchaseUtil.getSubscriberData();
        // The analytics user is set only when tracking is enabled and a subscriber number exists;
        // otherwise it is reset with an empty name.
        if (isChecked && subscriberData != null && CommonUtils.notEmpty(subscriberData.subscriberNo)) {
            LogUtils.i("user:" + subscriberData.userName);
            GoogleAnalyticsUtils.onUserSignIn(instance, subscriberData.userName);
        } else {
            GoogleAnalyticsUtils.onUserSignIn(instance, "");
        }
        dataSource.gaTrackingEnabled = isChecked;
        dataSource.saveSettings();
        // The one-element array lets the listener report a change back to its caller.
        changed[0] = true;
    }

    static void showPrivacySettingsWeekli(SharedPreferences preferences, boolean[] changed, CompoundButton button,
                                          boolean isChecked) {
        preferences.edit().putBoolean("showWeekli", isChecked).apply();
        changed[0] = true;
    }

    static void showPrivacySettingsAds(SharedPreferences preferences, boolean[] changed, CompoundButton button,
                                       boolean isChecked) {
        preferences.edit().putBoolean("showAds", isChecked).apply();
        changed[0] = true;
    }

	public static View.OnClickListener sharePressedDismiss(Dialog dialog) {
		return (view) -> dialog.dismiss();
	}

    /** Checks for a newer issue whenever a network connection becomes available */
    private void listenNetworkConnectivity() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            connectivityManager.requestNetwork(new NetworkRequest.Builder().build(),
                    new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    LogUtils.i("MainActivity Network reconnect -> onAvailable()");
                    try {
                        // Acts only when the active network is both available and connected,
                        // whichever network triggered the callback.
                        if (connectivityManager.getActiveNetworkInfo() != null
                                && connectivityManager.getActiveNetworkInfo().isAvailable()
                                && connectivityManager.getActiveNetworkInfo().isConnected()) {
                            LogUtils.i("MainActivity Update first edition new ThreadID: "
                                    + Thread.currentThread().getId());
                            LogUtils.i("onResume() Update first edition -> checkNewestIssue() ");
                            // onAvailable runs on a ConnectivityManager thread, so the UI work is
                            // posted to the main looper with a 1500 ms delay.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pressed_showArchive();
                                    // Starts no second update check while isCheckingUpdate is set.
                                    // The check and the newest-edition refresh run off the main
                                    // thread.
                                    if (!isCheckingUpdate) {
                                        new Thread(() -> {
                                            LogUtils.i("Network reconnect Update first edition -> checkNewestIssue() ");
                                            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
                                            checkNewestIssue();
                                            refreshNewestEdition();
                                        }).start();
                                    }
                                    // This second call runs right after the thread is started, not
                                    // after checkNewestIssue returns.
                                    pressed_showArchive();
                                }
                            }, 1500);
                        }
                    } catch (Exception e) {
                        LogUtils.e("MainActivity Network reconnect Fehler: " + e.getMessage());
                    }
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    LogUtils.i("MainActivity Network onLost()");
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    LogUtils.i("MainActivity Network onUnavailable()");
                }
            });
        }
    }

    public static float megabytesAvailable(File file) {
        StatFs stat = new StatFs(file.getPath());
        // Available bytes divided by 1048576 gives MiB. The product is a long, and the float
        // divide keeps the fraction: 4096-byte blocks times 262144 free blocks gives 1024.0.
        return stat.getBlockSizeLong() * stat.getAvailableBlocksLong() / 1048576f;
    }

    public static void notifyDownloadTaskFinished(DownloadCompoundTask downloadTask, DownloadWorker downloadWorker) {
        // instance can be null
        if (instance == null) return;
        try {
            if (downloadTask.tagObj instanceof PDFEdition) {
                PDFEdition edition = (PDFEdition) downloadTask.tagObj;
                edition.downloading = false;
                edition.downloadWorkerLink = null;
                // Reference comparison: the pending first edition is cleared only when this exact
                // object finished.
                if (instance.firstDownloadedEdition == edition)
                    instance.firstDownloadedEdition = null;
            }
            // Runs for every finished task, not only for edition downloads.
            instance.displayPDFDownloadedUI(downloadTask, downloadWorker);
        } catch (Exception t) {
            LogUtils.e(t);
        }
    }

    public static void notifyInsufficientSpace() {
        if (instance != null) {
            Tools.setInfoMessage(R.string.low_space_warning, instance);
        }
    }
    
    /** External web viewer of url*/
    public  static void openExternalWebView(String url, String mediaType) {
    	
    	try {
    		// Returns without opening anything when generateSingleClicks rejects the
    		// "externalWebView" key within 2000 ms.
    		if(!generateSingleClicks("externalWebView", 2000)){
    			return;
    		}
    		if(CommonUtils.notEmpty(mediaType) && mediaType.toLowerCase().startsWith("video") && CommonUtils.notEmpty(AppConfig.videoProcessingUrlKindle)) {
    			// Video links are form-encoded with UTF-8, so spaces become '+', and appended to
    			// the processing prefix. A relative prefix is joined to the configured base URL.
    			url = URLEncoder.encode(url, "UTF-8");
    			DataSource ds = dataSource;
    			String urlPrefix = AppConfig.videoProcessingUrlKindle;
    			if (!urlPrefix.startsWith("http")) {
    				urlPrefix = ds.config.baseURL + urlPrefix;
    			}
    			url = urlPrefix + url;
    		}
    		Uri target = Uri.parse(url);
    		Intent webIntent = new Intent(Intent.ACTION_VIEW, target);
			// A null instance throws a NullPointerException here, which the catch logs.
			instance.startActivity(webIntent);
    	} catch (Exception t) {
    		LogUtils.e(t);
    	}
    }
    
    public static void openExternalWebView(String url) {
    	openExternalWebView(url, null);
    }

    public static void openGalleryView(MediaNode node, Bitmap articlePhoto, String articlePhotoCaption) {
        // Cleared first, so a photo from an earlier call is never shown with this gallery, even on
        // the early return.
        galleryArticlePhoto = null;
        if (instance == null) {
            return;
        }
        try {
            Intent intent = new Intent();
            // A gallery without inner images passes its URL under "gal". Every other case passes a
            // JSON array under "data", one element for a single media.
            if (node.type == MediaType.gallery) {
                if(node.innerImages == null) {
                    intent.putExtra("gal", node.url);
                } else {
                    JSONArray jsonArray = new JSONArray();
                    for (MediaNode galleryImage : node.innerImages) {
                        jsonArray.put(galleryImage.toJson());
                    }
                    intent.putExtra("data", jsonArray.toString());
                }
            } else {
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(node.toJson());
                intent.putExtra("data", jsonArray.toString());
            }
            intent.setClass(instance, ImageViewActivity.class);
            if (articlePhoto != null) {
                // The bitmap goes through this static field; the intent carries only the "af"
                // flag.
                galleryArticlePhoto = articlePhoto;
                intent.putExtra("af", true);
            }
            if (articlePhotoCaption != null) {
                intent.putExtra("afs", articlePhotoCaption);
            }
            instance.startActivity(intent);
        } catch (JSONException t) {
            LogUtils.e(t);
        }
    }

    public static void openInternalPurchaseWebView(String url) {
    	try {
    		// The URL becomes the intent action string; setClass picks the popup activity. Extra
    		// "m" of 20 is sent only outside the phone layout.
    		Intent intent = new Intent(url);
    		intent.setClass(instance, WebViewPopupActivity.class);
    		intent.putExtra("directLoad", true);
    		if(!PHONE_LAYOUT) {
	    		intent.putExtra("m", 20);
	    	}
    		intent.putExtra("PURCHASE", "Check answer");
    		intent.putExtra("EXTERN_PURCHASE", "Check answer");
    		instance.startActivity(intent);
    	} catch (Exception t) {
    		LogUtils.e(t);
    	}
    }

    public static void openInternalWebViewx(String url, boolean navigation) {
    	try {
    		Intent intent = new Intent(url);
    		intent.setClass(instance, WebViewPopupActivity.class);
    		intent.putExtra("directLoad", true);
    		if(!PHONE_LAYOUT) {
	    		intent.putExtra("m", 20);
	    	}
    		if (navigation) {
    			intent.putExtra("navigation", navigation);
    		}
    		instance.startActivity(intent);
    	} catch (Exception t) {
    		LogUtils.e(t);
    	}
    }

    public static void handleOpenMediaQueryChoice(ArrayList<MediaType> types, final QueryData queryData,
                                                  final ArrayList<MediaNode> mediaNodes, DialogInterface dialog, int which) {
        // The choice index is used for both types and mediaNodes, so the two lists must be in the
        // same order.
        MediaType chosenType = types.get(which);
        if (chosenType == MediaType.image || chosenType == MediaType.gallery) {
            handleOpenMedia(queryData.createGallery());
        } else {
            handleOpenMedia(mediaNodes.get(which));
        }
    }

    public static void handleOpenMediaBoxChoice(ArrayList<MediaType> types, final PageBox pageBox, DialogInterface dialog, int which) {
        // hladaj prislusny obsah
        try {
            MediaType chosenType = types.get(which);
            if (chosenType == MediaType.image || chosenType == MediaType.gallery) {
                handleOpenMedia(pageBox.createGallery());
            } else {
                // The loop has no break, so every media of the chosen type is opened, not just the
                // first.
                for (MediaNode media:pageBox.medias) {
                    if (media.type == chosenType) {
                        handleOpenMedia(media);
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

	private void presentContent() {
        NewsSite site = dataSource.getSite();
        View tocBtnView = findViewById(R.id.tocEarButton);
        try {
            AppConfig config = getAppConf();
            TOC_LABEL_STR = config.toc.label;
        } catch (Exception e) {}
        // The TOC button is shown when toc_enable is set, unless a phone layout uses the
        // table-view article list. It is never hidden here.
        if (!PHONE_LAYOUT || !dataSource.config.article_list_smartphone_as_tableview) {
            if (dataSource.config.toc_enable) {
                tocBtnView.setVisibility(View.VISIBLE);
            }
        }
        // An unparsed site switches to offline mode on child 7. Only a stored nonzero PageBG
        // colour is applied, since 0 is both the default and "no colour".
        if (!site.parsed) {
            offlineMode = true;
            switchToPage(7, false, R.anim.fade_in_long, R.anim.fade_out_long);
            SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
            if (prefs.contains("PageBG")) {
                int color = prefs.getInt("PageBG", 0);
                if (color != 0) {
                    findViewById(R.id.offlinepanel).setBackgroundColor(color);
                }
            }
            return;
        }
        offlineMode = false;
        boolean landscape = actScreenWidth() > actScreenHeight();
        fillNavigationBar(landscape ? site.getLandscapeLayout() : site.getPortraitLayout());

        Page page = null;
        if (displayedPage != null) {
            // Keeps the same page by name when the orientation changes; otherwise the first page
            // for the current orientation is shown.
            page = site.getPage(displayedPage.name, landscape, true);
        } else {
            page = site.getFirstPage(landscape);
        }
        updateFolPageInf(page,false);
        displayedPage = page;

        AppConfig config = dataSource.getConfig();
        if (config.epaperViewActive) {
            mainSwitcher.setDisplayedChild(6);
            updateToolbars(6);
            boolean ipaperOpenedByNotification = false;
            // Searches the first PDF title for an edition named ipaper4SelectedEdition. The break
            // below leaves only the unbraced inner loop, so the flag is needed to stop the outer
            // loop.
            for(PublicationDate pd:((PDFTitle) dataSource.getPDFTitles().get(0)).publDates) {
                for(PDFEdition edition:pd.editions)
                    if(edition.name.equals(ipaper4SelectedEdition)) {
                        publicationDateToDisplay = pd;
                        updateUI(6, pd);
                        ipaperOpenedByNotification = true;
                        break;
                    }
                if (ipaperOpenedByNotification) {
                    break;
                }
            }
            if(!ipaperOpenedByNotification) {
                // Fallback when no edition matched: the main title's first publication date, so
                // publDates must not be empty.
                PublicationDate pd = dataSource.getMainPDFTitle().publDates.get(0);
                updateUI(6,pd);
            }
        } else {
            // The fade-in, header reset and weather ticker run only while child 0 is displayed.
            if (mainSwitcher.getDisplayedChild() == 0) {
                AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                alpha.setDuration(1250);
                mainSwitcher.startAnimation(alpha);
                topbarbgSwitcher.setDisplayedChild(0);
                updateEPaperHeader(0);

                displayedPage = page;
                displayedPageIsLandscape = landscape;
                tryPresentWeatherTicker();
            }
            page.fillLayout((LinearLayout)findViewById(R.id.viewpanel), MainActivity.this, MainActivity.this, 0, 0);
            // The downloaded state is refreshed on a separate thread so the UI thread is not
            // blocked.
            new Thread((new Runnable() {
                public void run() {
                    updateDownloadedState();
                }
            })).start();
        }
	}

	private void prepareWeatherUI() {
		weatherContentPanel.removeAllViews();
		// Three day slots of equal weight; a width of 0 lets the weights split the panel.
		weatherViews = new ImageView[3];
		for (int i = 0; i < 3; i++) {
			LinearLayout dayLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.weather_day_neu,
					weatherContentPanel, false);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.33f);
			weatherContentPanel.addView(dayLayout, lp);
			weatherViews[i] = (ImageView) dayLayout.findViewById(R.id.weatherImg);
		}
	}
	
	private void presentTickerContent() {
		try {
			// Returns when the ticker is already visible, so repeated calls do not reset
			// tickerShown or the sizes.
			if (tickerPanel.getVisibility() == View.VISIBLE) {
				return;
			}
			tickerShown = false;
			tickerInAmination = false;
			AppConfig config = dataSource.config;
			Bitmap img = config.ticker.imageClosed;
			int w = img.getWidth();
			int h = img.getHeight();
			Resources res = getResources();
			int PD_h = res.getDimensionPixelSize(R.dimen.bottom_bar_h);
			float earImgH = res.getDimension(R.dimen.ticker_tablet_ear_h) / pixelDensity;
			// h / 2 is integer division, so an odd height rounds down (101 gives 50). With earImgH
			// 25 and h 200, wRatio is 0.25: the ear takes a quarter of the bar height.
			float wRatio = earImgH / (h / 2);
			
			int barW = res.getDimensionPixelSize(R.dimen.ticker_tablet_w);
			// Scales the bar height to keep the closed image's aspect ratio. The multiply runs
			// before the divide so integer truncation happens only once. A zero width throws
			// ArithmeticException, which the catch below logs.
			int barH = h * barW / w;
			int lblW = barW;
			int lblH = Math.round(wRatio * barH);
			// Worked example: w 600, h 200 and barW 300 give barH 100. lblH is then 25, and with
			// PD_h 90 the bottom margin is 90 - (100 - 25) = 15.
			_tickerBottomMargin = PD_h - (barH - lblH);
			Tools.setSize(tickerPanel, ViewGroup.LayoutParams.MATCH_PARENT, barH);
			Tools.setSize(tickerLabel, lblW, lblH);
			Tools.setSize(tickerBG1, barW, barH);
			
			tickerLabel.setText(config.ticker.label);
			tickerLabel.setTextColor(config.ticker.labelFont.color);
			tickerLabel.setTextSize(config.ticker.labelFont.sizePixels);
			tickerPanel.setVisibility(View.VISIBLE);
			tickerText.setTextColor(config.ticker.tickerFont.color);
			tickerText.setTextSize(config.ticker.tickerFont.sizePixels);
			if (config.ticker.imageBG == null) {
				tickerText.setBackgroundColor(config.ticker.bgColor);
			}
		} catch (Exception t) { LogUtils.e(t); }
	}	

}
