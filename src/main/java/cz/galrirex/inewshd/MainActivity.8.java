package cz.galrirex.inewshd;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

import de.zalrevex.inews.util.AndroidUtils;
import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.GlobalPurchaseUtil;
import de.zalrevex.inews.util.GoogleAnalyticsUtils;
import de.zalrevex.inews.util.LogUtils;
import de.zalrevex.inews.util.NetUtil;
import de.zalrevex.inews.util.Supplement;
import de.zalrevex.inews.util.SupplementUtil;

import inews.IBuildInfo;
import inews.model.AppConfig;
import inews.model.PDFTitle;
import inews.model.Page;
import java.io.File;
import java.util.ArrayList;

public class MainActivity extends Activity implements IDebug, IActionDelegate, Constants {

    public static DataSource dataSource;
    public static ABuild build;
    public static IBuildInfo buildInfo; // subsystem for reading app info

    public static boolean PHONE_LAYOUT;
    public static boolean XLARGE_SCR;
    public static float screenSizeInInch = 10;
    private static String deviceID;
    public static MainActivity instance;
    public static int CACHE_LIMIT; // may be changed with disk space available
    public static float pixelDensity;
    public static int displayShorterSide;
    public static int displayLongerSide;
    private static String CACHE_DIR_noSlash;
    public static boolean show_readmark_on_bottom;
    public static int ipaper_readResId;
    public static int ipaper_buyResId;
    public static int ipaper_downloadResId;
    public static int ipaper_read2ResId;
    private static boolean messagesShown = false;

    static boolean isFetchingNewsstandContent = false;
    public Helper helper;
    MainHandler eventHandler;
    public PDFManager pdfManager;
    private static Page displayedPage;


    public enum ABuild {
        BNN, HST, STS, BOY, IEC, CNG, BING, DMWN, DMOZ, NSTA, HEXC, HOLT, CNWS, ELAD, TMST, WNWS,MBZ, MBZRS, MBZWZ
        , RNZ, RNZLIVE, TTT , CUX, DUMMY
    }

    private ShareManager shareManager;

    public DisplayMetrics displayMetrics;

    public interface ArchiveEditionRemover {
        public boolean removeEditionFromArchive(View btn);
    }

