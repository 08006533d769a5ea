package cz.galrirex.inewshd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;

import com.adnuntius.android.sdk.AdnuntiusAdWebView;
import com.adnuntius.android.sdk.CompletionHandler;
import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.GoogleBillingApi3Util;
import de.zalrevex.inews.util.LogUtils;

import inews.IBuildInfo;
import inews.model.AppConfig;
import inews.model.BarInfo;
import inews.model.PDFTitle;
import inews.model.Page;
import inews.model.tickers.TickerEntry;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.WeakHashMap;

public class MainActivity extends Activity implements IDebug, IActionDelegate, Constants
{
    public static boolean initialContentLoad;
    public static int displayLongerSide;
    public static int displayShorterSide;
    final static int CTX_ID_ACTUAL_DYNAMIC_PAGE = 0x64;
    public static int MAX_MEDIAICON_W_DP;
    public static int MIN_MEDIAICON_W_DP;
    public static enum ABuild
    {
        BNN
        , HST
        , STS
        , BOY
        , IEC
        , CNG
        , BING
        , DMWN
        , DMOZ
        , NSTA
        , HEXC
        , HOLT
        , CNWS
        , ELAD
        , TMST
        , WNWS
        , MBZ
        , MBZRS
        , MBZWZ
        , RNZ
        , RNZLIVE
        , TTT
        , CUX
        , DUMMY
    }
    public static ABuild build;
    public static int ipaper_readResId;
    public static int ipaper_read2ResId;
    public static int ipaper_buyResId;
    public static int ipaper_downloadResId;
    public static IBuildInfo buildInfo;
    public static DataSource dataSource;
    public static boolean deviceIsKindle;
    public static boolean ga_tracking_active;
    public static boolean ga_tracking_user_id;
    public static String TOC_LABEL_STR = null;
    public static File logCatFile = null;
    public static boolean DEMO_HACK;

    // stuff for debugging
    public static Boolean jsFakeData = false;
    public static String fakeETAGList = "http://fakedata.example/np.xml";
    public static String fakeDate = "20190212";
    public static float jsPanoMaxZoomOffset = 4.0f;
    public static Date lastDate = new Date();
    public static Boolean jsDebug = false;
    public static Boolean usePageScaling = true;
    public static float default_jsScaleOffset = 0.0f;
    public static float jsScaleOffset = default_jsScaleOffset;
    public static Boolean enable_jsCache = false;
    /**
     * The limit is in bytes because sizeOf reports each bitmap's byte count: 134217728 is 128 *
     * 1024 * 1024, so the cache holds up to 128 MiB of decoded pixels, whatever the number of
     * entries.
     */
    public static LruCache<String, Bitmap> jsCache = new LruCache<String, Bitmap>(134217728)
    {
        @Override
        protected int sizeOf(String key, Bitmap bitmap)
        {
            return bitmap.getByteCount();
        }
    };

    static boolean CACHIN_ON_EXT_MEM_ENABLED = true;
    public static int CACHE_LIMIT;
    private static String CACHE_DIR;
    private static String CACHE_DIR_noSlash;
    public static Bitmap galleryArticlePhoto;

    public static float pixelDensity;
    public static Object syncActivities = new Object();
    public static boolean dataSourceInitialized = false;
    public static MainActivity instance;


    public static boolean show_readmark_on_bottom;

    public static PDFTitle.PublicationDate.PDFEdition pdfEditionDisplayed = null;
    public static boolean internalViewActive = false;

    public static float screenSizeInInch = 10;

    /**
     * Volatile because it is read and written from more than one thread.
     */
    static volatile boolean newsStandDownloading = false;
    public static boolean tocSearch = true;
    public static boolean editionEditMode = false;
    private static boolean messagesShown = false;

    /**
     * These are Message.what codes for the handler and must stay distinct.
     */
    public static final int MSG_RELOAD_EDS = 1;
    public static final int MSG_NOTIF_ID = 2;
    public static final int MSG_NOTIF_STR = 3;
    public static final int MSG_NOTIF_STR_LT = 4;
    public static final int MSG_FINISH_INIT = 5;
    public static final int MSG_SHOW_TICWEA = 6;
    // Allowed entitlement for an edition
    private static final HashSet<String> hsPossibleEntitlements = new HashSet<String>();
    private static final WeakHashMap<String, Bitmap> imageCache = new WeakHashMap<String, Bitmap>();

