/*
 * Runs app startup for MainActivity on a background thread. It sends MSG_FINISH_INIT and
 * MSG_SHOW_TICWEA to the activity's eventHandler and posts the welcome privacy dialog and the
 * splash ad to the UI thread. If no config is loaded, it shows the no-content screen and stops.
 * Otherwise it moves title PDF directories, loads ticker and weather, may add ad spaces, checks
 * for the newest issue and fetches pages. It then clears the newsstand-fetching flag and shows a
 * pushed article. The splash image view is stored on the activity, and a click on it hides it
 * through hideSplash.
 */
package cz.galrirex.inewshd;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.LogUtils;

import inews.model.AppConfig;

import java.io.File;

class StartupThread extends Thread {
    /**
     * The activity whose fields and methods every step reads and writes. It is set once in the
     * constructor.
     */
    final MainActivity activity;

    StartupThread(MainActivity activity) {
        this.activity = activity;
    }

    static void hideSplash(View view) {
        // The splash is removed from the layout and no longer covers the content.
        view.setVisibility(View.GONE);
    }

    void showWelcomePrivacySettings() {
        this.activity.showPrivacySettings(true);
    }

    /**
     * Picks the image URL by layout: the smartphone URL for the phone layout, otherwise the
     * landscape or portrait URL for the current orientation. It then appends a ts parameter so the
     * URL changes over time.
     */
    void showSplashAd(AppConfig config) {
        try {
            String imgUrl = MainActivity.PHONE_LAYOUT ? config.splashscreenSmartphoneUrl : this.activity.isLandscape() ? config.splashscreenLandscapeUrl : config.splashscreenPortraitUrl;
            // Timestamp parameter that changes every two hours
            String parameter = "" + (System.currentTimeMillis() / 1000) / 60 / 60 / 2;
            // At 7,200,000 seconds since the epoch, ts is 7200000/60/60/2 = 1000. So "a.jpg"
            // becomes "a.jpg?ts=1000", and "a.jpg?x=1" becomes "a.jpg?x=1&ts=1000".
            imgUrl = imgUrl + (imgUrl.contains("?") ? "&ts=" + parameter : "?ts=" + parameter);
            LogUtils.i("Splash url: " + imgUrl);
            // Each call replaces the activity's ivSplashScreenAd reference with a new view.
            this.activity.ivSplashScreenAd = new ImageView(this.activity);
            // The splash fills the whole content area.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.activity.ivSplashScreenAd.setLayoutParams(params);
            this.activity.ivSplashScreenAd.setBackgroundColor(config.splashscreenBackground);
            ((ViewGroup) this.activity.findViewById(android.R.id.content)).addView(this.activity.ivSplashScreenAd, params);
            this.activity.ivSplashScreenAd.setVisibility(View.VISIBLE);
            new ImageLoadingTask(this.activity.ivSplashScreenAd, this.activity.getContextID()).executeNowOrLater(new String[]{imgUrl});
            this.activity.ivSplashScreenAd.setOnClickListener(new HideSplashClickListener());
        } catch (Exception e) {
            LogUtils.e("Splash Exception: " + e.getMessage());
        }
    }

    public void run() {
        // initApp runs on this background thread. MSG_FINISH_INIT is sent after it returns, even
        // when no config could be loaded.
        this.activity.initApp(false);
        this.activity.eventHandler.sendEmptyMessage(MainActivity.MSG_FINISH_INIT);
        // Nothing below can run without a config, so the no-content screen is shown and the thread
        // ends.
        if (MainActivity.dataSource.getConfig() == null) {
            this.activity.presentNoContentNoConn();
            return;
        }
        final AppConfig config = MainActivity.dataSource.getConfig();
        final SharedPreferences spPrivacy = this.activity.getSharedPreferences("", Context.MODE_PRIVATE);
        // The welcome dialog appears only while "welcomePrinted" is unset. Its default of false
        // covers the first start.
        if (config.showWelcomeDialog && !spPrivacy.getBoolean("welcomePrinted", false)) {
            this.activity.runOnUiThread(new ShowWelcomePrivacySettingsRunnable(this));
        }
        // Only the landscape URL is checked here. The URL actually loaded is chosen later on the
        // UI thread. The splash ad stays away while the user turned ads off ("showAds").
        if (CommonUtils.notEmpty(config.splashscreenLandscapeUrl) && spPrivacy.getBoolean("showAds", true)) {
            this.activity.runOnUiThread(new ShowSplashAdRunnable(this, config));
        }
        // When the new title mode is on and an old titles directory name is set, PDFs go to the
        // new directory and the old one is deleted. Errors are logged so startup continues.
        if (MainActivity.dataSource.getConfig().retrieveTitlesNewMode) {
            try {
                String newDirName = this.activity.getResources().getString(R.string.new_titles_dir);
                if (CommonUtils.notEmpty(this.activity.getResources().getString(R.string.old_titles_dir))) {
                    this.activity.pdfManager.corecctPdfDirectories(newDirName);
                    File oldDir = new File(MainActivity.dataSource.DATADIR_PUBLICATIONS + "/" + this.activity.getResources().getString(R.string.old_titles_dir));
                    if (oldDir.exists()) {
                        Tools.deleteFiles_linuxCmd(oldDir.getPath());
                    }
                }
            } catch (Exception ex) {
                LogUtils.e(ex);
            }
        }
        try {
            // A failed load is only logged, and getTickerData is still read below.
            MainActivity.dataSource.loadTickerAndWeather(false);
        } catch (Exception ex2) {
            LogUtils.e(ex2);
        }
        this.activity.tickerData = MainActivity.dataSource.getTickerData();
        // The ticker restarts at its first item. tickerTime keeps its previous value when the
        // config has no ticker section.
        this.activity.tickerIndex = 0;
        if (MainActivity.dataSource.getConfig().ticker != null) {
            this.activity.tickerTime = MainActivity.dataSource.getConfig().ticker.sleepMs;
        }
        this.activity.eventHandler.sendEmptyMessage(MainActivity.MSG_SHOW_TICWEA);
        if (!MainActivity.dataSource.getConfig().epaperViewActive) {
            this.activity.addAdSpaces();
        }
        // Skips the newest-issue check while one is already running.
        if (!this.activity.isCheckingUpdate) {
            LogUtils.i("onResume() > Update first edition -> MainActivity.onCreate checkNewestIssue()");
            this.activity.checkNewestIssue();
        }
        try {
            // Waits one second before fetching pages. An exception from either call is logged.
            CommonUtils.tryToSleep(1000);
            this.activity.getPages();
        } catch (Exception e2) {
            LogUtils.e(e2);
        }
        // Cleared after the page fetch whether or not it succeeded.
        MainActivity.isFetchingNewsstandContent = false;
        this.activity.showPushedArticle();
    }

}
