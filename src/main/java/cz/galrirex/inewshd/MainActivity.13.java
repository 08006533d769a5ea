package cz.galrirex.inewshd;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;
import com.artifex.mupdf.MuPDFActivity;
import de.zalrevex.inews.util.GoogleAnalyticsUtils;
import de.zalrevex.inews.util.LogUtils;

import inews.IBuildInfo;
import inews.model.AppConfig;
import inews.model.PDFTitle;
import inews.model.PDFTitle.PublicationDate.PDFEdition;
import inews.model.Page;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements IDebug, IActionDelegate, Constants {
    private final static Object synchPageDraw = new Object();
    public static MainActivity instance;
    public static IBuildInfo buildInfo;
    public static float default_jsScaleOffset = 0.0f;
    public static Boolean enable_jsCache = false;
    /**
     * The limit is in bytes, 128 * 1024 * 1024 = 134217728, because sizeOf below reports each
     * bitmap's byte count. Both must stay in the same unit or eviction will trigger at the wrong
     * size.
     */
    public static LruCache<String, Bitmap> jsCache = new LruCache<String, Bitmap>(128 * 1024 * 1024) {
        @Override
        protected int sizeOf(String k, Bitmap v) {
            return v.getByteCount();
        }
    };
    private static Page displayedPage;
    public PDFEdition firstDownloadedEdition;
    public static PDFEdition pdfEditionDisplayed;
    private final ArrayList<Integer> screenHistory = new ArrayList<>();
    private PDFEdition editionInReader;
    public PDFManager pdfManager;
    private boolean displayedPageIsLandscape;
    public static DataSource dataSource;
    private ViewFlipper mainSwitcher;
    private LinearLayout mainViewPanel;
    private ViewGroup weatherPanel;
    private ViewGroup tickerPanel;
    private boolean weatherShown;
    private boolean tickerShown;
    private Page diplayedFollowPage;
    private PDFTitle.PublicationDate publicationDateToDisplay;
    ImageView ivSplashScreenAd;
    final List<DownloadWorker> downloadTasks;
    final List<DownloadWorker> downloadTasksQueue;

    public void displayPDFReaderForDir(File pdfImagesDir, int startAtPage, PDFEdition edToDisplay) {

        // A positive scale offset turns the cache off. This method never turns it back on.
        if (MainActivity.default_jsScaleOffset > 0) {
            MainActivity.enable_jsCache = false;
        }
        if (enable_jsCache){
            // Cleared each time the reader opens, so bitmaps of the previous edition are not
            // served for the new one. evictAll does not reset the hit, miss and put counters, so
            // the logged numbers add up across openings.
            jsCache.evictAll();
            Log.i("MainActivity","jsCache cacheMiss: " + jsCache.missCount() + " cacheHits: " + jsCache.hitCount() + " cache clear() cacheSize: " + jsCache.putCount() + " edToDisplay: " + edToDisplay);
        }

        // page files are named "p.NNN"
        File[] imgFiles = pdfImagesDir.listFiles(f -> f.getName().startsWith("p."));
        // Finds the highest page number among files named "p.NNN". For example, p.001 and p.012
        // give 12 and the URI ".../p.012". With no page files the URI ends in "p.000". A name
        // whose part after "p." is not an integer throws NumberFormatException.
        int lastPage = 0;
        for (File f : imgFiles) {
            String n = f.getName();
            Log.d("MainActivity", "displayPDFReaderForDir() name: " + n);
            String ns = n.substring(2);
            int pn = Integer.parseInt(ns);
            if (pn > lastPage) {
                lastPage = pn;
            }
        }
        // %03d pads to three digits, so page 1000 and above print with four.
        Uri pdfUri = Uri.parse(pdfImagesDir.getAbsolutePath() + "/p." + String.format(Locale.getDefault(),"%03d",(lastPage)) );
        Log.d("MainActivity", "displayPDFReaderForDir() uri: " + pdfImagesDir.getAbsolutePath() + "/p." + String.format("%03d",(lastPage)) );
        Intent intent = new Intent(this, MuPDFActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("pgc", startAtPage);
        intent.setData(pdfUri);
        // Set before the reader is started.
        pdfEditionDisplayed = edToDisplay;
        try {
            // A missing owner, title or date must not stop the reader from opening, so the
            // NullPointerException is only printed.
            GoogleAnalyticsUtils.sendOpen(this, edToDisplay.getOwner().getOwner().id,
                    edToDisplay.name,
                    new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(edToDisplay.getPublicationDate()));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        startActivity(intent);

    }

    protected void displayPDFReaderForEdition(PDFEdition edition, boolean ensureBoxes) {
        firstDownloadedEdition = null;
        // Opening goes ahead when storage is writable or read-only. It stops only when it is
        // neither.
        if (!Tools.isSDCardWritable() && !Tools.isSDCardReadOnly()) {
            Tools.setInfoMessage(R.string.storage_not_readable, this);
            return;
        }
        try {
            // Page info is loaded from the database only for an empty page list. Boxes are
            // reloaded on every call.
            if (edition.pages.size() == 0) {
                dataSource.loadPDFPagesInfo(edition);
                LogUtils.d("displayPDFReaderForEdition: after pages db load, pages = " + edition.pages.size());
            }
            dataSource.loadPageBoxes(edition);
            if (ensureBoxes) {
                LogUtils.d("ensure boxes");
                if (!edition.downloading && !isEditionDownloading(edition.id)) {
                    boolean needOnlineFetch = false;
                    for (PDFEdition.PDFPage p : edition.pages) {
                        if (!p.isBoxesFetched()) {
                            needOnlineFetch = true;
                            break;
                        }
                    }
                    LogUtils.d("need online fetch of boxes = " + needOnlineFetch);
                    boolean boxesMissing = false;
                    for (PDFEdition.PDFPage p : edition.pages) {
                        if (p.boxes == null) {
                            boxesMissing = true;
                            break;
                        }
                    }
                    if (boxesMissing) {
                        LogUtils.e("need online fetch of boxes (p.boxes == null) = " + boxesMissing);
                    } else {
                        LogUtils.d("need online fetch of boxes (p.boxes == null) = " + boxesMissing);
                    }
                } else {
                    LogUtils.e("should not happen, check this msg!!!");
                }
            }
            editionInReader = edition;
            // The start page passed to the reader is the page count, not a page index.
            displayPDFReaderForDir(new File(pdfManager.getEditionDir(edition)), edition.pages.size(), edition);
            LogUtils.d("editionInReader pages = " + editionInReader.pages.size() + " " + editionInReader);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    protected void fillAndShowPage(Page page) {

        try {
            fillAndShowPage(page, true);
        } catch (Exception e) {
            Log.e("fillAndShowPage", e.getMessage(), e);
        }
    }

    protected void fillAndShowPage(final Page requestedPage, final boolean changeEdition) {

        boolean landscape = isLandscape();
        // Drawing and state use the orientation-matching page; requestedPage is only logged.
        final Page page = dataSource.findCorrectOrientation(requestedPage, landscape);

        LogUtils.i("fillAndShowPage - draw page " + requestedPage);
        if (dataSource.isPageLoading(page)) {
            // page is loading - first, clear view
            final LinearLayout viewpanel = (LinearLayout) findViewById(R.id.viewpanel);
            viewpanel.removeAllViews();
            findViewById(R.id.initProgressBar).setVisibility(View.VISIBLE);
            Thread pageFetchThread = new Thread() {
                @Override
                public void run() {

                    boolean first = true;
                    // Polls every 100 ms for at most 51 rounds, about 5.1 s. The "first" flag
                    // forces at least one sleep even if loading finished already. If the page is
                    // still loading after the last round, the progress indicator is hidden and
                    // nothing is drawn.
                    for (int i = 0; (first || page.isLoading) && (i <= 50); i++) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                        first = false;
                    }
                    hideWorkIndicator();
                    if (!page.isLoading) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // All three drawing paths take this lock, so clearing the panel,
                                // filling it and recording the displayed page happen as one step.
                                synchronized (synchPageDraw) {
                                    viewpanel.removeAllViews();
                                    page.fillLayout(viewpanel, MainActivity.instance, MainActivity.instance, 0, 0);
                                    displayedPage = page;
                                    // Uses the orientation measured when the request was made, not
                                    // when drawing happens. The direct branch below takes it from
                                    // the page's parent instead.
                                    displayedPageIsLandscape = landscape;
                                    if (changeEdition) {
                                        MainActivity.this.updateFolPageInf(page, false);
                                    }
                                }
                            }
                        });
                    }
                }
            };
            // Daemon threads do not keep the process alive after the activity goes away.
            pageFetchThread.setDaemon(true);
            pageFetchThread.start();
        } else if (dataSource.needFetchData(page)) {
            final LinearLayout viewpanel = (LinearLayout) findViewById(R.id.viewpanel);
            viewpanel.removeAllViews();
            findViewById(R.id.initProgressBar).setVisibility(View.VISIBLE);

            Thread dataFetchThread = new Thread() {
                @Override
                public void run() {

                    dataSource.fetchDataForPage(page);

                    hideWorkIndicator();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (synchPageDraw) {
                                viewpanel.removeAllViews();
                                page.fillLayout(viewpanel, MainActivity.instance, MainActivity.instance, 0, 0);
                                displayedPage = page;
                                displayedPageIsLandscape = landscape;
                                if (changeEdition) {
                                    MainActivity.this.updateFolPageInf(page, false);
                                }
                            }
                        }
                    });
                }
            };
            dataFetchThread.setDaemon(true);
            dataFetchThread.start();
        } else {

            synchronized (synchPageDraw) {
                MainActivity.displayedPage = page;

                mainViewPanel.removeAllViews();
                page.fillLayout(mainViewPanel, this, this, 0, 0);
                displayedPageIsLandscape = page.mParent.landscape;
                if (changeEdition) {
                    updateFolPageInf(page, false);
                }
            }
        }
        // Runs at once, even when the page itself is still being drawn asynchronously.
        addInterstitialAdSpaces(page.name);
    }

    public void fillFollowUpPage(Page _page, final LinearLayout root, boolean prelayout) {

        final Page page = _page;
        // Orientation comes from the root's own size. A square root counts as portrait.
        final boolean landscape = (root.getWidth() > root.getHeight());

        // prelayout forces a fetch even when follow-up data is already present.
        if (prelayout || !dataSource.areFollowUpDataEnsured(_page)) {


            showWorkIndicator();
            // The background is cleared while data loads and restored just before the page is
            // drawn.
            final Drawable previousBackground = root.getBackground();
            root.setBackgroundColor(Color.TRANSPARENT);
            runTask(new Runnable() {
                @Override
                public void run() {

                    try {
                        dataSource.fetchDataForPage(page);

                        hideWorkIndicator();
                        final Runnable toRun = new Runnable() {
                            @Override
                            public void run() {
                                root.setBackground(previousBackground);
                                root.removeAllViews();
                                page.fillLayout(root, MainActivity.this, MainActivity.this, mainViewPanel.getWidth(), mainViewPanel.getHeight());
                                displayedPageIsLandscape = page.mParent.landscape;
                                MainActivity.this.diplayedFollowPage = page;
                                MainActivity.this.updateFolPageInf(page, true);
                            }
                        };
                        root.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Orientation is checked again when the post runs. If it
                                    // differs from the one measured on the root, drawing waits for
                                    // the next layout, so that mainViewPanel's width and height
                                    // reflect the new orientation.
                                    if (isLandscape() != landscape) {
                                        Tools.runAfterLayout(((View) root.getParent()), toRun);
                                        root.getParent().requestLayout();
                                    } else {
                                        toRun.run();
                                    }

                                } catch (Exception e) {

                                }
                            }
                        });
                    } catch (Exception e) {

                    }
                }
            }, true);
        } else if (isLandscape() != landscape) {
            // orientation changed - draw after the next layout pass
            Tools.runAfterLayout(((View) root.getParent()), new Runnable() {
                @Override
                public void run() {
                    root.removeAllViews();
                    page.fillLayout(root, MainActivity.this, MainActivity.this, mainViewPanel.getWidth(), mainViewPanel.getHeight());
                    displayedPageIsLandscape = page.mParent.landscape;
                    MainActivity.this.diplayedFollowPage = page;
                    MainActivity.this.updateFolPageInf(page, true);
                }
            });
            root.getParent().requestLayout();
        } else {

            synchronized (synchPageDraw) {

                root.removeAllViews();
                Page shownPage = page;
                // fillLayout returning false means this page could not be drawn in the root. The
                // version for the current orientation is drawn only if its orientation differs.
                // shownPage is switched either way, so the recorded page and orientation follow
                // the replacement.
                if (!page.fillLayout(root, this, this, mainViewPanel.getWidth(), mainViewPanel.getHeight())) {
                    // need to select correct orientation
                    // last chance
                    Page pageToShow = dataSource.findCorrectOrientation(page, isLandscape());
                    if (page.mParent.landscape != pageToShow.mParent.landscape) {
                        LogUtils.i("redraw page with:" + pageToShow);
                        pageToShow.fillLayout(root, this, this, mainViewPanel.getWidth(), mainViewPanel.getHeight());
                    }
                    shownPage = pageToShow;
                }
                diplayedFollowPage = shownPage;
                displayedPageIsLandscape = shownPage.mParent.landscape;
                updateFolPageInf(shownPage, true);
            }
        }
    }

    public void flipToPage(int pageIndex, boolean addToStack) {
        if (addToStack) {
            // The child shown before the switch is stored, so the back key can return to it.
            screenHistory.add(mainSwitcher.getDisplayedChild());
        }
        mainSwitcher.setInAnimation(this, R.anim.flip_in);
        mainSwitcher.setOutAnimation(this, R.anim.flip_out);

        mainSwitcher.setDisplayedChild(pageIndex);
        updateToolbars(pageIndex);
    }

    public void flipToPageNoAnim(int pageIndex, boolean addToStack) {
        if (addToStack) {
            screenHistory.add(mainSwitcher.getDisplayedChild());
        }
        // The animations must be cleared, because flipToPage leaves its animations set on the
        // shared switcher.
        mainSwitcher.setInAnimation(null);
        mainSwitcher.setOutAnimation(null);
        mainSwitcher.setDisplayedChild(pageIndex);
        updateToolbars(pageIndex);
    }

    int getActivePage() {
        return mainSwitcher.getDisplayedChild();
    }

    public AppConfig getAppConf() {
        return dataSource.config;
    }

    @Override
    public int getContextID() {
        return 100;
    }

    public int getConvertedPageIntScaleValue(float jsScale) {

        float score_shift = 0.1f;
        // Scale values use steps of 0.1. For example, 1.3 becomes 13, and 13 becomes 1.3 within
        // float rounding.
        return Math.round(jsScale / score_shift);
    }

    public float getConvertedPageScaleValue(int pageScale) {

        float score_shift = 0.1f;
        return pageScale * score_shift;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public Page getDispPage() {
        int activePage = getActivePage();
        // Children 1 and 2 show follow-up pages, which are tracked separately from the main page.
        if ((activePage == 1) || (activePage == 2)) {
            return diplayedFollowPage;
        } else {
            return displayedPage;
        }
    }

    public PDFEdition getDownloadingEditionOrSelf(PDFEdition ed) {
        // Each list is locked separately. Active tasks are checked before queued ones, and
        // matching is by edition id. Returning the task's own edition object lets the caller see
        // its download state.
        synchronized (downloadTasks) {
            for (DownloadWorker task : instance.downloadTasks) {
                if (task.editionID.equals(ed.id)) {
                    return task.pdfEdition;
                }
            }
        }
        synchronized (downloadTasksQueue) {
            for (DownloadWorker task : instance.downloadTasksQueue) {
                if (task.editionID.equals(ed.id)) {
                    return task.pdfEdition;
                }
            }
        }
        return ed;
    }

    JSONObject getEditionID(String edition, String publicationDate) {
        JSONObject jsonResult = new JSONObject();
        Cursor cData = null;
        String TAG = "MainActivity";
        Log.i(TAG, "getEditionID(" + edition + "," + publicationDate + ")");
        String EditionStr = "";
        String PubdateStr = "";
        String EditionIdStr = "";
        String TitleIdStr = "";
        try {
            DatabaseHelper localDatabaseHelper = new DatabaseHelper(this);
            SQLiteDatabase localSQLiteDatabase = localDatabaseHelper.getWritableDatabase();
            // The column indexes read below (2 to 5) depend on the column order of PDFINF, because
            // the query uses "select *". Adding or reordering columns in that table shifts which
            // value lands in which JSON key.
            cData = localSQLiteDatabase.rawQuery("select * from PDFINF WHERE editionStr=? and pubdateStr=?", new String[]{edition, publicationDate});
            Log.d(TAG, "getEditionID Update first edition cursor/len: " + cData.getCount());
            if (cData.moveToFirst()) {

                EditionIdStr = cData.getString(2);
                TitleIdStr = cData.getString(3);
                PubdateStr = cData.getString(4);
                EditionStr = cData.getString(5);
                LogUtils.i("MainActivity getEditionID Update first edition: " + EditionIdStr + " pubdate: " + PubdateStr + " edition: " + EditionStr);

            }
            // With no matching row, all four keys hold empty strings. If an exception occurs, the
            // object may have fewer keys or none.
            jsonResult.put("editionID", EditionIdStr);
            jsonResult.put("titleStr", TitleIdStr);
            jsonResult.put("pubdateStr", PubdateStr);
            jsonResult.put("editionStr", EditionStr);
        } catch (Exception localException) {
            LogUtils.e("MainActivity getEditionID fehler: " + localException.getMessage());
        } finally {

            // cData is still null when the failure happened before the query ran.
            try {
                cData.close();
            } catch (NullPointerException exc) {

            }
        }
        LogUtils.i("MainActivity getEditionID edition: " + edition + " pubdate: " + publicationDate + " editionID: " + EditionIdStr);
        return jsonResult;
    }

    String getFromJSONObjectStringValue(JSONObject jsonObject, String key, String defaultValue) {
        String value = defaultValue;
        try {
            value = jsonObject.getString(key);
        } catch (JSONException e) {
        }
        return value;
    }

    List<String> getGrantedPermissions(String appPackage) {
        List<String> granted = new ArrayList<String>();
        PackageInfo pi;
        try {
            pi = getPackageManager().getPackageInfo(appPackage, PackageManager.GET_PERMISSIONS);
            // An unknown package, or one requesting no permissions (requestedPermissions is null),
            // ends in the catch and returns an empty list.
            for (int i = 0; i < pi.requestedPermissions.length; i++) {
                // requestedPermissionsFlags is parallel to requestedPermissions, index by index.
                if ((pi.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                    granted.add(pi.requestedPermissions[i]);
                    LogUtils.i("Permission granted to: " + pi.requestedPermissions[i]);
                } else {

                    LogUtils.i("Permission not granted to: " + pi.requestedPermissions[i]);
                }
            }
        } catch (Exception e) {
        }
        return granted;
    }

    protected int getHeaderPanelHeight() {

        return buildInfo.getHeaderPanelHeight();
    }

    protected int getPageIndex(Page page) {
        List<?> pages = page.mParent.pages;
        for (int i = 0; i < pages.size(); i++) {
            // Compares by identity, not equals. Returns -1 when the page is not in its parent's
            // list.
            if (pages.get(i) == page) {
                return i;
            }
        }
        return -1;
    }

    public PDFManager getPdfManager() {
        return pdfManager;
    }

    public int getShareChannelsCount() {
        try {
            // Any failure reading the config, such as a missing config, counts as zero channels.
            return getAppConf().getShareEnabledChannelsCount();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Back key order: a visible splash ad is hidden first, then screen-specific handling, then the
     * history stack.
     */
    public void handleBackKeyPress() {
        if (ivSplashScreenAd != null && ivSplashScreenAd.getVisibility() == View.VISIBLE) {
            ivSplashScreenAd.setVisibility(View.GONE);
            return;
        }
        int activePage = getActivePage();

        if (activePage == 7) {
            finish();
            return;
        }
        if ((activePage == 1) || (activePage == 2)) {
            handleMainSwypeDOWN();
            return;
        }
        if (activePage == 0) {
            // main screen - try resolve ticker / weather
            if (weatherShown || tickerShown) {
                if (weatherShown) {
                    weatherClicked(weatherPanel);
                }
                if (tickerShown) {
                    tickerClicked(tickerPanel);
                }
                return;
            } else if (dataSource.getConfig() != null && dataSource.getConfig().epaperViewActive) {
                // mode ePaper - go to the root screen on back key
                screenHistory.clear();
                slideBackwardToPage(getRootScreen());
                return;
            }

        }

        // showing root screen - default back key action
        if (activePage == getRootScreen()) {
            // display "quit app!"
            final Context cont = this;
            // While downloads are running, quitting asks for confirmation, because finishing the
            // activity ends them.
            if (downloadTasks.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.quit_download_ask))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                ((Activity) cont).finish();
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                Tools.createExitAppConfirmation(this);
            }
            return;
        }

        if (activePage == 6) {
            // Leaving screen 6 also drops the selected date and the first downloaded edition.
            publicationDateToDisplay = null;
            firstDownloadedEdition = null;
            screenHistory.clear();
            slideBackwardToPage(getRootScreen());
            checkMainScreenLayout();
            return;
        }
        if (activePage == 4) {
            screenHistory.clear();
            slideBackwardToPage(getRootScreen());
            checkMainScreenLayout();
            return;
        }
        // other screens - go back in history stack
        if (!screenHistory.isEmpty()) {
            hideWorkIndicator();
            // Pops the most recent entry, last in first out.
            int prevScr = screenHistory.get(screenHistory.size() - 1);
            screenHistory.remove(screenHistory.size() - 1);
            slideBackwardToPage(prevScr);
            // The work indicator is shown again if the screen returned to still has background
            // tasks.
            if (getBgTasksCountFor(prevScr) > 0) {
                showWorkIndicator();
            }
            if (prevScr == getRootScreen()) {
                checkMainScreenLayout();
            }
        }
    }

}