    public static boolean REQUEST_PERMISSIONS = false;

    private static String deviceID = null;

    // instance variables
    private long lastAppStop;
    private View tickerBG1, tickerBG2;
    private View weatherBG1, weatherBG2;
    private ViewFlipper topbarbgSwitcher;
    private ViewGroup tickerPanel;
    private TextView tickerLabel, tickerText;
    private ViewGroup weatherPanel;
    private LinearLayout weatherContentPanel;
    private TextView weatherLabel;
    private ImageView[] weatherViews;
    private boolean tickerInAmination;
    private boolean weatherInAmination;
    private boolean tickerShown;
    private boolean weatherShown;
    private ShareManager shareManager;
    private MyGestureDetector mainGestureDetector;
    private PDFTitle.PublicationDate.PDFEdition editionInReader;
    private HorizontalScrollView navigationScrollView;
    private LinearLayout navigationBarLayout;
    public DisplayMetrics displayMetrics;
    private boolean activeLayoutIsLandscape;
    private ViewFlipper mainSwitcher;
    private PDFTitle.PublicationDate publicationDateToDisplay;
    private LinearLayout mainViewPanel;
    private LinearLayout mainViewFollowPanel1;
    private LinearLayout mainViewFollowPanel2;
    private View barExpansionItem;
    private ToggleButton cbx_attach_log;
    protected boolean debugFinished;
    protected boolean archiveLifeChanged;
    public Helper helper;
    public PDFTitle.PublicationDate.PDFEdition firstDownloadedEdition;
    public BookmarksActivity.FavoriteArticlesAdapter favoritesAdapter;
    public PDFManager pdfManager;
    MainHandler eventHandler;
    ImageView ivSplashScreenAd;
    long lastOnConfigurationChanged;
    int tickerTime = 3000;
    private Thread tickerWorker = null;
    private boolean weatherIsReloaded = false;
    public GoogleBillingApi3Util mGoogleBillingServiceConnection = null;
    private final ArrayList<Integer> screenHistory = new ArrayList<Integer>();
    private boolean activityPaused;
    private boolean activityStopped;
    public boolean offlineMode;
    public ArrayList<Object> bgTasksIndication = new ArrayList<>();
    private boolean attachLogFile = false;
    public boolean updateFirstEdition = false;
    boolean isCheckingUpdate = false;
    private final ArrayList<ImageView> adSpacesViews = new ArrayList<ImageView>();
    private final ArrayList<RelativeLayout> adSpacesLayouts = new ArrayList<RelativeLayout>();
    private boolean pagesReloading = false;
    ArrayList<ViewGroup> barItems = new ArrayList<ViewGroup>();
    View.OnClickListener onClickListener = null;
    Dialog[] expansionDialog = new Dialog[1];
    private final Object TAG_BOTTOMBAR_EXPANSION = "...";
    private final ArrayList<BarInfo.BarItem> barExpansionItems = new ArrayList<BarInfo.BarItem>();
    private boolean layoufDefChanged = false;
    private List<TickerEntry> reloadedTickerData = new ArrayList<TickerEntry>();
    /**
     * The page is read at click time, so the listener follows whichever page is displayed then.
     */
    private final View.OnClickListener clickFollowIndView = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            shareManager.bookmarkPage(displayedPage);
        }
    };
    private final View.OnClickListener clickFollowUpIndView = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            shareManager.bookmarkPageFollowUp(v, followUpPageIndex);
        }
    };
    Activity contentActivity = null;
    boolean menuCreated = false;
    private final Hashtable<Integer, Long> htHandledOrientationChanges = new Hashtable<>();
    boolean[] pageEnsured = new boolean[8];
    public String ipaper4SelectedEdition = "";
    private int columnsForSubEditions = 0;
    private int followUpPageIndex;
    private static Page displayedPage;
    private Page diplayedFollowPage;
    public static final int NAVBAR_VISIBLE = 0;
    public static final int NAVBAR_NONE_DARK = 1;
    public static final int NAVBAR_NONE_LIGHT = 2;
    final ArrayList<String> duplicityControl = new ArrayList<String>();
    static boolean isFetchingNewsstandContent;
    public static boolean PHONE_LAYOUT;
    public static boolean XLARGE_SCR;
    private static final int BOTH = 3;
    private static final String TAG = "MainActivity";
    private static final int WEATHER = 2;
    private static final int TICKER = 1;
    final List<DownloadWorker> downloadTasks = new ArrayList<>();
    final List<DownloadWorker> downloadTasksQueue = new ArrayList<>();
    private final List<WorkerThread> backgroundTasks = new ArrayList<>();
    private static final Object synchPageDraw = new Object();
    private final List<ImageLoadingTask> imageTasks = new ArrayList<>();
    private static Integer orientationChangeCount = 0;
    static Thread thCorrection = null;
    /**
     * used to indicate page number being downloaded
     */
    public static HashMap<String, Integer> pageNumberDownloadIndication = new HashMap<>();
    static final List<ImageLoadingTask> todoLater = new ArrayList<ImageLoadingTask>();
    private static final Hashtable<String, Long> htClicks = new Hashtable<String, Long>();
    private int _tickerBottomMargin;
    private int _weatherBottomMargin;
    private boolean displayedPageIsLandscape;
    List<TickerEntry> tickerData;
    private View workIndicator;
    boolean supplementReadable;
    private boolean ad_is_rendering = false;
    int tickerIndex = 0;
    private long lastReload = 0;
    private String custPublicKey;
    boolean archiveLoaded = false;

    final void addAdSpaces()
    {
        try
        {
            final ConstraintLayout mainLayout = (ConstraintLayout) findViewById(R.id.mainbg);
            final ViewFlipper topNavigation = (ViewFlipper) mainLayout.findViewById(R.id.topbar_bg_switcher);
            // drop the ad spaces added before
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    for(ImageView adView : adSpacesViews)
                    {
                        mainLayout.removeView(adView);
                    }
                    adSpacesViews.clear();
                }
            });
            // New header ads are only added while the first child of the main switcher is shown.
            if(mainSwitcher.getDisplayedChild() != 0)
            {
                return;
            }
            DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
            // screen diagonal in inches
            final double displaySize = Math.sqrt(displayMetrics.widthPixels * displayMetrics.widthPixels
                    + displayMetrics.heightPixels * displayMetrics.heightPixels) / displayMetrics.xdpi;
            for(final AppConfig.AdSpace as : dataSource.getConfig().getAdSpaces(deviceIsKindle))
            {
                Log.d(TAG, "adspace as.url: " + as.url);
                if(as.section.equals("head") && as.subsection.equals("dynamic"))
                {
                    Log.d(TAG, "adspace as.url: " + as.url + " x: " + as.xpos + " y: " + as.ypos + " image: " + as.image);
                    // Header ads appear only in the tablet layout and only for entries whose
                    // orientation matches the current one.
                    if(!PHONE_LAYOUT && as.landscape == isLandscape())
                    {
                        final ImageView iv = new ImageView(this);
                        iv.setId(R.id.adspace);
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                iv.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
                                // Converts 7 dp to pixels, truncated: at density 2.0 the elevation
                                // is 14 px.
                                iv.setElevation((int) (Resources.getSystem().getDisplayMetrics().density * 7.0f));
                                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                iv.setPadding(as.xpos, as.ypos, as.xpos, as.ypos);
                                mainLayout.addView(iv);
                                adSpacesViews.add(iv);
                                final ConstraintSet set = new ConstraintSet();
                                set.clone(mainLayout);
                                set.connect(mainLayout.getId(), ConstraintSet.TOP, iv.getId(), ConstraintSet.TOP, 0);
                                set.connect(mainLayout.getId(), ConstraintSet.LEFT, iv.getId(), ConstraintSet.LEFT, 0);
                                // The top bar height is read now and may still be zero before the
                                // first layout pass, which is why the layout listener applies it
                                // again.
                                set.constrainHeight(iv.getId(), mainLayout.findViewById(R.id.imgtopbar_bg).getHeight());
                                set.constrainWidth(iv.getId(), 0);
                                set.applyTo(mainLayout);
                                iv.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
                                {
                                    @Override
                                    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                            int oldLeft, int oldTop, int oldRight, int oldBottom)
                                    {
                                        // Waits until the view is wider than its own left plus
                                        // right padding, that is, until the loaded image gives it
                                        // content width. The top navigation is then padded by that
                                        // width on both sides so it does not run under the ad.
                                        if(view.getWidth() > as.xpos * 2)
                                        {
                                            View topbarBg = mainLayout.findViewById(R.id.imgtopbar_bg);
                                            topNavigation.setPadding(view.getWidth(), 0, view.getWidth(), 0);
                                            // The listener stays attached until the ad is shorter
                                            // than the top bar. Only then is the height re-applied
                                            // and the header and build UI refreshed with mode 2.
                                            if(view.getHeight() < topbarBg.getHeight())
                                            {
                                                set.constrainHeight(iv.getId(), topbarBg.getHeight());
                                                set.applyTo(mainLayout);
                                                iv.removeOnLayoutChangeListener(this);
                                                updateEPaperHeader(2);
                                                buildInfo.updateUI(2);
                                            }
                                        }
                                    }
                                });
                                Log.d(TAG, "adspace adding as.xpos: "
                                        + (int) (as.xpos * Resources.getSystem().getDisplayMetrics().density)
                                        + " as.ypos: "
                                        + (int) (as.ypos * Resources.getSystem().getDisplayMetrics().density));
                                // The third argument shrinks as the screen grows. A 1920x1200
                                // screen at xdpi 224 has a diagonal of about 2264 / 224 = 10.1
                                // inches, giving 1600 / 10.1, about 158.
                                new ImageLoadingTask(iv, getContextID(), (int) (1600.0 / displaySize)).executeNowOrLater(as.image);
                            }
                        });
                        if(!CommonUtils.isEmpty(as.url))
                        {
                            final String url = as.url;
                            iv.setOnClickListener(v -> v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
                        }
                    }
                }
            }
        }
        catch(NullPointerException e)
        {
            Log.d(TAG, "adspace fehler: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void addAdnuntiusInterstitialAdSpace(ConstraintLayout mainLayout, AppConfig.AdSpace space)
    {
        Log.i(TAG, "addAdnuntiusInterstitialAdSpace ads");
        RelativeLayout adLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.interstitial_adspace, null, false);
        ImageView adImage = (ImageView) adLayout.findViewById(R.id.imgAdSpace);
        ImageView closeButton = (ImageView) adLayout.findViewById(R.id.imgCloseAd);
        adImage.setVisibility(View.GONE);
        mainLayout.addView(adLayout);
        adSpacesLayouts.add(adLayout);
        AdnuntiusAdWebView adWebView = new AdnuntiusAdWebView(instance);
        adWebView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        // The request body is built by hand; the ad unit id is the space's placementID.
        adWebView.loadFromApi("{\"adUnits\": [{\"auId\": \"" + space.placementID + "\", \"kv\": [{\"version\":\"10\"}]}]}",
                new CompletionHandler()
                {
                    @Override
                    public void onComplete(int adCount)
                    {
                        Log.d("Adnuntius", "Interstitial Completed ad: " + adCount);
                    }

                    @Override
                    public void onFailure(String message)
                    {
                        Log.d("Adnuntius", "Interstitial Failure: " + message);
                    }
                });
        // Index 0 places the web view behind the layout's other children, so the close button
        // stays on top and clickable.
        adLayout.addView(adWebView, 0);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing any interstitial removes all of them.
                removeInterstitialAdSpaces();
            }
        });
    }

    private void addAlfaInterstitialAdSpace(final ConstraintLayout mainLayout, final AppConfig.AdSpace space)
    {
        Log.i(TAG, "addAlfaInterstitialAdSpace() ads");
        final RelativeLayout adLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.interstitial_adspace, null, false);
        final ImageView adImage = (ImageView) adLayout.findViewById(R.id.imgAdSpace);
        ImageView closeButton = (ImageView) adLayout.findViewById(R.id.imgCloseAd);
        // Views are attached on the UI thread. The click listeners below are set right away,
        // before attachment.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mainLayout.addView(adLayout);
                adSpacesLayouts.add(adLayout);
                // The interstitial image gets 0 as its third argument, where the header ads get a
                // value derived from the screen size.
                new ImageLoadingTask(adImage, getContextID(), 0).executeNowOrLater(space.image);
            }
        });
        if(!CommonUtils.isEmpty(space.url))
        {
            final String url = space.url;
            adImage.setOnClickListener(v -> v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
        }
        closeButton.setOnClickListener(v -> removeInterstitialAdSpaces());
    }

    /**
     * Registers a download once. A worker already in the list is not added again, and the call
     * does nothing when no activity instance exists.
     */
    public static void addDownloadTask(DownloadWorker worker)
    {
        MainActivity activity = MainActivity.instance;
        if(activity != null)
        {
            synchronized(activity.downloadTasks)
            {
                if(!MainActivity.instance.downloadTasks.contains(worker))
                {
                    MainActivity.instance.downloadTasks.add(worker);
                }
            }
        }
    }

    public static void addImageTask(ImageLoadingTask task)
    {
        MainActivity activity = MainActivity.instance;
        if(activity != null)
        {
            synchronized(activity.imageTasks)
            {
                if(!MainActivity.instance.imageTasks.contains(task))
                {
                    MainActivity.instance.imageTasks.add(task);
                }
            }
        }
    }

    private void addInterstitialAdSpaces(final String section)
    {
        final ConstraintLayout mainLayout = (ConstraintLayout) findViewById(R.id.mainbg);
        // Existing interstitials are removed first, so only the spaces of the given section and
        // orientation remain.
        removeInterstitialAdSpaces();
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                for(AppConfig.AdSpace space : dataSource.getConfig().getAdSpaces(deviceIsKindle))
                {
                    if(space.section.equals(section) && space.landscape == isLandscape())
                    {
                        // A non-empty placementID selects an Adnuntius web ad. Otherwise the image
                        // and url of the space are used.
                        if(!CommonUtils.isEmpty(space.placementID))
                        {
                            addAdnuntiusInterstitialAdSpace(mainLayout, space);
                        }
                        else
                        {
                            addAlfaInterstitialAdSpace(mainLayout, space);
                        }
                    }
                }
            }
        });
    }

    private void allowPermissionForFile()
    {
        // From API 29 only read access is requested; below it, write access too. Results come back
        // under request code 2.
        if(Build.VERSION.SDK_INT >= 29)
        {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 2);
        }
        else
        {
            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 2);
        }
    }

    public static String bitmapUrl2filename(String url)
    {
        if(url.contains("SpacesStore"))
        {
            // skip "SpacesStore" and the following separator
            return url.substring(url.indexOf("SpacesStore") + 12).replace('/', '_').replace('?', '_');
        }
        if(url.startsWith("http://"))
        {
            return url.substring(7).replace('/', '_').replace('?', '_');
        }
        return url.replace('/', '_').replace('?', '_');
    }

    /**
     * Puts a bitmap in the memory cache and, if asked, on external storage. Nothing happens
     * without a running instance or with a null bitmap. Names starting with "http:" are logged as
     * errors but still cached, because the expected key is the output of bitmapUrl2filename.
     */
    public static void cacheImage(String filename, Bitmap bitmap, byte[] data, boolean storeOnDisk)
    {
        if(instance == null)
        {
            return;
        }
        if(bitmap == null)
        {
            return;
        }
        if(filename.startsWith("http:"))
        {
            LogUtils.e("CACHE ERR cacheImage: " + filename);
        }
        synchronized(imageCache)
        {
            // WeakHashMap holds its keys weakly, so an entry can vanish once no strong reference
            // to the filename string remains.
            imageCache.put(filename, bitmap);
        }
        if(!storeOnDisk)
        {
            return;
        }
        if(CACHIN_ON_EXT_MEM_ENABLED && Tools.isSDCardWritable())
        {
            // CACHE_DIR must end with a separator, since the file name is appended directly.
            String path = CACHE_DIR + filename;
            try(FileOutputStream stream = new FileOutputStream(path))
            {
                // Raw bytes are written as received when available. Otherwise the bitmap is
                // re-encoded as JPEG at quality 90. A failed write is only logged.
                if(data != null)
                {
                    stream.write(data);
                }
                else
                {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                }
            }
            catch(Exception e)
            {
                LogUtils.i("cacheImage: " + e);
            }
        }
    }

    /**
     * At most 3 download tasks may run at once. With no activity instance, nothing may start.
     */
    public static boolean canExecuteBgDownloadTask()
    {
        MainActivity activity = MainActivity.instance;
        if(activity != null)
        {
            synchronized(activity.downloadTasks)
            {
                return MainActivity.instance.downloadTasks.size() < 3;
            }
        }
        return false;
    }

    /**
     * At most 5 image tasks may run at once. With no activity instance, nothing may start.
     */
    public static boolean canExecuteBgImageTask()
    {
        MainActivity activity = MainActivity.instance;
        if(activity != null)
        {
            synchronized(activity.imageTasks)
            {
                return MainActivity.instance.imageTasks.size() < 5;
            }
        }
        return false;
    }

    private void cancelAllBgTasks()
    {
        synchronized(backgroundTasks)
        {
            // The flag stops workers that have not reached doWork. The interrupt wakes those
            // blocked inside it, and lowering the priority limits what they take while finishing.
            for(int i = backgroundTasks.size() - 1; i >= 0; i--)
            {
                WorkerThread thread = backgroundTasks.get(i);
                thread.cancel();
                thread.setPriority(Thread.MIN_PRIORITY);
                thread.interrupt();
            }
        }
        ImageLoadingTask.cancelTasksFor(-1);
        synchronized(imageTasks)
        {
            // Iterates backwards because tasks are removed from the same list inside the loop.
            for(int i = imageTasks.size() - 1; i >= 0; i--)
            {
                ImageLoadingTask task = imageTasks.get(i);
                getRootScreen();
                task.cancel(true);
                imageTasks.remove(task);
            }
        }
        // The list is cleared here. Workers that finish later find nothing to remove.
        synchronized(backgroundTasks)
        {
            backgroundTasks.clear();
        }
    }

    private void cancelAllDownloadTasks()
    {
        downloadTasksQueue.clear();
        synchronized(downloadTasks)
        {
            for(int i = downloadTasks.size() - 1; i >= 0; i--)
            {
                downloadTasks.get(i).cancel(false);
            }
        }
        synchronized(downloadTasks)
        {
            downloadTasks.clear();
        }
    }

    /**
     * Holds the activity weakly so pending messages do not keep it alive. Any exception is
     * swallowed, including the null dereference once the activity is gone, so such messages are
     * dropped silently.
     */
    static class MainHandler extends Handler
    {

        WeakReference<MainActivity> reference;

        MainHandler(MainActivity activity)
        {
            reference = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                reference.get().handleMsg(msg);
            }
            catch(Exception e)
            {

            }
        }

    }

    /**
     * A thread that registers itself in backgroundTasks while running, so cancelAllBgTasks can
     * reach it. A worker cancelled before it starts skips doWork.
     */
    public abstract class WorkerThread extends Thread
    {
        public Object userFlag;
        private final int contextId;
        private boolean canceled;

        public WorkerThread(int contextId)
        {
            this.contextId = contextId;
        }

        public void cancel()
        {
            this.canceled = true;
        }

        @Override
        public final void run()
        {
            synchronized(MainActivity.this.backgroundTasks)
            {
                backgroundTasks.add(this);
            }

            try
            {
                if(!this.isCanceled())
                {
                    this.doWork();
                }
            }
            catch(Throwable t)
            {
                LogUtils.e("WorkerThread: ", t);
            }
            onFinished();

            synchronized(MainActivity.this.backgroundTasks)
            {
                backgroundTasks.remove(this);
            }
        }

        protected abstract void doWork();

        /**
         * Runs on the worker thread, not the UI thread.
         */
        protected void onFinished()
        {

        }

        public boolean isCanceled()
        {
            return canceled;
        }
    }

}