    /**
     * Sets up metrics, config, purchases, sharing, pages, supplements, caches, push and cleanup in
     * that order. Errors in this block are logged and never rethrown, and the user message step
     * after it runs even when this block fails.
     */
    final void initApp(boolean force) {
        boolean is_pages_portrait;
        try {
            initMetrics();
            LogUtils.e("Freespace MB = " + Tools.getExternalStorageFreeSpaceMB() );
            try {
                LogUtils.i("MainActivity listenNetworkConnectivity()");
                listenNetworkConnectivity();
            } catch (Exception e){
                LogUtils.e("listenNetworkConnectivity Fehler: "+ e.getMessage());
            }
            // Full init runs only on the first call, before a config is loaded, or when forced.
            // Later calls reuse the parsed config.
            if (dataSource.getConfig() == null || force) {
                dataSource.init(this);
                //check flag in url
                boolean isUnderConstruction =  NetUtil.getUrlData(dataSource.constructionUrl).length > 0;
                if(isUnderConstruction){
                    openInternalWebViewx(dataSource.constructionUrl, false);
                }
                LogUtils.i("dataSource init finished.");
                // The first activity to initialize keeps the static instance, and a later one
                // never replaces it.
                if (instance == null)
                    instance = this;
                dataSource.initParse(ContextCompat.getColor(this, R.color.bg_site_bg), force);
            }
            // Location of default edition is saved on each (re)initialization.
            // However, it is saved indeed, only when default edition is empty.

                SharedPreferences prefs = getSharedPreferences("Newsstand.cfg", 0);
                String savedPreferedEdition = prefs.getString("prefered_edition_id", "");
                // The default edition is written only when none is stored yet. The break keeps the
                // first shown edition, and no pick is made when none is shown.
                if (savedPreferedEdition.length() == 0) {
                   try {
                    ArrayList<AppConfig.Edition> editions = dataSource.getConfig().editions;
                    for (int j = 0; j < editions.size(); j++) {
                        AppConfig.Edition e = editions.get(j);
                        if (e.isShown) {
                            prefs.edit().putString("prefered_edition_id", editions.get(j).name).apply();
                            prefs.edit().putString("prefered_edition_name", editions.get(j).fullname).apply();
                            LogUtils.i(("Placed default issue: " + editions.get(j).fullname));

                            // Save the name to the place where the issue selection is saved

                            SharedPreferences prefs2 = getSharedPreferences("", 0);
                            prefs2.edit().putString("selection", editions.get(j).name).apply();
                            break;
                        }
                    }
                                   }catch(Exception e){
                   Log.d("MainActivity", "getSharedPreferences() Newsstand.cfg Fehler: "+e.getMessage());
                                   }
            }
            if(dataSource.isSiteParsed()){
                // A colour of 0 is not stored, so a previously saved first page background stays.
                if(dataSource.getSite().bgColorFirstPage != 0){
                    getPreferences(MODE_PRIVATE).edit().putInt("PageBG", dataSource.getSite().bgColorFirstPage).apply();
                }
            }
            if (dataSource.getConfig() != null) {
                AppConfig cfg = dataSource.getConfig();
                // Bottom read marks need both the epaper view in the config and the resource flag
                // set to 1.
                show_readmark_on_bottom = cfg.epaperViewActive && getResources().getInteger(R.integer.show_readmark_on_bottom) == 1;
                if (show_readmark_on_bottom) {
                    ipaper_readResId = R.drawable.ipaper_read_bottom;
                    ipaper_read2ResId = R.drawable.ipaper_read2_bottom;
                    ipaper_downloadResId = R.drawable.ipaper_download_bottom;
                    ipaper_buyResId = R.drawable.ipaper_buy_bottom;
                } else {
                    ipaper_readResId = R.drawable.ipaper_read;
                    ipaper_read2ResId = R.drawable.ipaper_read2;
                    ipaper_downloadResId = R.drawable.ipaper_download;
                    ipaper_buyResId = R.drawable.ipaper_buy;
                }
                cfg.ensureMediaIcons();
                cfg.ensureBarIcons(DataSource.RELOAD_UI);
                float scdiff;
                if (PHONE_LAYOUT || cfg.screen_size_reference_tablet <= 0) { // no correction
                    scdiff = 1;
                } else {
                    // Size correction for tablets only. With a reference of 10 and a measured 8
                    // the ratio is 1.25, log10 gives 0.097, times 1.1 is 0.107, so the factor is
                    // 1.107, and times 1.25 again it is about 1.38. Equal sizes give exactly 1,
                    // and a screen larger than the reference gives a factor below 1.
                    scdiff = (float) (1 + Math.log10(cfg.screen_size_reference_tablet / screenSizeInInch) * 1.1);
                    scdiff = scdiff * cfg.screen_size_reference_tablet / screenSizeInInch;
                }
                AppConfig.displayFontSizeCorrection = scdiff;
                AppConfig.editonStringType = buildInfo.getInt("9");

                if (dataSource.getConfig().globalPurchase_enabled){
                    try {
                        GlobalPurchaseUtil.initSubscriptions(cfg);
                        GlobalPurchaseUtil.reloadSubscriptionsSync(eventHandler, 1);
                        if (GlobalPurchaseUtil.hasSubscriberData()) {
                            GlobalPurchaseUtil.GlobalPurchaseUserData data = GlobalPurchaseUtil.getSubscriberData();
                            // A login dialog is posted to the UI thread only when a wrong name
                            // message is configured and the stored user name fails the account
                            // pattern.
                            if (cfg.accountWrongNameMessage.length() > 0 && !data.userName.matches(cfg.accountCheckPattern)) {
                                runOnUI(new Runnable() {
                                    @Override
                                    public void run() {
                                        showGlobalPurchaseLogin(instance, false);
                                    }
                                });
                            }
                        }
                    }catch (NullPointerException nullPointerException){
                        nullPointerException.printStackTrace();
                    }
                } else {
                    dataSource.initPurchases(this, deviceID);
                }
            } else {
                dataSource.initPurchases(this, deviceID);
            }

            shareManager = new ShareManager(this);
            shareManager.initialize(null, null, null);

            LogUtils.i("dataSource.isSiteParsed()=" + dataSource.isSiteParsed());
            if (dataSource.isSiteParsed()) {
                is_pages_portrait = actScreenWidth() > actScreenHeight();
                Page p = dataSource.getSite().getFirstPage(is_pages_portrait);
                // On reinit the page shown before is looked up again by name, so the user stays on
                // it and does not fall back to the first page.
                if(displayedPage != null){
                    p = dataSource.getSite().getPage(displayedPage.name, is_pages_portrait, true);
                }

                dataSource.fetchDataForPage(p);
                LogUtils.i("start getting iPaper-data");
               try {
                    final java.util.Calendar now = java.util.Calendar.getInstance();
                    final int year = now.get(java.util.Calendar.YEAR);
                    final int mon = now.get(java.util.Calendar.MONTH);
                    final int day = now.get(java.util.Calendar.DAY_OF_MONTH);
                    dataSource.parsePDFRoot(false, year, mon, day);
                    if (dataSource.getConfig().epaperSupplementActive) {
                        boolean supplementsIsPublication = dataSource.getConfig().epaperSupplementType.equals("channelObjects");
                        if (supplementsIsPublication) {
                            for (Supplement supplement: SupplementUtil.getSupplements(this)) {
                                long now1 = java.util.Calendar.getInstance().getTimeInMillis();
                                // Both bounds are inclusive, so a supplement whose dateTo equals
                                // now still counts as valid.
                                boolean valid = supplement.dateFrom <= now1 && supplement.dateTo >= now1;
                                if (valid) {
                                    // only supplements outside their date range are added as editions
                                    continue;
                                }

                                String supplementPdfUrl = "";
                                String supplementPreviewUrl = "";

                                try {
                                    // A URL containing "http" anywhere is used as it is, and any
                                    // other is prefixed with baseURL. If either field is null the
                                    // NPE is caught and that URL keeps its prior value, the empty
                                    // string.
                                    supplementPdfUrl = supplement.contentUrl.contains("http") ? supplement.contentUrl : getAppConf().baseURL + supplement.contentUrl;
                                    supplementPreviewUrl = supplement.previewUrl.contains("http") ? supplement.previewUrl : getAppConf().baseURL + supplement.previewUrl;
                                } catch(NullPointerException e) {
                                    e.printStackTrace();
                                }

                                PDFTitle supplementTitle = new PDFTitle();
                                supplementTitle.id = "BEILAGEN";
                                supplementTitle.name = "Beilagen";
                                supplementTitle.title = "BEILAGEN";
                                supplementTitle.href = supplementPdfUrl;

                                PDFTitle.PublicationDate publicationDate = supplementTitle.new PublicationDate();
                                publicationDate.id = "BEILAGEN";
                                publicationDate.date = supplement.publishingDate;
                                publicationDate.href = supplementPdfUrl;

                                PDFTitle.PublicationDate.PDFEdition pdfEdition = publicationDate.new PDFEdition();
                                pdfEdition.previewSmall = supplementPreviewUrl;
                                pdfEdition.name = supplement.name;
                                pdfEdition.href = supplementPdfUrl;
                                pdfEdition.id = supplement.uuid;

                                // Copies are needed because the lambda may only capture
                                // effectively final locals, and supplementPdfUrl is reassigned
                                // inside the try above.
                                final  String finalSupplementPdfUrl = supplementPdfUrl;
                                final PDFTitle.PublicationDate.PDFEdition finalPdfEdition = pdfEdition;
                                // Three tries in all. An offline check uses a try just like a
                                // failed upsert or push, with no pause between tries, so on a
                                // device without network the thread gives up almost at once. Each
                                // supplement gets its own thread.
                                Thread addSupplementTh = new Thread(() -> {
                                    int tries = 3;

                                    while (tries > 0) {
                                        try {
                                            if(!dataSource.isNetWorkAvailable()) {
                                                tries--;
                                                continue;
                                            }

                                            dataSource.upsertEmptySupplement(finalSupplementPdfUrl, finalPdfEdition);
                                            dataSource.pushDownloadedPDFEdition(finalPdfEdition, this.pdfManager);
                                            break;
                                        } catch (Exception e) {
                                            tries--;
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                addSupplementTh.start();
                            }
                        }

                        // Calendar.MONTH is zero based, hence the +1, and month and day are zero
                        // padded, so month index 2 and day 5 give "YYYY-03-05". parsePDFRoot above
                        // receives the raw zero based month instead.
                        String supplementsToken = year + "-"
                                + ((now.get(java.util.Calendar.MONTH) + 1) < 10 ? "0" + (now.get(java.util.Calendar.MONTH) + 1) : (now.get(java.util.Calendar.MONTH) + 1))
                                + "-"
                                + (now.get(java.util.Calendar.DAY_OF_MONTH) < 10 ? "0" + now.get(java.util.Calendar.DAY_OF_MONTH) : now.get(java.util.Calendar.DAY_OF_MONTH));
                        new SupplementUtil().parseSupplementXml(
                                MainActivity.instance,
                                dataSource.getConfig().epaperSupplementUrl,
                                supplementsIsPublication,
                                supplementsToken
                        );
                    }


                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
            }
            if (Tools.isSDCardWritable()) {
                try {
                    long mbytesfree = Tools.getExternalStorageFreeSpaceMB();
                    LogUtils.i("getExternalStorageFreeSpaceMB = " + mbytesfree);
                    // Limits are in bytes and the thresholds are strict, so exactly 4000 MB free
                    // gives 20 MiB rather than 30, and 3000 MB free gives 20 MiB.
                    if (mbytesfree > 4000) CACHE_LIMIT = 30 * 1024 * 1024;
                    else if (mbytesfree > 2000) CACHE_LIMIT = 20 * 1024 * 1024;
                    else if (mbytesfree > 500) CACHE_LIMIT = 12 * 1024 * 1024;
                    else if (mbytesfree > 250) CACHE_LIMIT = 8 * 1024 * 1024;
                    else CACHE_LIMIT = 5 * 1024 * 1024;
                    LogUtils.i("seting CACHE_LIMIT = " + CACHE_LIMIT + " bytes");
                } catch (Exception ex) {
                    LogUtils.e(ex);
                }

                // clear cache
                Thread cacheThread = new Thread() {
                    public void run() {
                        // Do not allow to use more than CACHE_LIMIT bytes
                        helper.applyCacheSize(new File(CACHE_DIR_noSlash), CACHE_LIMIT);
                        // Do not allow to use more than CACHE_LIMIT bytes
                        helper.applyCacheSize(new File(pdfManager.getPreviewCacheDir()), CACHE_LIMIT);
                    }
                };
                // As a daemon at priority 3, below the normal 5, the trim never keeps the process
                // alive and yields to UI work.
                cacheThread.setDaemon(true);
                cacheThread.setPriority(3);
                cacheThread.start();
            }

            // Start counter kept in the activity's private preferences. A failed write is ignored.
            int appStarts = getPreferences(MODE_PRIVATE).getInt("appStarts", 0);
            appStarts++;
            try {
                getPreferences(MODE_PRIVATE).edit().putInt("appStarts", appStarts).apply();
            } catch(Exception e) {

            }
            // Initialize Google Firebase Push system
            if(!isFetchingNewsstandContent && dataSource.getConfig().pushServerEnabled) {
                try {
                    SharedPreferences settings = getSharedPreferences("", 0);
                    FirebaseInstallations.getInstance().getId()
                            .addOnCompleteListener(task -> {
                                if (!task.isSuccessful()) {
                                    return;
                                }
                                String token = task.getResult();
                                // The stored token defaults to the new token, so a first run with
                                // nothing stored is not flagged as changed. Only a different
                                // stored token marks it updated and unregistered before the new
                                // token is saved.
                                if (!settings.getString(PUSH_TOKEN, token).equals(token)) {
                                    settings.edit().putBoolean(PUSH_TOKEN_UPDATED, true).commit();
                                    settings.edit().putBoolean(PUSH_SERVER_REGISTERED, false).commit();
                                }
                                settings.edit().putString(PUSH_TOKEN, token).commit();
                            });

                    // If "all" should be subscribed
                    if(dataSource.getConfig().pushRegisterAll.equals("all")) {
                        for (String category : dataSource.getConfig().pushCategories) {
                            // Only categories with no stored value are subscribed. The listener
                            // writes "subscribed" and resets to empty on failure, so a failed
                            // topic is tried again on the next init.
                            if(settings.getString(category, "").equals(""))
                                FirebaseMessaging.getInstance().subscribeToTopic(category)
                                    .addOnCompleteListener(task -> {
                                        String msg = "Subscribe to all: " + category;
                                        settings.edit().putString(category, "subscribed").apply();
                                        if (!task.isSuccessful()) {
                                            msg = "Subscribe to all failed: " + category;
                                            settings.edit().putString(category, "").apply();
                                        }
                                        Log.d("FirebaseMessaging", msg);
                                    });
                        }
                    }

                } catch (IllegalStateException e) {
                    Log.d("MainActivity", "No Firebase initialization");
                }
            }

            // PDF Ausgaben von alten Tagen entfernen
            // delete editions (and free space where possible) from pdf tree
            int diff_days = 1 * (pdfManager.getArchiveLife() + 1);
            if (LogUtils.isVerbose()) {
                LogUtils.v("---clearOldPartiallyDownloadedEditions---");
                this.pdfManager.clearOldPartiallyDownloadedEditions(Math.max(diff_days, 1));

                LogUtils.v("---cleanPDFTreeFromOldData---");
                dataSource.cleanPDFTreeFromOldData(System.currentTimeMillis() - (Tools.daysToMs(Math.max(diff_days, 1))));
            } else {
                // remove partially downloaded editions, keeping at least 7 days
                this.pdfManager.clearOldPartiallyDownloadedEditions(Math.max(diff_days, 7));
                // remove old editions from pdf tree, keeping at least 90 days
                dataSource.cleanPDFTreeFromOldData(System.currentTimeMillis() - (Tools.daysToMs(Math.max(diff_days, 90))));
            }
            try {
                // An archive life of 0 or less turns off pruning of downloaded editions.
                if (pdfManager.getArchiveLife() > 0) {
                    ArrayList<PDFTitle.PublicationDate.PDFEdition> downloadedPdfEditions = dataSource.getDownloadedPDFEditions(-1);
                    // Editions whose download time is before this border are removed. With archive
                    // life 30, anything downloaded more than 30 days ago goes.
                    long keepBorder = System.currentTimeMillis() - Tools.daysToMs(pdfManager.getArchiveLife());
                    ArrayList<PDFTitle.PublicationDate.PDFEdition> editionsToRemove = new ArrayList<>();

                    //remove editions older then archive life border
                    for (PDFTitle.PublicationDate.PDFEdition edition : downloadedPdfEditions) {
                        if (edition.pDownloadDate < keepBorder) {
                            File editionDir = new File(this.pdfManager.getEditionDir(edition));
                            if (editionDir.exists()) {
                                LogUtils.i("Cleaning downloaded edition: " + edition.name + "/" + edition.getOwner().name);
                                this.pdfManager.deleteEditionImagesForArchivedEdition(edition);
                                this.pdfManager.deleteEditionData(edition);
                            }
                            // The edition is listed for removal even when its directory is gone,
                            // so its entries in the downloaded list and the PDF tree are still
                            // dropped.
                            editionsToRemove.add(edition);
                        }
                    }
                    if(editionsToRemove.size() > 0){
                        LogUtils.i("Cleaning " + editionsToRemove.size() + " editions from PDFTREE and PDFINF");
                        dataSource.removeEditionsFromDownloaded(editionsToRemove);
                        dataSource.removeEditionsFromPDFTree(editionsToRemove);
                    }

                    // Publication date directories are deleted only after the list entries are
                    // removed. Several editions of one date lead to the same directory being
                    // deleted more than once.
                    for(PDFTitle.PublicationDate.PDFEdition pdfEdition: editionsToRemove){
                        final PDFTitle.PublicationDate date = pdfEdition.getOwner();
                        String dateDir =  this.pdfManager.getPublicationDateDir(date);
                        Tools.deleteFiles_linuxCmd(dateDir);
                        LogUtils.v("[....... rm -r " + dateDir +  "]" );
                    }
                }
            }catch (Exception e){
                LogUtils.e(e);
            }
            // The network cache is cleared only while connected, so offline starts keep it.
            boolean wifiConnected = AndroidUtils.isNetworkConnected(this);
            if(wifiConnected){
                dataSource.clearNetCache(false);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }

        // if any messages for user, show them after a pause
        try {
            // The popup is posted to the main looper with a 3 second delay. If config is null the
            // exception is only logged.
            if (dataSource.getConfig().userMessages.size() > 0 && !messagesShown) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showUserMessagePopup();
                    }
                }, 3000);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * Measures the display. Shorter and longer side are kept apart from orientation, so they hold
     * the same values in portrait and landscape.
     */
    private void initMetrics() {
        displayMetrics = getResources().getDisplayMetrics();
        screenSizeInInch = (float) Math.sqrt(
                Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2)
                        + Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2));
        // The diagonal is raised by one inch before any later use. A 1200x1920 display at 240 dpi
        // is 5 by 8 inches, 9.43 diagonal, stored as 10.43, and the tablet font correction divides
        // by this larger value.
        screenSizeInInch++;
        pixelDensity = displayMetrics.density;
        displayShorterSide = displayMetrics.widthPixels;
        displayLongerSide = displayMetrics.heightPixels;
        if(displayShorterSide > displayLongerSide){
            displayShorterSide = displayMetrics.heightPixels;
            displayLongerSide = displayMetrics.widthPixels;
        }
        try{
            buildInfo.initialize(displayMetrics, this, PHONE_LAYOUT, XLARGE_SCR);
        }catch (Exception ex){
            LogUtils.e("Should not happen: " + ex);
        }

    }
    public static boolean isBuild(ABuild build){
        return MainActivity.build.equals(build);
    }

    /**
     * Returns the first downloaded edition with the same publication date and name, or null when
     * none matches.
     */
    private PDFTitle.PublicationDate.PDFEdition isEditionDownloaded(final PDFTitle.PublicationDate date, final String edName) {
        for (PDFTitle.PublicationDate.PDFEdition ed : dataSource.getDownloadedPDFEditions(-1)) {
            if (ed.getOwner().date.equals(date.date) && ed.name.equals(edName)) {
                return ed;
            }
        }
        return null;

    }

    /**
     * Checks active downloads and then the queue, each under its own list lock. Needs instance to
     * be set.
     */
    public static boolean isEditionDownloading(String editionId){
        synchronized (instance.downloadTasks){
            for(DownloadWorker next: instance.downloadTasks){
                if(next.editionID.equals(editionId)){
                    return true;
                }
            }
        }
        synchronized (instance.downloadTasksQueue){
            for(DownloadWorker next : instance.downloadTasksQueue){
                if(next.editionID.equals(editionId)){
                    return true;
                }
            }
        }
        return false;
    }
    public static boolean isGATrackingActive(){
        // A null data source or null setting counts as tracking off, which avoids unboxing null.
        if(dataSource == null || dataSource.gaTrackingEnabled == null) return false;
        return dataSource.gaTrackingEnabled;
    }

    static void openAdSpaceLink(String url, View btn){
        openExternalWebView(url, "text/html");
    }

    static void openInterstitialAdLink(String url, View btn){
        openExternalWebView(url, "text/html");
    }

    /**
     * An empty price leaves the button's current label in place. The same holds for the week and
     * month labels.
     */
    static void setDaySkuLabel(Button mView, String price){
        Log.d("MainActivity", "Received google sku day result: " +price);
        if(price.length() > 0){
            mView.setText(price);
        }
    }
    static void setWeekSkuLabel(Button mView, String price){
        Log.d("MainActivity", "Received google sku week result: " +price);
        if(price.length() > 0) {
            mView.setText(price);
        }
    }

    static void setMonthSkuLabel(Button mView, String price){
        Log.d("MainActivity", "Received google sku month result: " +price);
        if(price.length() > 0){
            mView.setText(price);
        }
    }

    static void dismissDialogOnClick(Dialog mView, View view){
        mView.dismiss();
    }

    static void cancelOnDialog(DialogInterface mView, int which){
        mView.cancel();
    }

    static void showLayout(LinearLayout mView){
        mView.setVisibility(LinearLayout.VISIBLE);
    };

    static void hideLayout(LinearLayout mView){
        mView.setVisibility(LinearLayout.GONE);
    };

    static void showKindleSettings(LinearLayout mView){
        TextView header = (TextView)mView.findViewById(R.id.lb_settings_newsstand);
        header.setText(R.string.settings_newsstand_kindle);
        mView.setVisibility(LinearLayout.VISIBLE);
    };

    static void hideLayoutLater(LinearLayout mView){
        mView.setVisibility(LinearLayout.GONE);
    };

    /**
     * The user name goes to analytics only when tracking is switched on and the subscriber number
     * is not empty, otherwise an empty id is sent. The choice is then saved.
     */
    static void onGaTrackingToggled(CompoundButton mView, boolean isChecked){
        GlobalPurchaseUtil.initSubscriptions(dataSource.config);
        GlobalPurchaseUtil.GlobalPurchaseUserData subscriberData = GlobalPurchaseUtil.getSubscriberData();
        if(isChecked && subscriberData != null && CommonUtils.notEmpty(subscriberData.subscriberNo)){
            LogUtils.i("user:" + subscriberData.userName);
           GoogleAnalyticsUtils.onUserSignIn(instance, subscriberData.userName);
        } else {
            GoogleAnalyticsUtils.onUserSignIn(instance, "");
        }
        dataSource.gaTrackingEnabled = isChecked;
        dataSource.saveSettings();
    }

    static void dismissOnClick(DialogInterface mView, int which){
        mView.dismiss();
    }

    static void hideProgressBar(ProgressBar mView){
        mView.setVisibility(View.INVISIBLE);
    };

    static void cancelEditionDownloadOnConfirm(final PDFTitle.PublicationDate.PDFEdition mView,DialogInterface dialog, int which){
        dialog.dismiss();
        MainActivity.cancelEditionDownload(mView.id);
    }

    static void cancelDialogOnClick(DialogInterface mView, int which){
        mView.cancel();
    }

    /**
     * The clicked view's tag holds the view handed to the remover.
     */
    static void removeArchiveEdition(ArchiveEditionRemover mView, View view){
        mView.removeEditionFromArchive((View)view.getTag());
    }

    static void cancelEditionDownloadFromEditions(final PDFTitle.PublicationDate.PDFEdition mView, DialogInterface dialog, int which){
        dialog.dismiss();
        MainActivity.cancelEditionDownload(mView.id);
    }
}
