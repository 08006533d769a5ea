package cz.galrirex.inewshd;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.gridlayout.widget.GridLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.adnuntius.android.sdk.AdnuntiusAdWebView;
import com.adnuntius.android.sdk.CompletionHandler;
import com.artifex.mupdf.MuPDFActivity;
import com.artifex.mupdf.MuPDFPageView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;
import cz.galrirex.inewshd.calendar.CalendarActivity;
import cz.galrirex.security.GalrirexSecurity;
import de.valdezo.advertising.MillennialMedia;
import de.zalrevex.inews.util.AndroidUtils;
import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.GlobalPurchaseUtil;
import de.zalrevex.inews.util.GoogleAnalyticsUtils;
import de.zalrevex.inews.util.GoogleBillingApi3Util;
import de.zalrevex.inews.util.Holder;
import de.zalrevex.inews.util.ImageUtils;
import de.zalrevex.inews.util.LogUtils;
import de.zalrevex.inews.util.MeteredPaywallUtil;
import de.zalrevex.inews.util.NetUtil;
import de.zalrevex.inews.util.NewsstandUtils;
import de.zalrevex.inews.util.Supplement;
import de.zalrevex.inews.util.SupplementUtil;
import inews.IBuildInfo;
import inews.XmlUtils;
import inews.model.AppConfig;
import inews.model.BarInfo;
import inews.model.Box;
import inews.model.IMediaBoxesClient;
import inews.model.Item;
import inews.model.NewsSite;
import inews.model.PDFTitle;
import inews.model.PDFTitle.MediaNode;
import inews.model.PDFTitle.MediaType;
import inews.model.PDFTitle.PublicationDate;
import inews.model.PDFTitle.PublicationDate.PDFEdition;
import inews.model.PDFTitle.PublicationDate.PDFEdition.PDFPage.PageBox;
import inews.model.Page;
import inews.model.PageSet;
import inews.model.QueryData;
import inews.model.SavedArticleInfo;
import inews.model.tickers.ParseWeather;
import inews.model.tickers.TickerEntry;
import inews.model.tickers.WeatherInfo;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.WeakHashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The main GUI Activity. It deals with the UI layout, the model data
 * is held by the {@code DataSource} instance.
 * <p>
 * Main screen of the app. Much of its state is static (instance, dataSource, display sizes, scale
 * offset), so dialogs and worker threads reach the activity through these fields rather than
 * through a reference they were given; that state outlives this activity.
 * <p>
 * Hlavní aktivita, jejich úkolem je zobrazit UI, odchytávat a handlovat
 * všechny potřebné eventy z UI a od vláken, volat metody controlleru nebo
 * dataSourcu, a pak provádět správné akce v uživatelském rozhraní.
 */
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
    // subsystem for reading app info
    // *************************************************************************
    //                public constants & static variables
    /** název a verze produktu **/
    public static IBuildInfo buildInfo;
    /** All current model data: configuration, user data, ... */
    //////////////////////////////////////////////////////////////////////
    // data root object
    /**
     * Static and shared by every instance. checkNewestIssue creates it when it is still null.
     */
    /**
     * dataSource and instance are static, so other classes reach them without holding a reference
     * to the activity.
     */
    public static DataSource dataSource;
    /** zda je zařízení Kindle Fire? **/
    public static boolean deviceIsKindle;
    public static boolean ga_tracking_active;
    public static boolean ga_tracking_user_id;
    /** Label of the table of contents */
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
    /** jsou stránky v aktuálním režimu zoomování? **/
    public static Boolean usePageScaling = true;
    public static float default_jsScaleOffset = 0.0f;
    /** rozdíl scale ve výchozí scale stránky **/
    public static float jsScaleOffset = default_jsScaleOffset;
    public static Boolean enable_jsCache = false;
    /**
     * The limit is in bytes, 128 * 1024 * 1024 = 134217728, because sizeOf below reports each
     * bitmap's byte count. Both must stay in the same unit or eviction will trigger at the wrong
     * size.
     */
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
    // may be changed with disk space available
    public static int CACHE_LIMIT;
    private static String CACHE_DIR;
    private static String CACHE_DIR_noSlash;
    /** Photo handed over to the gallery view */
    public static Bitmap galleryArticlePhoto;

    /**
     * Zjednodušený převod PATH pixelů na screen pixely
     */
    public static float pixelDensity;
    public static Object syncActivities = new Object();
    public static boolean dataSourceInitialized = false;
    //////////////////////////////////////////////////////////////////////
    // instance of main activity
    /** singleton instance **/
    public static MainActivity instance;


    public static boolean show_readmark_on_bottom;

    public static PDFTitle.PublicationDate.PDFEdition pdfEditionDisplayed = null;
    // true if some internal view is active
    public static boolean internalViewActive = false;

    public static float screenSizeInInch = 10;

    /**
     * Volatile because it is read and written from more than one thread.
     */
    static volatile boolean newsStandDownloading = false;
    /** Cleared when the bottom bar has its own search item */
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

    /* device info */
    private static String deviceID = null;

    // instance variables
    /**
     * Time in milliseconds from System.currentTimeMillis, compared against the current time in
     * checkNewestIssue.
     */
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
    // weather ticker
    private boolean weatherShown;
    private ShareManager shareManager;
    private MyGestureDetector mainGestureDetector;
    private PDFTitle.PublicationDate.PDFEdition editionInReader;
    private HorizontalScrollView navigationScrollView;
    /**
     * navbar - ticker - weather
     */
    private LinearLayout navigationBarLayout;
    public DisplayMetrics displayMetrics;
    private boolean activeLayoutIsLandscape;
    private ViewFlipper mainSwitcher;
    /**
     * Async callbacks compare against this to drop results for a date no longer shown.
     */
    // what publication date is continually being viewed
    // IPaper 4 Vars
    private PDFTitle.PublicationDate publicationDateToDisplay;
    private LinearLayout mainViewPanel;
    private LinearLayout mainViewFollowPanel1;
    private LinearLayout mainViewFollowPanel2;
    private View barExpansionItem;
    private ToggleButton cbx_attach_log;
    protected boolean debugFinished;
    protected boolean archiveLifeChanged;
    public Helper helper;
    /** First edition that is going to be downloaded. */
    public PDFTitle.PublicationDate.PDFEdition firstDownloadedEdition;
    public BookmarksActivity.FavoriteArticlesAdapter favoritesAdapter;
    //////////////////////////////////////////////////////////////////////
    // PDF manager
    public PDFManager pdfManager;
    MainHandler eventHandler;
    ImageView ivSplashScreenAd;
    long lastOnConfigurationChanged;
    //ms
    int tickerTime = 3000;
    private Thread tickerWorker = null;
    private boolean weatherIsReloaded = false;
    public GoogleBillingApi3Util mGoogleBillingServiceConnection = null;
    // History of visited screens (to support "Back" button)
    // main UI navigation
    private final ArrayList<Integer> screenHistory = new ArrayList<Integer>();
    private boolean activityPaused;
    private boolean activityStopped;
    public boolean offlineMode;
    //////////////////////////////////////////////////////////////////////
    // long time (slow) operations indications
    public ArrayList<Object> bgTasksIndication = new ArrayList<>();
    private boolean attachLogFile = false;
    public boolean updateFirstEdition = false;
    /** if auto update check is in progress */
    boolean isCheckingUpdate = false;
    private final ArrayList<ImageView> adSpacesViews = new ArrayList<ImageView>();
    /////////////////////////////////////////////////////////////////////////////////
    // Interstitial Ads
    private final ArrayList<RelativeLayout> adSpacesLayouts = new ArrayList<RelativeLayout>();
    // nastavujeme po celou dobu prefetch stranek.
    private boolean pagesReloading = false;
    /**
     * BottomBar management stuff
     */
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
    private final View.OnClickListener clickFollowIndView = new SwipeUpClickListener(this);
    private final View.OnClickListener clickFollowUpIndView = new SwipeDownClickListener(this);
    Activity contentActivity = null;
    boolean menuCreated = false;
    private final Hashtable<Integer, Long> htHandledOrientationChanges = new Hashtable<>();
    boolean[] pageEnsured = new boolean[8];
    //////////////////////////////////////////////////////////////////////
    // the selected edition for ipaper4 display; can be just name or fullname
    /**
     * name of the edition to open explicitly
     */
    public String ipaper4SelectedEdition = "";
    // 1 in portrait, 2 in landscape
    private int columnsForSubEditions = 0;
    private int followUpPageIndex;
    /**
     * Aktuálně horní článek melounu
     */
    // ^- means that edition could be displayed after its download
    /**
     * displayedPage is static, so it outlives a single activity object for as long as the process
     * lives.
     */
    private static Page displayedPage;
    private Page diplayedFollowPage;
    public static final int NAVBAR_VISIBLE = 0;
    public static final int NAVBAR_NONE_DARK = 1;
    public static final int NAVBAR_NONE_LIGHT = 2;
    final ArrayList<String> duplicityControl = new ArrayList<String>();
    static boolean isFetchingNewsstandContent;
    //////////////////////////////////////////////////////////////////////
    // platform dependent parameters (phone/tablet, landscape/portrait)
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
     * Keyed by edition id. The click handler treats missing values or values below 2 as not yet
     * readable.
     */
    /**
     * Static and keyed by edition ID, so the counts are shared by every instance. checkNewestIssue
     * resets an entry to 0 when it removes that edition.
     */
    // pdf edition download management
    /**
     * used to indicate page number being downloaded
     */
    public static HashMap<String, Integer> pageNumberDownloadIndication = new HashMap<>();
    static final List<ImageLoadingTask> todoLater = new ArrayList<ImageLoadingTask>();
    private static final Hashtable<String, Long> htClicks = new Hashtable<String, Long>();
    private int _tickerBottomMargin;
    private int _weatherBottomMargin;
    private boolean displayedPageIsLandscape;
    // ticker
    List<TickerEntry> tickerData;
    // toolbars
    private View workIndicator;
    boolean supplementReadable;
    private boolean ad_is_rendering = false;
    int tickerIndex = 0;
    // last reload timestamp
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
            runOnUiThread(new RemoveAdSpacesViewsRunnable(this, mainLayout));
            // New header ads are only added while the first child of the main switcher is shown,
            // and not when the user turned ads off ("showAds", default on).
            if(mainSwitcher.getDisplayedChild() != 0 || !getSharedPreferences("", MODE_PRIVATE).getBoolean("showAds", true))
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
                            iv.setOnClickListener(new OpenAdSpaceLinkClickListener(as.url));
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
        runOnUiThread(new ShowAlfaInterstitialAdSpaceRunnable(this, mainLayout, adLayout, adImage, space));
        if(!CommonUtils.isEmpty(space.url))
        {
            adImage.setOnClickListener(new OpenInterstitialAdLinkListener(space.url));
        }
        closeButton.setOnClickListener(new AddAlfaInterstitialAdSpaceClickListener(this));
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
        // Existing interstitials are removed first, so only the spaces of the given section
        // remain; none come while the user turned ads off ("showAds", default on).
        removeInterstitialAdSpaces();
        if (getSharedPreferences("", MODE_PRIVATE).getBoolean("showAds", true))
            runOnUiThread(new AddInterstitialAdSpacesRunnable(this, section, mainLayout));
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

    // forwards messages to the activity without keeping it alive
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
                // Once the activity has been collected, get() returns null and the resulting
                // exception is swallowed, so late messages are simply dropped.
                reference.get().handleMsg(msg);
            }
            catch(Exception e)
            {
                // the activity may already be gone; the message is dropped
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

        /**
         * The thread is listed in backgroundTasks only while run() executes, so a started thread
         * that has not yet entered run() is not counted. Because Throwable is caught, onFinished()
         * and the removal always follow doWork(). A thread cancelled before it runs skips doWork()
         * but still gets onFinished().
         */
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


	/**
	 * Cancels the running or queued download of the given edition.
	 * @param editionID
	 * @return true if a matching download was found
	 */
	public static boolean cancelEditionDownload(String editionID)
	{
		// Running downloads are searched before queued ones, and each list is locked only while it
		// is searched. Only the first match is cancelled. Requires that instance is already set.
		synchronized(instance.downloadTasks)
		{
			for (DownloadWorker pckg : instance.downloadTasks)
			{
				if (pckg.editionID.equals(editionID))
				{
					pckg.cancel(false);
					pckg.userCancelled = true;
					return true;
				}
			}
		}
		synchronized(instance.downloadTasksQueue)
		{
			for (DownloadWorker pckg : instance.downloadTasksQueue)
			{
				if (pckg.editionID.equals(editionID))
				{
					pckg.cancel(false);
					pckg.userCancelled = true;
					return true;
				}
			}
		}
		return false;
	}
	
	private void checkMainScreenLayout()
	{
		// The relayout happens only online, after the site is parsed, and while the first page is
		// active.
		if (offlineMode)
			return;
		
		if (!dataSource.isSiteParsed())
    		return;
		
		if (getActivePage() != 0)
			return;

		// Only an orientation mismatch between the device and the displayed page triggers a
		// rebuild.
		if (isLandscape() != isLandscapePageDisplayed())
		{
			if (MainActivity.displayedPage == null)
				return;
			// This fetches the variant of the displayed page that matches the current orientation.
			final Page page = dataSource.getSite().getPage(displayedPage.name, isLandscape(), true);
			mainViewPanel.post(new Runnable()
			{
				@Override
				public void run()
				{
					mainViewPanel.removeAllViews();
				}
			});
			// Both runnables go through the panel's message queue, so the views are removed before
			// the new page is filled 200 ms later.
			mainViewPanel.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						fillAndShowPage(page);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}, 200);
		}
	}

	private void cleanUpViews()
	{
		GridLayout gl = (GridLayout) findViewById(R.id.ipaper4_older);
		if (gl != null)
			gl.removeAllViews();
		
		View v = findViewById(R.id.left);
		// Supplements are cleared only when both the left and middle panels exist.
		if (v == null)
			return;
		v = findViewById(R.id.middle);
		if (v == null)
			return;
		
		GridView gv = (GridView) v.findViewById(R.id.gvSupplementsMid);
		if (gv != null) 
			gv.setAdapter(null);
		
		v = findViewById(R.id.left);
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.llSupplementsLeft);
		if (ll != null) 
			ll.removeAllViews();
	}

	/**
	 * Frees the data of every landscape and portrait variant of the displayed page's siblings,
	 * except the displayed page itself. Follow pages are freed without that check.
	 */
	private void clearInvisiblePages()
	{
		NewsSite site = dataSource.getSite();
		for (Page page : displayedPage.mParent.pages)
		{
			Page first, follow;
			
			// landscape (not on phones) and portrait variants of the page
			
			if (!PHONE_LAYOUT)
			{
				first = site.getPage(page.name, true, true);
				if (first != displayedPage)
					dataSource.clearPageData(first);
			}
			
			first = site.getPage(page.name, false, true);
			if (first != displayedPage)
				dataSource.clearPageData(first);

			// following pages in landscape (not on phones) and portrait
			
			if (!PHONE_LAYOUT)
			{
				for (int i = 0; i < site.getFollowPagesCount(page.name, true); i++)
				{
					follow = site.getFollowPage(page.name, true, i);
					// The first missing follow page ends the loop, even if the count is higher.
					if (follow == null)
						break;
					
					dataSource.clearPageData(follow);
				}
			}

			for (int i = 0; i < site.getFollowPagesCount(page.name, false); i++)
			{
				follow = site.getFollowPage(page.name, false, i);
				if (follow == null)
					break;
				
				dataSource.clearPageData(follow);
			}
		}
	}

	///////////
	private void createBottomBar()
	{
		barItems.clear();
		onClickListener = new BottomBarClickListener(this);
		
		LayoutInflater li = getLayoutInflater();
		LinearLayout ll = (LinearLayout) findViewById(R.id.bottom_panel);
		ll.removeAllViews();
		
		try
		{
			AppConfig cfg = dataSource.getConfig();
			if (cfg == null)
				return;
			BarInfo bi = cfg.getBarInfo(PHONE_LAYOUT);
			if (bi == null)
				return;
			
			// Black is the default. A bright background keeps black and a dark one switches to
			// white.
			int textColor = Color.BLACK;
			
			// Background
			try
			{
				if (bi.useBgColor)
				{
					ll.setBackgroundColor(bi.bgColor);
					if (Tools.isBrightColor(bi.bgColor))
						textColor = Color.BLACK;
					else
						textColor = Color.WHITE;
				}
			}
			catch (Exception e)
			{
			}

			// overriding the default text color
			try
			{
				int c = getResources().getInteger(R.integer.bottom_bar_text_color);
				// A resource value of 0 means no override, so fully transparent black cannot be
				// chosen as the text color.
				if (c != 0)
					textColor = c;
			}
			catch (Exception e)
			{}
			
			// Background image
			try
			{
				if (bi.useBgImage)
				{
					Bitmap bitmap;
					// RELOAD_UI skips the cached "_barbg" image and forces a new download.
					if (DataSource.RELOAD_UI)
						bitmap = null;
					else
						bitmap = MainActivity.getCachedImage("_barbg");
					if (bitmap != null)
					{
						Drawable drawable = new BitmapDrawable(getResources(), bitmap);
						ll.setBackground(drawable);
					}
					else
					{
						ImageLoadingTask task = new ImageLoadingTask(null, false, 0);
						task.saveImageName = "_barbg";
						task.onResultCall = new ImageLoadingTask.ResultCall2()
						{
							@Override
							public void imageDownloaded(Bitmap bitmap, byte[] bytes, boolean hasCachedImage)
							{
								// The downloaded background is applied only when the task reports
								// a cached image.
								if (hasCachedImage)
								{
									Drawable drawable = new BitmapDrawable(getResources(), bitmap);
									ll.setBackground(drawable);
								}
							}
						};
						task.onPostResultCall = task.onResultCall;
						// paths starting with "/" are relative to the base URL, others to the default URL
						task.executeNowOrLater((bi.bgImageURL.startsWith("/") ? cfg.baseURL : cfg.defaultURL) + bi.bgImageURL);
					}
				}
			}
			catch (Exception e)
			{
			}
			
			//////
			// bottom bar "Expansion" item
			
			barExpansionItem = li.inflate(R.layout.bar_exp_item, (ViewGroup)ll, false);
			barExpansionItem.setTag(TAG_BOTTOMBAR_EXPANSION);
			barExpansionItem.setOnClickListener(onClickListener);
			((TextView)barExpansionItem.findViewById(R.id.barItemLabel)).setTextColor(textColor);

			//////

			final int padding = getResources().getDimensionPixelSize(R.dimen.bbarimage_pad);

			int i = 0;
			LinearLayout newBarItem;
			ImageView iv;
			TextView tv;
			
			for (BarInfo.BarItem item : bi.items)
			{
				if (!item.show)
					continue;
				
				if (item.name.equals("search"))
					tocSearch = false;
				
				newBarItem = (LinearLayout) li.inflate(R.layout.bar_item, (ViewGroup)ll, false);
				iv = (ImageView) newBarItem.findViewById(R.id.barItemImage);
				tv = (TextView) newBarItem.findViewById(R.id.barItemLabel);
				
				newBarItem.setContentDescription("bottomBarItem_"+item.name);
				
				if (item.imageLoaded != null)
					iv.setImageBitmap(item.imageLoaded);
				else
					item.ensureImage(cfg, true, iv);
				if (item.label == null || item.label.length() == 0)	
					tv.setVisibility(View.GONE);
				else
				{
					tv.setText(item.label);
					tv.setVisibility(View.VISIBLE);
				}
				tv.setTextColor(textColor);
				
				i++;		// number of visible items
				
				barItems.add(newBarItem);
				// Only items without a label get the extra image padding.
				if ((item.label == null ? 0 : item.label.length()) == 0 && padding > 0)
					iv.setPadding(padding, padding, padding, padding);
				ll.addView(newBarItem);
				newBarItem.setTag(item);
				newBarItem.setOnClickListener(onClickListener);
			}
			// The weight sum counts only the shown bar items. The expansion item is not included.
			ll.setWeightSum(i);

			/* after layout, the items that do not fit go into the expansion item,
			 * which is then placed last
			 */
			ll.post(new CreateBottomBarRunnable(this));
		}
		catch (Exception e)
		{
			// Any failure is only logged, so the bar may be left partly built.
			LogUtils.e(e);
		}
	}

	void onBottomBarClick(View view)
	{
		// Bar items are recognised by the type of their tag, the expansion item by tag
		// identity.
		if (view.getTag() instanceof BarInfo.BarItem)
		{
			BarInfo.BarItem item = (BarInfo.BarItem) view.getTag();
			clicked_bottomBarItem(item);
		}
		else if (view.getTag() == TAG_BOTTOMBAR_EXPANSION)
		{
			view.setPadding(0, 0, 0, 0);
			showExpansionOptions();
		}
	}

	///////////////

	
	/**
	 * Returns whether the event was handled, so it can back a long-click listener directly.
	 */
	public interface ArchiveEditionRemover {
		public boolean removeEditionFromArchive(View view);	
	}


	/**
	 * Builds the edition page for a publication date. Null means the first date of the first
	 * title. A failure in that lookup is only printed.
	 */
	private void createIPaperDatePage(PDFTitle.PublicationDate publicationDate) {
		LogUtils.i("createIPaperDatePage publicationDate: " + publicationDate);
		if (publicationDate == null) {
			// find the newest date to show
			// (for this time it is at index 0)
			try {
				publicationDate = dataSource.getPDFTitles().get(0).publDates.get(0);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Final copy for the anonymous callbacks, which may run after the local variable changes.
		final PDFTitle.PublicationDate finalPublicationDate = publicationDate;

		View mainpanel = findViewById(R.id.ipaper4inc);
		mainpanel.setVisibility(View.VISIBLE);

		try {
			boolean loading = false;
			// run the server download of editions list for current date
			if (!publicationDate.loadedAllEditions && CommonUtils.notEmpty(publicationDate.href)) {
				// The list is emptied before the fetch refills it. The loading flag set below
				// keeps the edition panel invisible until runPostUI renders again.
				publicationDate.editions.clear();
				runWorkerThread(new BgRunnable("fetch " + publicationDate.name, true, false, true) {
					@Override
					boolean shouldFinnish() {
						return true;
					}

					@Override
					public void runPostUI() {
						// Re-render only if this date is still the one on screen. A late fetch for
						// another date must not overwrite the current page.
						if (publicationDateToDisplay == finalPublicationDate) {
							createIPaperDatePage(finalPublicationDate);
						}
					}

					@Override
					public void doWork() throws Throwable {
						// The date id marks a running fetch. Rendering checks it further down to
						// show the work indicator and stop early. onFinished removes it so the
						// mark does not linger.
						bgTasksIndication.add(finalPublicationDate.id);
						try {
							dataSource.fetchAllDateEditions(finalPublicationDate, this);
						} catch (Exception e) {

						}
					}

					@Override
					public void onFinished() {
						bgTasksIndication.remove(finalPublicationDate.id);
						super.onFinished();
					}

				}, 6, finalPublicationDate);
				loading = true;
			}

			// sort the downloaded editions at the beginning
			ArrayList<PDFTitle.PublicationDate.PDFEdition> tmp = new ArrayList<>();
			// Stable partition: editions that already have pages move to the front, and each group
			// keeps its order. [A(0), B(3), C(0), D(5)] becomes [B, D, A, C].
			for (PDFTitle.PublicationDate.PDFEdition pdfEdition : publicationDate.editions) {
				if (pdfEdition.pages.size() > 0)
					tmp.add(pdfEdition);
			}

			publicationDate.editions.removeAll(tmp);
			publicationDate.editions.addAll(0, tmp);

			// Older publication dates are fetched until the main title holds numberOfPublDates
			// entries. After that the flag stops further fetches. "1_" marks this task in
			// bgTasksIndication.
			if (!dataSource.isOlderTitlesFetched()) {
				runWorkerThread(new BgRunnable("fetch_pdf", true, false, true) {

					@Override
					public void runPostUI() {
					}

					@Override
					boolean shouldFinnish() {
						return true;
					}

					@Override
					public void doWork() throws Throwable {
						bgTasksIndication.add("1_");
						dataSource.fetchLatestPDFPubDates(this);
						if (dataSource.getMainPDFTitle().publDates.size() >= dataSource.getMainPDFTitle().numberOfPublDates)
							dataSource.setOlderTitlesFetched(true);
					}

					@Override
					public void onFinished() {
						bgTasksIndication.remove("1_");
						super.onFinished();
					}

				}, 3);
			}

			// no editions for this date - use the publication date of a downloaded edition with the same date
			PDFTitle.PublicationDate publication = publicationDate;
			// With no editions for this date, borrow the owner of a downloaded edition with an
			// equal date. The loop does not break, so the last match wins.
			if (publicationDate.editions.isEmpty()) {
				for ( PDFTitle.PublicationDate.PDFEdition currentEdition : dataSource.getDownloadedPDFEditions(-1) ){
					if (currentEdition.getOwner().date.equals(publication.date))
					{
						publication = currentEdition.getOwner();
					}
				}
			}
			// Rebuild the list in config order, keeping only editions whose name appears in the
			// config. Others are dropped, and a name listed twice in the config adds the edition
			// twice.
			ArrayList<AppConfig.Edition> visibleEditions = dataSource.getConfig().editions;
			ArrayList<PDFTitle.PublicationDate.PDFEdition> editions=new ArrayList<>();
			for (AppConfig.Edition edition:visibleEditions){
				// A stored full name is replaced by the simple name and persisted under
				// "selection", so later lookups compare by name.
				if (ipaper4SelectedEdition.equals(edition.fullname)) {  // selection contains fullname
					ipaper4SelectedEdition = edition.name;
					SharedPreferences sharedPrefs = getSharedPreferences("", MODE_PRIVATE);
					final SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putString("selection", ipaper4SelectedEdition).apply();   // now remember simple name
				}
				for (PDFTitle.PublicationDate.PDFEdition ed:publicationDate.editions){
					if (ed.name.equals(edition.name)){
						editions.add(ed);
					}
				}

			}
			// When publication is still this same date, it now sees the filtered list as well.
			publicationDate.editions=editions;
			publicationDateToDisplay = publicationDate;


			//Simple name or id
			if (CommonUtils.isEmpty(ipaper4SelectedEdition))
				ipaper4SelectedEdition = GlobalPurchaseUtil.getNewsstandConfig(this).preferedEditionId;    // try from config
			if (CommonUtils.isEmpty(ipaper4SelectedEdition)) {
				SharedPreferences sharedPrefs = getSharedPreferences("", MODE_PRIVATE);
				ipaper4SelectedEdition = sharedPrefs.getString("selection", ""); // try previously selected edition
			}
			if (CommonUtils.isEmpty(ipaper4SelectedEdition) && publicationDateToDisplay != null && publicationDateToDisplay.editions != null && publicationDateToDisplay.editions.size() > 0) {// try an edition that is shown
				for (PDFTitle.PublicationDate.PDFEdition edition : publicationDateToDisplay.editions) {
					AppConfig.Edition e = dataSource.getEditionByID(edition.id);
					if (e.isShown)
						ipaper4SelectedEdition = edition.name;
				}

			}

			PDFTitle.PublicationDate.PDFEdition editionInReader;
			// Defaults to the first edition when nothing matches the selection. An empty list
			// throws here, and the outer catch ends the method.
			editionInReader = publication.editions.get(0);
			// The headline name is looked up from the selection even when no edition matches it.
			String editionNameByID= dataSource.getEditionNameByID(ipaper4SelectedEdition);
			for (PDFTitle.PublicationDate.PDFEdition ed : publication.editions) {
				if (ed.name.equals(ipaper4SelectedEdition)) {
					editionNameByID= dataSource.getEditionNameByID(ed.name);
					editionInReader = ed;
					break;
				}
			}
			View edlayout = findViewById(R.id.left);
			View middlepanel = findViewById(R.id.middle);
			View rightpanel = findViewById(R.id.right);
			GridLayout ipaper4_other; //right panel editions, for now all other layers as "older"
			ipaper4_other = findViewById(R.id.ipaper4_older);

			if (ipaper4_other != null)
				ipaper4_other.removeAllViews();

			// INVISIBLE, not GONE, so the panel keeps its space while editions load.
			if (loading){
				edlayout.setVisibility(View.INVISIBLE);

			}
			else {
				edlayout.setVisibility(View.VISIBLE);

				TextView tvDate = (TextView) mainpanel.findViewById(R.id.tvCalDate);
				final ImageView ivIcon = (ImageView) mainpanel.findViewById(R.id.ivCalIcon);
				tvDate.setVisibility(View.GONE);
				ivIcon.setVisibility(View.GONE);
				TextView tvEditionTitle = (TextView) mainpanel.findViewById(R.id.tvEditionDate);
				tvEditionTitle.setText(pdfManager.getEditionFormattedDate(publication.date));

				TextView tvEditionHeadline = (TextView)edlayout.findViewById(R.id.tvEditionHeadline);
				tvEditionHeadline.setText(editionNameByID);

			// Phones hide the middle and right panels. Tablets show the middle panel only in
			// landscape, and ads go to the middle panel when it is visible, otherwise to the right
			// one.
			if (PHONE_LAYOUT) {

				middlepanel.setVisibility(View.GONE);
				rightpanel.setVisibility(View.GONE);
			} else {
				if (!isLandscape()) {
					middlepanel.setVisibility(View.GONE);
				} else {
					middlepanel.setVisibility(View.VISIBLE);
				}

				final View.OnClickListener newNewsParamChangeListener = new CreateIPaperDateClickListener(this);

				findViewById(R.id.ivCalIcon).setOnClickListener(newNewsParamChangeListener);

				// Ads need the config switch and the user's "showAds" preference, which defaults
				// to on.
				if (dataSource.getConfig().epaperAdvActive && getSharedPreferences("", MODE_PRIVATE).getBoolean("showAds", true)) {
					// Ad source priority below: Google ad unit, then Adnuntius unit, then the ad
					// code web view (API 19+ with a code URL or Google id), then a plain image ad.
					boolean adnuntiusAdsApiEnabled = AndroidUtils.getAndroidVersion() >= 19 && (CommonUtils.notEmpty(dataSource.getConfig().epaperAdvCodeUrl) || CommonUtils.notEmpty(dataSource.getConfig().googleAdID));

					// put data onto the bottom area
					ImageView ivIPaperImageAd = null;
					WebView wvIPaperAdCode = null;
					if (middlepanel.getVisibility() == View.GONE) {
						rightpanel.findViewById(R.id.ad_area).setVisibility(View.VISIBLE);
						if (CommonUtils.notEmpty(dataSource.getConfig().googleAdID)) {
							rightpanel.findViewById(R.id.tvAdImage1).setVisibility(View.VISIBLE);
							ConstraintLayout layout = rightpanel.findViewById(R.id.ad_area);
							//Assumption is the TextView already exists in the view and is constrained
							//to the Top of the layout bin,
							ConstraintSet constraintSet = new ConstraintSet();

							//Create AdView, add to layout
							AdManagerAdView mAdView = new AdManagerAdView(this);
							mAdView.setLayoutParams(new WindowManager.LayoutParams(
									WindowManager.LayoutParams.WRAP_CONTENT,
									WindowManager.LayoutParams.WRAP_CONTENT));
							// ConstraintSet works on view ids, so the created ad view needs a
							// generated one.
							mAdView.setId(View.generateViewId());

							mAdView.setAdUnitId(dataSource.getConfig().googleAdID);
							mAdView.setAdSizes(new AdSize(dataSource.getConfig().googleAdWidth, dataSource.getConfig().googleAdHeight));
							AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
							mAdView.loadAd(adRequest);
							layout.removeView(mAdView);
							layout.addView(mAdView);

							//Clone config from main Layout
							constraintSet.clone(layout);

							//Create a constraint from Bottom of the ad label to Top of Banner Ad
							constraintSet.connect(rightpanel.findViewById(R.id.tvAdImage1).getId(),
									ConstraintSet.BOTTOM,
									mAdView.getId(),
									ConstraintSet.TOP,
									4);

							//Create Constraints from Ad to Sides/Parent Bottom
							constraintSet.connect(mAdView.getId(), ConstraintSet.BOTTOM, layout.getId(), ConstraintSet.BOTTOM, 8);
							constraintSet.connect(mAdView.getId(), ConstraintSet.LEFT, layout.getId(), ConstraintSet.LEFT, 8);
							constraintSet.connect(mAdView.getId(), ConstraintSet.RIGHT, layout.getId(), ConstraintSet.RIGHT, 8);
							// The ad size is in dp, but constrainHeight and constrainWidth take
							// pixels. A 300x250 ad at density 2.0 is constrained to 600x500 px.
							constraintSet.constrainHeight(mAdView.getId(), (int) (dataSource.getConfig().googleAdHeight * getResources().getDisplayMetrics().density));
							constraintSet.constrainWidth(mAdView.getId(), (int) (dataSource.getConfig().googleAdWidth * getResources().getDisplayMetrics().density));

							//Apply Constraints to the layout
							constraintSet.applyTo(layout);
						} else if (CommonUtils.notEmpty(dataSource.getConfig().adnuntiusID)) {
							rightpanel.findViewById(R.id.tvAdImage1).setVisibility(View.VISIBLE);
							ConstraintLayout layout = rightpanel.findViewById(R.id.ad_area);
							//Assumption is the TextView already exists in the view and is constrained
							//to the Top of the layout bin,
							ConstraintSet constraintSet = new ConstraintSet();

							//Create AdView, add to layout
							AdnuntiusAdWebView mAdView = new AdnuntiusAdWebView(instance);
							mAdView.setLayoutParams(new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.MATCH_PARENT,
									FrameLayout.LayoutParams.WRAP_CONTENT));
							mAdView.setId(View.generateViewId());

							mAdView.loadFromApi("{\"adUnits\": [{\"auId\": \"" + dataSource.getConfig().adnuntiusID + "\", \"kv\": [{\"version\":\"10\"}]}]}", new CompletionHandler() {
								@Override
								public void onComplete(int auId) {
									Log.d("Adnuntius", "Tablet Completed ad: " + auId);
								}

								@Override
								public void onFailure(String msg) {
									Log.d("Adnuntius", "Tablet Failure: " + msg);
								}
							});
							layout.removeView(mAdView);
							layout.addView(mAdView);

							//Clone config from main Layout
							constraintSet.clone(layout);

							//Create a constraint from Bottom of the ad label to Top of Banner Ad
							constraintSet.connect(rightpanel.findViewById(R.id.tvAdImage1).getId(),
									ConstraintSet.BOTTOM,
									mAdView.getId(),
									ConstraintSet.TOP,
									4);

							//Create Constraints from Ad to Sides/Parent Bottom
							constraintSet.connect(mAdView.getId(), ConstraintSet.BOTTOM, layout.getId(), ConstraintSet.BOTTOM, 8);
							constraintSet.connect(mAdView.getId(), ConstraintSet.LEFT, layout.getId(), ConstraintSet.LEFT, 8);
							constraintSet.connect(mAdView.getId(), ConstraintSet.RIGHT, layout.getId(), ConstraintSet.RIGHT, 8);

							//Apply Constraints to the layout
							constraintSet.applyTo(layout);
						} else if (adnuntiusAdsApiEnabled) {
							rightpanel.findViewById(R.id.tvAdImage1).setVisibility(View.VISIBLE);
							wvIPaperAdCode = (WebView) rightpanel.findViewById(R.id.wvIPaperAd1);
							wvIPaperAdCode.setVisibility(View.VISIBLE);
						} else {
							rightpanel.findViewById(R.id.tvAdImage1).setVisibility(View.VISIBLE);
							ivIPaperImageAd = (ImageView) rightpanel.findViewById(R.id.ivImageAd1);
							ivIPaperImageAd.setVisibility(View.VISIBLE);
						}
					} else {
						if (CommonUtils.notEmpty(dataSource.getConfig().googleAdID)) {
							middlepanel.findViewById(R.id.tvAdImage1).setVisibility(View.VISIBLE);
							ConstraintLayout layout = middlepanel.findViewById(R.id.ad_area);
							//Assumption is the TextView already exists in the view and is constrained
							//to the Top of the layout bin,
							ConstraintSet constraintSet = new ConstraintSet();

							//Create AdView, add to layout
							AdManagerAdView mAdView = new AdManagerAdView(this);
							mAdView.setLayoutParams(new WindowManager.LayoutParams(
									WindowManager.LayoutParams.WRAP_CONTENT,
									WindowManager.LayoutParams.WRAP_CONTENT));
							mAdView.setId(View.generateViewId());

							mAdView.setAdUnitId(dataSource.getConfig().googleAdID);
							mAdView.setAdSizes(new AdSize(dataSource.getConfig().googleAdWidth, dataSource.getConfig().googleAdHeight));
							AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
							mAdView.loadAd(adRequest);
							layout.removeView(mAdView);
							layout.addView(mAdView);

							//Clone config from main Layout
							constraintSet.clone(layout);

							//Create a constraint from Bottom of the ad label to Top of Banner Ad
							constraintSet.connect(middlepanel.findViewById(R.id.tvAdImage1).getId(),
									ConstraintSet.BOTTOM,
									mAdView.getId(),
									ConstraintSet.TOP,
									4);

							//Create Constraints from Ad to Sides/Parent Bottom
							constraintSet.connect(mAdView.getId(), ConstraintSet.BOTTOM, layout.getId(), ConstraintSet.BOTTOM, 8);
							constraintSet.connect(mAdView.getId(), ConstraintSet.LEFT, layout.getId(), ConstraintSet.LEFT, 8);
							constraintSet.connect(mAdView.getId(), ConstraintSet.RIGHT, layout.getId(), ConstraintSet.RIGHT, 8);
							constraintSet.constrainHeight(mAdView.getId(), (int) (dataSource.getConfig().googleAdHeight * getResources().getDisplayMetrics().density));
							constraintSet.constrainWidth(mAdView.getId(), (int) (dataSource.getConfig().googleAdWidth * getResources().getDisplayMetrics().density));

							//Apply Constraints to the layout
							constraintSet.applyTo(layout);
						} else if (CommonUtils.notEmpty(dataSource.getConfig().adnuntiusID)) {
							middlepanel.findViewById(R.id.tvAdImage1).setVisibility(View.VISIBLE);
							ConstraintLayout layout = middlepanel.findViewById(R.id.ad_area);
							//Assumption is the TextView already exists in the view and is constrained
							//to the Top of the layout bin,
							ConstraintSet constraintSet = new ConstraintSet();

							//Create AdView, add to layout
							AdnuntiusAdWebView mAdView = new AdnuntiusAdWebView(instance);
							mAdView.setLayoutParams(new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.MATCH_PARENT,
									FrameLayout.LayoutParams.WRAP_CONTENT));
							mAdView.setId(View.generateViewId());

							mAdView.loadFromApi("{\"adUnits\": [{\"auId\": \"" + dataSource.getConfig().adnuntiusID + "\", \"kv\": [{\"version\":\"10\"}]}]}", new CompletionHandler() {
								@Override
								public void onComplete(int auId) {
									Log.d("Adnuntius", "Tablet Completed ad: " + auId);
								}

								@Override
								public void onFailure(String msg) {
									Log.d("Adnuntius", "Tablet Failure: " + msg);
								}
							});
							layout.removeView(mAdView);
							layout.addView(mAdView);

							//Clone config from main Layout
							constraintSet.clone(layout);

							//Create a constraint from Bottom of the ad label to Top of Banner Ad
							constraintSet.connect(rightpanel.findViewById(R.id.tvAdImage1).getId(),
									ConstraintSet.BOTTOM,
									mAdView.getId(),
									ConstraintSet.TOP,
									4);

							//Create Constraints from Ad to Sides/Parent Bottom
							constraintSet.connect(mAdView.getId(), ConstraintSet.BOTTOM, layout.getId(), ConstraintSet.BOTTOM, 8);
							constraintSet.connect(mAdView.getId(), ConstraintSet.LEFT, layout.getId(), ConstraintSet.LEFT, 8);
							constraintSet.connect(mAdView.getId(), ConstraintSet.RIGHT, layout.getId(), ConstraintSet.RIGHT, 8);

							//Apply Constraints to the layout
							constraintSet.applyTo(layout);
						} else if (adnuntiusAdsApiEnabled) {
							middlepanel.findViewById(R.id.tvAdImage1).setVisibility(View.VISIBLE);
							wvIPaperAdCode = (WebView) middlepanel.findViewById(R.id.wvIPaperAd1);
							wvIPaperAdCode.setVisibility(View.VISIBLE);
						} else {
							middlepanel.findViewById(R.id.tvAdImage1).setVisibility(View.VISIBLE);
							ivIPaperImageAd = (ImageView) middlepanel.findViewById(R.id.ivImageAd1);
							ivIPaperImageAd.setVisibility(View.VISIBLE);
						}
						// With the ad in the middle panel, the right panel's ad area is hidden, so
						// only one ad area shows.
						rightpanel.findViewById(R.id.ad_area).setVisibility(View.GONE);
					}

					final View.OnClickListener adClickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A relative click URL is prefixed with baseURL. API 19+ opens it in
							// the internal web view, older versions externally.
							String url = dataSource.getConfig().epaperAdvUrl;

							if (url != null) {
								if (!url.startsWith("http"))
									url = dataSource.getConfig().baseURL + url;

								GoogleAnalyticsUtils.sendAdwebHit(instance, "adweb-url", url);

								if (AndroidUtils.getAndroidVersion() >= 19) {
									openInternalWebViewx(url, true);
								} else {
									openExternalWebView(url);
								}
							}
						}
					};

					if (wvIPaperAdCode != null) {

						String url = dataSource.getConfig().epaperAdvCodeUrl;

						WebSettings webSettings = wvIPaperAdCode.getSettings();
						webSettings.setBuiltInZoomControls(false);
						webSettings.setJavaScriptEnabled(false);
						webSettings.setSupportMultipleWindows(false);
						webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
						webSettings.setLoadsImagesAutomatically(true);
						webSettings.setDomStorageEnabled(true);
						webSettings.setLoadWithOverviewMode(true);
						webSettings.setUseWideViewPort(true);

						wvIPaperAdCode.loadUrl(url);

					} else if (ivIPaperImageAd != null && ivIPaperImageAd.getVisibility() == View.VISIBLE) {
						ivIPaperImageAd.setOnClickListener(adClickListener);
						ImageLoadingTask task = new ImageLoadingTask(ivIPaperImageAd, 1);
						task.anim_2 = true;
						task.scale = false;

						String adImageUrl = dataSource.getConfig().epaperAdvImageUrl;
						if (adImageUrl != null) {
							// A relative image URL is prefixed with defaultURL, not baseURL.
							if (!adImageUrl.startsWith("http"))
								adImageUrl = dataSource.getConfig().defaultURL + adImageUrl;

							task.executeNowOrLater(adImageUrl);
						}
					}
					// end of initializing ads
				} else {
					rightpanel.findViewById(R.id.ad_area).setVisibility(View.GONE);
					if (middlepanel.getVisibility() == View.VISIBLE)
						middlepanel.findViewById(R.id.ad_area).setVisibility(View.GONE);
				}

			}
				// Shared by long click and close mark. An edition that is downloading gets a
				// cancel prompt instead of delete. Returning true consumes the long click.
				ArchiveEditionRemover editonRemover = new ArchiveEditionRemover() {
					@Override
					public boolean removeEditionFromArchive(final View view) {
						final PDFTitle.PublicationDate.PDFEdition ed = (PDFTitle.PublicationDate.PDFEdition) view.getTag();
						if (ed.downloading || isEditionDownloading(ed.id)) {
							// dont give opportunity to remove in this case
							final AlertDialog.Builder builder = new AlertDialog.Builder(instance);
							builder.setMessage(R.string.cancel_edition_download).setCancelable(true).setPositiveButton(instance.getString(R.string.yes), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int d) {
									dialog.dismiss();
									cancelEditionDownload(ed.id);
								}
							}).setNegativeButton(instance.getString(R.string.no), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
							builder.create().show();
							return true;
						}

						final AlertDialog.Builder builder = new AlertDialog.Builder(instance);
						builder.setMessage(R.string.delete_edition).setCancelable(true).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int d) {
								dialog.dismiss();
								pdfManager.deleteArchivedEdition(ed, true, true);
								ensureUI(6);
								updateUI(6, finalPublicationDate);
							}
						}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						builder.create().show();
						return true;
					}
				};

				View.OnLongClickListener onLongClickListener = new ArchiveEditionLongClickListener(editonRemover);

				View.OnClickListener onCloseMarkClickListener = new ArchiveEditionClickListener(editonRemover);

				int supplementCounter = 0;
				// Reset on every render; it becomes true only when an update download is started
				// from the prompt below.
				supplementReadable = false;

				try {
					// process the supplements
					supplementCounter = createSupplementPages(publicationDateToDisplay);
					// One-page epaper needs epaperViewActive plus either supplements or the
					// "channelObjects" supplement type.
					boolean isOnePageEpaper = dataSource.getConfig().epaperViewActive && (supplementCounter > 0 || getAppConf().epaperSupplementType.equals("channelObjects"));
					// Tablets, and phones in one-page epaper mode, show the single title edition
					// instead of the grid.
					if (!PHONE_LAYOUT || isOnePageEpaper) {
						View editionGridView = edlayout.findViewById(R.id.editions_gridview);
						editionGridView.setVisibility(View.GONE);
						Bitmap cachedBitmap = pdfManager.getEditionTitlePageCachedImage(editionInReader, 1, true);
						ConstraintLayout editionItemLayout = (ConstraintLayout) edlayout.findViewById(R.id.include);
						editionItemLayout.setVisibility(View.VISIBLE);

						ImageView iconImageView = (ImageView) editionItemLayout.findViewById(R.id.image);
						iconImageView.setTag(editionInReader);
					edlayout.setTag(editionInReader);

						// applyTo triggers another layout pass, so the listener removes itself
						// after the first run.
						editionItemLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

							@Override
							public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
								ConstraintSet set = new ConstraintSet();
								set.clone(editionItemLayout);

								Drawable imgDrawable = iconImageView.getDrawable();
								// The aspect ratios are height divided by width. A 1000x1400 cover
								// gives 1.4, and a 500 wide by 600 high area gives 1.2. The cover
								// is relatively taller, so its height follows the constraints and
								// its width wraps the content.
								float imgAspect = (float) imgDrawable.getBounds().height() / (float) imgDrawable.getBounds().width();
								float paperW = editionItemLayout.getWidth() - editionItemLayout.getPaddingLeft() - editionItemLayout.getPaddingRight();
								// Available height is the layout's measured height minus the
								// headline's, so the cover is sized against the space left below
								// the headline.
								float paperH = editionItemLayout.getMeasuredHeightAndState() - editionItemLayout.findViewById(R.id.tvEditionHeadline).getMeasuredHeightAndState();
								float paperAspect = (float) paperH / paperW;
								if (imgAspect > paperAspect) { // paper is more wide => width from content, height from constraints
									set.constrainWidth(iconImageView.getId(), ConstraintSet.WRAP_CONTENT);
									set.constrainHeight(iconImageView.getId(), ConstraintSet.MATCH_CONSTRAINT);
								} else { // width from constraints, height from content
									set.constrainWidth(iconImageView.getId(), ConstraintSet.MATCH_CONSTRAINT);
									set.constrainHeight(iconImageView.getId(), ConstraintSet.WRAP_CONTENT);
								}
								set.applyTo(editionItemLayout);
								editionItemLayout.removeOnLayoutChangeListener(this);
								// these automatically call onLayoutChange, so we need to remove this listener
							}
						});

						// download the title image only when online and not cached, otherwise use the cached bitmap
						if (AndroidUtils.isNetworkConnected(this)) {
							if (cachedBitmap == null) {
								// downloading bitmap
								if (editionInReader.hasPreview()) {
									// The placeholder stays until the medium preview finishes
									// loading.
									iconImageView.setImageResource(R.drawable.dummypage_big);
									if (CommonUtils.notEmpty(editionInReader.getPreviewMedium())) {
										ImageLoadingTask editionIpaperImgTask = new ImageLoadingTask(iconImageView, false, 6);
										editionIpaperImgTask.ipaperImage = true;
										editionIpaperImgTask.ipaperSize = 1;
										editionIpaperImgTask.ipaperEdition = editionInReader;
										editionIpaperImgTask.executeNowOrLater(dataSource.getBaseURL() + editionInReader.getPreviewMedium());
									}
								} else {
									iconImageView.setImageResource(R.drawable.dummypage_big);
								}
							} else {
								iconImageView.setImageBitmap(cachedBitmap);
							}
						} else
							iconImageView.setImageBitmap(cachedBitmap);

						ImageView closeMarkImage = (ImageView) edlayout.findViewById(R.id.close_mark);
						closeMarkImage.setOnClickListener(onCloseMarkClickListener);
						closeMarkImage.setTag(editionInReader);
						iconImageView.setOnLongClickListener(onLongClickListener);

						// Precedence is (edit mode required and off) OR not downloaded, which
						// hides the mark. The next rule can show it again for downloading or
						// downloaded editions when editing is allowed.
						if (getAppConf().epaperShowEditMode && !editionEditMode || isEditionDownloaded(editionInReader.getOwner(), editionInReader.name) == null)
							closeMarkImage.setVisibility(View.GONE);
						else closeMarkImage.setVisibility(View.VISIBLE);

						// in edit mode, show close mark for downloading or downloaded editions
						if ((!getAppConf().epaperShowEditMode || editionEditMode) && (isEditionDownloading(editionInReader.id) || pdfManager.isEditionDownloaded(editionInReader)))
							closeMarkImage.setVisibility(View.VISIBLE);

						final View.OnClickListener onClickListener = editionCoverListener(edlayout);
						iconImageView.setOnClickListener(onClickListener);

						iconImageView.setTag(editionInReader);

						// While this date's fetch is still running, show the indicator and return
						// before the state update and the second stage.
						if (bgTasksIndication.contains(publicationDate.id)) {
							showWorkIndicator();
							return;
						}
					}
					else {
						((ConstraintLayout) edlayout.findViewById(R.id.include)).setVisibility(View.GONE);
						View editionGridView = edlayout.findViewById(R.id.editions_gridview);
						editionGridView.setVisibility(View.VISIBLE);
						if (dataSource.getConfig().epaperViewActive) {
							TextView monthDate = (TextView) mainpanel.findViewById(R.id.tvEditionDate);
							monthDate.setText(editionNameByID);
						}

					} } catch (Exception e) {
						e.printStackTrace();
					}
				pdfManager.updateEditionUIState_forDatessPage(edlayout, getDownloadingEditionOrSelf(editionInReader));

				if (finalPublicationDate.loadedAllEditions) {
					LogUtils.i("::createIPaperDatePage - editons are already loaded for pubdate " + supplementCounter);
					// The second stage is skipped when neither the grid nor the right panel is
					// visible.
					if (edlayout.findViewById(R.id.editions_gridview).getVisibility() != View.VISIBLE && rightpanel.getVisibility() != View.VISIBLE)
						return;
					// epaperViewActive selects the date layout; otherwise the editions layout is
					// built.
					if (dataSource.getConfig().epaperViewActive) {
						createIPaperDatePage2(publicationDate, supplementCounter);
					} else {
						createIPaperEditionsPage2(publicationDate, supplementCounter);
					}
				} else {
					LogUtils.i("::createIPaperDatePage - fetch editions for pubdate");
					if (edlayout.findViewById(R.id.editions_gridview).getVisibility() != View.VISIBLE && rightpanel.getVisibility() != View.VISIBLE)
						return;
					final int finalSupplementsCount = supplementCounter;
					// Editions are fetched first. runPostUI builds the second stage only if this
					// date is still displayed.
					runWorkerThread(new BgRunnable("fetch " + publicationDate.name, true, false, true) {
						@Override
						public void runPostUI() {
							LogUtils.i("::createIPaperDatePage - call now createIPaperDatePage2");
							if (publicationDateToDisplay == finalPublicationDate) {
								if (dataSource.getConfig().epaperViewActive) {
									createIPaperDatePage2(finalPublicationDate, finalSupplementsCount);
								} else {
									createIPaperEditionsPage2(finalPublicationDate, finalSupplementsCount);
								}
							}
						}
						@Override
						boolean shouldFinnish() {
							return true;
						}
						@Override
						public void doWork() throws Throwable {
							bgTasksIndication.add(finalPublicationDate.id);
							try {
								dataSource.fetchAllDateEditions(finalPublicationDate, this);
							} catch (Exception e) { }
						}
						@Override
						public void onFinished() {
							bgTasksIndication.remove(finalPublicationDate.id);
							super.onFinished();
						}
					}, 6, finalPublicationDate);
				}}
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	/**
	 * Opens a tapped edition cover: the purchase dialog when unpaid, the download question when
	 * not downloaded, else the reader. edlayout is the edition's item, with its progress bar.
	 */
	View.OnClickListener editionCoverListener(final View edlayout) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final PDFTitle.PublicationDate.PDFEdition edition = (PDFTitle.PublicationDate.PDFEdition) v.getTag();
				// An edition that is neither downloaded nor paid leads to the
				// purchase prompt instead.
				if (!pdfManager.isEditionDownloaded(edition) && !isEditionPaid(edition)) {
					askEditionPurchase(instance, edition);
					return;
				}

				final Integer downloadingPages = pageNumberDownloadIndication.get(edition.id);
				// Refreshes the downloading state against the whole content view,
				// using the edition being downloaded if one exists.
				final Runnable showDownloadingProgress = new Runnable() {
					@Override
					public void run() {
						View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
						pdfManager.updateEditionUIState_forDatessPage(rootView, getDownloadingEditionOrSelf(edition));
					}
				};


				if (edition.downloading || isEditionDownloading(edition.id)) {
					if (!generateSingleClicks("iPaperPageEdition", 4000L))
						return;
					// The reader opens during a download only once at least 2
					// pages exist, by the edition's own counter or the static
					// per-id indication. Below that the user only gets a notice.
					if (edition.downloadedPages < 2 && (downloadingPages == null || downloadingPages < 2))
						notifyUser(getString(R.string.edition_downloading));
					else
						displayPDFReaderForEdition(edition, false);
					edlayout.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
					// The progress view is refreshed after 500 ms, once the
					// download state has had time to change.
					v.postDelayed(showDownloadingProgress, 500);

				} else {
					boolean editionDownloaded = pdfManager.isEditionDownloaded(edition);

					// compare the edition date with the stored update date
					long regDate = getSharedPreferences("", MODE_PRIVATE).getLong("updateDate", new Date().getTime());
					// Formatting to dd-MM-yyyy and parsing back drops the time of
					// day. A stored 14:30 becomes midnight of the same day, so an
					// edition dated that day compares as equal and passes.
					String date1 = (String) android.text.format.DateFormat.format("dd-MM-yyyy", new Date(regDate));
					Date dateRegistered = null;
					try {
						dateRegistered = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).parse(date1);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					boolean ok = false;
					if (dateRegistered != null) {
						// we are testing only dates, not exact milliseconds
						ok = edition.getOwner().date.compareTo(dateRegistered) >= 0;
						Log.d("Update Edition", "Parsed: " + dateRegistered.toString() + " vs. actual: " + edition.getOwner().date.toString() + " Result: " + edition.getOwner().date.compareTo(dateRegistered));
					}
					Log.d("Update Edition", "Found: loaded: " + editionDownloaded + " update first: " + updateFirstEdition + " right edition: " + ok);

					// The update prompt appears only for an already downloaded
					// edition, while updateFirstEdition is set, and when its date
					// is not before the stored update date.
					if (editionDownloaded && updateFirstEdition && ok) {

						final AlertDialog.Builder builder = new AlertDialog.Builder(instance);
						builder.setMessage(R.string.askForUpdate).setCancelable(true).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int d) {
								// Accepting clears the flag, so the prompt appears
								// at most once until something sets it again. The
								// archived copy is deleted before the fresh download
								// starts.
								updateFirstEdition = false;
								pdfManager.deleteArchivedEdition(edition, true, true);
								ProgressBar progress = (ProgressBar) edlayout.findViewById(R.id.progressBar);
								progress.setVisibility(View.VISIBLE);
								// Progress max is the page count, so the bar tracks
								// pages downloaded.
								progress.setMax(edition.pages.size());
								progress.setProgress(0);
								edlayout.setTag(edition);
								pdfManager.startEditionDownload(edition, false, progress, edlayout, false);
								supplementReadable = true;
								// Only the first edition started this way is kept;
								// later updates do not replace it.
								if (firstDownloadedEdition == null) {
									firstDownloadedEdition = edition;
								}
								dialog.dismiss();
							}
						}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								displayPDFReaderForEdition(edition, editionDownloaded);
							}
						});
						builder.create().show();
					} else if (!editionDownloaded && (downloadingPages == null || downloadingPages < 2)) {
						ProgressBar progress = (ProgressBar) edlayout.findViewById(R.id.progressBar);
						askEditionDownload(edition, progress, edlayout, updateFirstEdition && ok);
					}
					else {
						// Readable enough, or already downloaded: open the reader.
						// Any missing remainder downloads silently, with the
						// progress refresh after 2000 ms.
						displayPDFReaderForEdition(edition, editionDownloaded);
						if (!editionDownloaded) {
							startSilentEditionDownload(edition);
							edlayout.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
							v.postDelayed(showDownloadingProgress, 2000);
						}
					}
				}
			}
		};
	}


    private void createIPaperEditionsPage(PDFTitle.PublicationDate date) {
        // Without a config there is nothing to build, so the page is left unchanged.
        if (dataSource.getConfig() == null) {
            return;
        }

        // The two includes are swapped so that only the ipaper4 view is visible before it is
        // filled.
        findViewById(R.id.ipaper3inc).setVisibility(View.GONE);
        findViewById(R.id.ipaper4inc).setVisibility(View.VISIBLE);
        createIPaperDatePage(date);
    }

    private void createIPaperDatePage2(PDFTitle.PublicationDate date, int fromType) {
        LogUtils.i("::createIPaperDatePage2 - start");
        AppConfig conf = getAppConf();

        // Create array with edition to display
        ArrayList<PDFTitle.PublicationDate.PDFEdition> longlist = new ArrayList<PDFTitle.PublicationDate.PDFEdition>();
        if(date.editions != null)   longlist.addAll(date.editions);

        if (!buildInfo.isFreeEdition(date) && (longlist.size() < conf.editions.size() - buildInfo.getInt("6"))) {
            // Only config editions at indices from the current list size up to the reduced config
            // count are checked. Each is added only if it is downloaded for this date and its id
            // is not already present.
            for (int j = longlist.size(); j < conf.editions.size() - buildInfo.getInt("6"); j++) {
                PDFTitle.PublicationDate.PDFEdition edition = isEditionDownloaded(date, conf.editions.get(j).name);

                if (edition != null) {
                    boolean found = false;
                    for (int i = 0; i < longlist.size(); i++) {
                        if (longlist.get(i).id.equals(edition.id)) {
                            found = true;
                        }
                    }
                    if (!found) {
                        longlist.add(edition);
                    }
                }
            }
        }
        ArrayList<Object> selected = new ArrayList<>();/*Edition, AppConfig.Edition*/
        PDFTitle.PublicationDate selectedParentEditon = date;
        LogUtils.i("::createIPaperDatePage2 - found "+ date.getOwner().publDates.size()+" pubdates");
        for (PDFTitle.PublicationDate pd : date.getOwner().publDates) {
            if(pd.date.after(date.date)){
                LogUtils.i("::createIPaperDatePage2 - found "+ pd.date+" is after main date");
                continue;
            }

            for (PDFTitle.PublicationDate.PDFEdition edition : pd.editions) {
                // Only the first edition with the selected name is taken from each date. Dates
                // later than the given one were skipped above.
                if(edition.name.equals(ipaper4SelectedEdition))
                {
                    LogUtils.i("::createIPaperDatePage2 - add edition "+ pd.date+"::"+edition.name+" to list");
                    selected.add(edition);
                    selectedParentEditon = pd;
                    break; // only one matching edition per date
                }
            }
            // The limit is checked only after a date has been scanned, so at least one date is
            // always examined. selectedParentEditon ends as the oldest date that contributed an
            // issue.
            if(selected.size()>=conf.epaperListedPublications){
                break;// for pd loop
            }
        }

        // add older downloaded issues of the selected edition
        for (PDFTitle.PublicationDate.PDFEdition de : dataSource.getDownloadedPDFEditions(-1))
            if (de.name.equals(ipaper4SelectedEdition) && selectedParentEditon.date.after(de.getOwner().date))
                selected.add(de);
        GridLayout older = null;
        // The grid lives in the left pane on phones and in the right pane otherwise.
        if (PHONE_LAYOUT) {
            View left = findViewById(R.id.left);
            older = (GridLayout) left.findViewById(R.id.ipaper4_older);
        } else {
            View right = findViewById(R.id.right);
            older = (GridLayout) right.findViewById(R.id.ipaper4_older);
        }
        older.removeAllViews();


        if (getAppConf().separatorEditions.show) {
             View editionSeparator = findViewById(R.id.separator_editions);
            editionSeparator.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)editionSeparator.getLayoutParams();
            // The thickness from the config becomes the separator's width in pixels.
            layoutParams.width = getAppConf().separatorEditions.thickness;
            editionSeparator.setLayoutParams(layoutParams);
            // The config colour uses a "0x" prefix, which Color.parseColor does not accept, so it
            // is rewritten to "#". An unparsable value makes parseColor throw
            // IllegalArgumentException.
            editionSeparator.setBackgroundColor(Color.parseColor(getAppConf().separatorEditions.color.replace("0x", "#")));
        }

        // display editions
        columnsForSubEditions = 1;
        if (isLandscape()) {
            columnsForSubEditions = 2;
        }
        // Two columns are used only in landscape, for fromType <= 0, and when ads are off in the
        // config or the user turned them off ("showAds" defaults to true). Any other case gets one
        // column per row.
        if (isLandscape()
                && fromType <= 0
                && ( !conf.epaperAdvActive || !getSharedPreferences("", MODE_PRIVATE).getBoolean("showAds", true))
        ) {
            // The row count comes from longlist. For example, 5 editions give 5/2+1 = 3 rows, and
            // 4 editions also give 3 rows, one of them spare.
            older.setRowCount(longlist.size() / 2 + 1);
            older.setColumnCount(2);
        } else {
            older.setRowCount(longlist.size());
            older.setColumnCount(1);
        }

        LayoutInflater inflater = this.getLayoutInflater();
        // A long press on a downloading edition offers to cancel it; otherwise it is left
        // unconsumed.
        View.OnLongClickListener listener = new CancelDownloadLongClickListener(this);
        // In edit mode a tap does not open the edition. It leaves edit mode, refreshes the options
        // menu, and rebuilds the page for the tapped edition's date.
        View.OnClickListener tapOutListener = new CreateIPaperDatePage2ClickListener(this);

        boolean preSkip = !PHONE_LAYOUT;
        // The close mark's tag is its preview layout, whose tag is the edition.
        View.OnClickListener deleteListener = new ArchiveEditionRemoveClickListener(new CreateIPaperDatePage2EditionRemover(this));

        TextView lastPageHead = null;
        LogUtils.i("::createIPaperDatePage2 - start add editions to grid layout ");
        synchronized (longlist) {
            int cnt = 0;
            for (Object obj : selected) {
                // On non-phone layouts the first selected issue is never drawn in this grid. The
                // skip happens before cnt++, so pairing starts with the next issue.
                if (preSkip) {
                    preSkip = false;
                    continue;
                }
                cnt++;
                TextView tvEditionHead=null;
                if (obj instanceof PDFTitle.PublicationDate.PDFEdition) {
                    final PDFTitle.PublicationDate.PDFEdition edition = (PDFTitle.PublicationDate.PDFEdition) obj;
                    LogUtils.i("::createIPaperDatePage2 - add edition "+edition.name);

                    ConstraintLayout layout = (ConstraintLayout) inflater.inflate(R.layout.issue_preview, older, false);
                    layout.setTag(edition);

                    Bitmap bitmap = pdfManager.getEditionTitlePageCachedImage(edition, 2, true);

                    ImageView imageView = layout.findViewById(R.id.image);
                    imageView.setOnClickListener(tapOutListener);
                    imageView.setOnLongClickListener(listener);
                    imageView.setTag(edition);

                    ImageView close_mark = layout.findViewById(R.id.close_mark);
                    close_mark.setOnClickListener(deleteListener);
                    close_mark.setTag(layout);

                    // The close mark shows for a downloaded edition when the config turns off edit
                    // mode. In edit mode it also shows while the edition is still downloading.
                    if ((!getAppConf().epaperShowEditMode && pdfManager.isEditionDownloaded(edition)) || (editionEditMode && (isEditionDownloading(edition.id) || pdfManager.isEditionDownloaded(edition)))) {
                        close_mark.setVisibility(View.VISIBLE);
                    } else {
                        close_mark.setVisibility(View.GONE);
                    }

                    if (editionEditMode) {
                        layout.findViewById(R.id.read_mark).setVisibility(View.GONE);    // hide readmark
                    }

                    ConstraintSet imgeS = new ConstraintSet();
                    imgeS.clone(layout);
                    // The height is set to wrap content before the view is added. The width is
                    // fixed later, once the grid has a measured size.
                    imgeS.constrainHeight(imageView.getId(), ConstraintSet.WRAP_CONTENT);
                    imgeS.applyTo(layout);
                    older.addView(layout);
                    {
                        GridLayout root = older;
                        // size the preview to one grid column once the grid is laid out
                        layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                // The preview is sized to one grid column. For example, a 1000 px
                                // grid with 2 columns and 16 px padding on each side gives a 500
                                // px cell and a 468 px image. The listener removes itself, so this
                                // runs only once.
                                layout.setMaxWidth(root.getWidth() / root.getColumnCount());
                                ConstraintSet imgeS = new ConstraintSet();
                                imgeS.clone(layout);
                                imgeS.constrainWidth(imageView.getId(), root.getWidth() / root.getColumnCount() - layout.getPaddingLeft() - layout.getPaddingRight());
                                imgeS.setHorizontalWeight(imageView.getId(), 0.5f);
                                imgeS.applyTo(layout);
                                // Without removing the listener, applyTo would trigger another
                                // layout change and the resize would run again.
                                layout.removeOnLayoutChangeListener(this);
                            }
                        });
                    }

                    // A cached title page is used first. Otherwise a placeholder is shown while
                    // the medium preview loads from the base URL. With neither, the image keeps
                    // its layout default.
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else if (edition.hasPreview()) {
                        imageView.setImageResource(R.drawable.dummypage);
                        ImageLoadingTask task = new ImageLoadingTask(imageView, false, 6);
                        task.ipaperImage=true;
                        task.ipaperImageCutHalf=true;
                        task.ipaperSize=2;
                        task.ipaperEdition=edition;
                        task.executeNowOrLater(dataSource.getBaseURL() + edition.getPreviewMedium());
                    }

                    PDFTitle.PublicationDate.PDFEdition tag = (getDownloadingEditionOrSelf((PDFTitle.PublicationDate.PDFEdition) (obj)));
                    pdfManager.updateEditionUIState_forDatessPage(layout, tag);
                    tvEditionHead = layout.findViewById(R.id.tvEditionHeadline);
                }else {// AppConfig.Edition
                    AppConfig.Edition edition = (AppConfig.Edition) obj;
                    //create view
                    View oldPageA = inflater.inflate(R.layout.ipaper_item, older, false);
                    older.addView(oldPageA);
                    //set image
                    ImageView oldimageView = oldPageA.findViewById(R.id.image);
                    oldimageView.setImageResource(R.drawable.dummypage);
                    View tv = findViewById(R.id.tvEditionDate);
                    if(tv instanceof TextView)  ((TextView) tv).setText(edition.fullname);
                    else if(tv instanceof EllipsizingTextView)  ((EllipsizingTextView) tv).setText(edition.fullname);
                    //hide readmark
                    View audio_mark = oldPageA.findViewById(R.id.read_mark);
                    audio_mark.setVisibility(View.INVISIBLE);

                    tvEditionHead= (TextView) tv;
                }

                // In a two-column grid, cnt is even for the second cell of a row. That cell's
                // headline is tagged with the headline of the cell to its left, which links the
                // pair.
                if (cnt % 2 == 0 && older.getColumnCount() == 2) {
                    tvEditionHead.setTag(lastPageHead);
                }
                lastPageHead = tvEditionHead;
            }
        }
    }

    void onOlderEditionTapped(View e) {
        PDFTitle.PublicationDate.PDFEdition tapped = (PDFTitle.PublicationDate.PDFEdition) e.getTag();
        if (editionEditMode) {
            editionEditMode = false;
            invalidateOptionsMenu();
            createIPaperDatePage(tapped.getOwner());
        }else{
            createIPaperEditionsPage(tapped.getOwner());
        }
    }

    /**
     * The view is the older edition's preview layout, whose tag is the edition. A downloading
     * edition gets a cancel prompt, any other a delete prompt.
     */
    boolean removeOlderEdition(View view) {
        final PDFTitle.PublicationDate.PDFEdition ed = (PDFTitle.PublicationDate.PDFEdition) view.getTag();
        final AlertDialog.Builder builder = new AlertDialog.Builder(instance);
        if (ed.downloading || isEditionDownloading(ed.id)) {
            builder.setMessage(R.string.cancel_edition_download).setCancelable(true)
                    .setPositiveButton(getString(R.string.yes), new CreateIPaperDatePage2EditionListener(ed))
                    .setNegativeButton(getString(R.string.no), new CreateIPaperDatePage2CancelListener());
        } else {
            builder.setMessage(R.string.delete_edition).setCancelable(true)
                    .setPositiveButton(getString(R.string.yes), new CreateIPaperDatePage2ConfirmListener(this, ed, view))
                    .setNegativeButton(getString(R.string.no), new CreateIPaperDatePage2CancelListener());
        }
        builder.create().show();
        return true;
    }

    void deleteOlderEdition(PDFTitle.PublicationDate.PDFEdition edition, View layout, DialogInterface dialog, int which) {
        dialog.dismiss();
        // delete
        pdfManager.deleteArchivedEdition(edition, true, true);
        //graphics
        pdfManager.updateEditionUIState_forDatessPage(layout, getDownloadingEditionOrSelf(edition));
        // When edit mode is turned off in the config, the close mark is hidden after
        // deleting, since the mark there only marks downloaded editions.
        if (!getAppConf().epaperShowEditMode) {
            ImageView closeMark = layout.findViewById(R.id.close_mark);
            closeMark.setVisibility(View.GONE);
        }
    }

    private void createIPaperEditionsPage2(PDFTitle.PublicationDate date, int fromType) {

        ArrayList<PDFTitle.PublicationDate.PDFEdition> longlist = new ArrayList<PDFTitle.PublicationDate.PDFEdition>();
        if(date.editions != null)   longlist.addAll(date.editions);

        // reorder selected edition on top
        for(PDFTitle.PublicationDate.PDFEdition e: longlist){
            if(e.name.equals(ipaper4SelectedEdition)){
                // Removing from the list inside the for-each is only allowed because of the break
                // right after it. Iterating on after the remove would throw
                // ConcurrentModificationException.
                longlist.remove(e);
                longlist.add(0, e);
                break;
            }
        }

        if(!buildInfo.isFreeEdition(date)) {
            AppConfig conf = getAppConf();
            if (longlist.size() < conf.editions.size() - buildInfo.getInt("6")) {
                for (int j = longlist.size(); j < conf.editions.size() - buildInfo.getInt("6"); j++) {
                    PDFTitle.PublicationDate.PDFEdition edition = isEditionDownloaded(date, conf.editions.get(j).name);

                    if (edition != null) {
                        boolean found = false;
                        for (int i = 0; i < longlist.size(); i++) {
                            if (longlist.get(i).id.equals(edition.id)) {
                                found = true;
                            }
                        }
                        if(!found) longlist.add(edition);
                    }
                }
            }
        }

        GridLayout older = null;
        if (PHONE_LAYOUT) {
            View left = findViewById(R.id.left);
            older = (GridLayout) left.findViewById(R.id.ipaper4_older);
        } else {
            View right = findViewById(R.id.right);
            older = (GridLayout) right.findViewById(R.id.ipaper4_older);
        }
        older.removeAllViews();

        columnsForSubEditions = 1;
        if (isLandscape()) {
            columnsForSubEditions = 2;
        }
        if (isLandscape()
                && fromType <= 0
                && ( !getAppConf().epaperAdvActive || !getSharedPreferences("", MODE_PRIVATE).getBoolean("showAds", true))
        ) {
            older.setRowCount(longlist.size() / 2 + 1);
            older.setColumnCount(2);
        } else {
            older.setRowCount(longlist.size());
            older.setColumnCount(1);
        }
        LayoutInflater inflater = this.getLayoutInflater();

        View.OnLongClickListener listener = new EditionsPageLongClickListener();

        View.OnClickListener recycle = createIPaperRemoveFromArchive(new EditionsPageEditionRemover(this));

        View.OnClickListener tapOutListener = new CreateIPaperEditionsClickListener(this);

        boolean preSkip = !PHONE_LAYOUT;
        TextView lastPageHead = null;
        synchronized (longlist) {
            int cnt = 0;
            for (Object obj : longlist) {
                // On tablets the first entry is skipped only when no edition is selected. When one
                // is selected, the name checks below skip it instead, and any other first entry is
                // drawn.
                if (preSkip && CommonUtils.isEmpty(ipaper4SelectedEdition)) {
                    preSkip = false;
                    continue;
                }
                cnt++;
                TextView tvEditionHead=null;
                if (obj instanceof PDFTitle.PublicationDate.PDFEdition) {
                    final PDFTitle.PublicationDate.PDFEdition edition = (PDFTitle.PublicationDate.PDFEdition) obj;
                    // This continue comes after cnt++, so the skipped edition still counts toward
                    // the pairing parity below.
                    if(edition.name.equals(ipaper4SelectedEdition) && !PHONE_LAYOUT) continue;
                    ConstraintLayout layout = (ConstraintLayout) inflater.inflate(R.layout.issue_preview, older, false);
                    layout.setTag(edition);

                    Bitmap bitmap = pdfManager.getEditionTitlePageCachedImage(edition, 2, true);

                    ImageView imageView = layout.findViewById(R.id.image);

                    imageView.setOnClickListener(tapOutListener);
                    imageView.setOnLongClickListener(listener);
                    imageView.setTag(edition);

                    ImageView close_mark = layout.findViewById(R.id.close_mark);
                    close_mark.setOnClickListener(recycle);
                    close_mark.setTag(layout);

                    if (isEditionDownloading(edition.id) || pdfManager.isEditionDownloaded(edition)) {
                        close_mark.setVisibility(View.VISIBLE);
                    }
                    ConstraintSet imgeS = new ConstraintSet();
                    imgeS.clone(layout);
                    imgeS.constrainHeight(imageView.getId(), ConstraintSet.WRAP_CONTENT);
                    imgeS.applyTo(layout);

                    older.addView(layout);

                    {

                        GridLayout root = older;
                        // size the preview to one grid column once the grid is laid out
                        layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                layout.setMaxWidth(root.getWidth() / root.getColumnCount());
                                ConstraintSet imgeS = new ConstraintSet();
                                imgeS.clone(layout);
                                imgeS.constrainWidth(imageView.getId(), root.getWidth() / root.getColumnCount() - layout.getPaddingLeft() - layout.getPaddingRight());
                                imgeS.setHorizontalWeight(imageView.getId(), 0.5f);
                                imgeS.applyTo(layout);
                                layout.removeOnLayoutChangeListener(this);
                            }
                        });
                    }

                    // When offline, only a cached page is shown. When online, the preview is
                    // always fetched again if one exists, even when a cached bitmap is present.
                    if (!AndroidUtils.isNetworkConnected(instance)) {
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    } else if (edition.hasPreview()) {
                            imageView.setImageResource(R.drawable.dummypage);
                            ImageLoadingTask task = new ImageLoadingTask(imageView, false, 6);
                            task.ipaperImage=true;
                            task.ipaperImageCutHalf=true;
                            task.ipaperSize=2;
                            task.ipaperEdition=edition;
                            task.executeNowOrLater(dataSource.getBaseURL() + edition.getPreviewMedium());
                    }

                    PDFTitle.PublicationDate.PDFEdition tag = (getDownloadingEditionOrSelf((PDFTitle.PublicationDate.PDFEdition) (obj)));
                    pdfManager.updateEditionUIState_forEditionsPage(layout, tag);
                    tvEditionHead = layout.findViewById(R.id.date);
                }else{// AppConfig.Edition
                    AppConfig.Edition edition = (AppConfig.Edition) obj;
                    if(edition.name.equals(ipaper4SelectedEdition) && !PHONE_LAYOUT) continue;
                    //create view
                    View oldPageA = inflater.inflate(R.layout.ipaper_item, older, false);
                    older.addView(oldPageA);
                    //set image
                    ImageView oldimageView = oldPageA.findViewById(R.id.image);
                    oldimageView.setImageResource(R.drawable.dummypage);
                    View tv = oldPageA.findViewById(R.id.date);
                    if(tv instanceof TextView)  ((TextView)tv).setText(edition.fullname);
                    else if(tv instanceof EllipsizingTextView)  ((EllipsizingTextView)tv).setText(edition.fullname);
                    //hide readmark
                    View audio_mark = oldPageA.findViewById(R.id.read_mark);
                    audio_mark.setVisibility(View.INVISIBLE);
                    tvEditionHead= (TextView) tv;
                }
                // The null check guards against an item whose headline view was not found.
                if (tvEditionHead!=null && cnt % 2 == 0 && older.getColumnCount() == 2) {
                    tvEditionHead.setTag(lastPageHead);
                }
                Tools.fixHeightSize(tvEditionHead);
                lastPageHead = tvEditionHead;
            }
        }
        // thCorrection is still set while the delayed rebuild runs, because it is cleared only
        // after createIPaperEditionsPage2 returns. The rebuild therefore schedules no further
        // thread and the correction happens once. The rebuild passes fromType 1, which always
        // gives the single-column branch.
        if(thCorrection ==null){
            // rebuild the page once more shortly after the first layout
            Thread th = new Thread(new CreateIPaperEditionsPageDateRunnable(this, date));
            // As a daemon, the thread does not keep the process alive. An interrupt only shortens
            // the wait, and the rebuild still runs.
            th.setDaemon(true);
            thCorrection =th;
            th.start();
        }
    }

    void rebuildEditionsPageLater(PDFTitle.PublicationDate date) {
        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {}
        runOnUiThread(new CreateIPaperEditionsPage2Runnable(this, date));
    }

    void rebuildEditionsPage(PDFTitle.PublicationDate date) {
        createIPaperEditionsPage2(date, 1);
        thCorrection=null;
    }

    void onEditionsPageEditionTapped(View v) {
        PDFTitle.PublicationDate.PDFEdition tapped = (PDFTitle.PublicationDate.PDFEdition) v.getTag();
        if (editionEditMode) {
            editionEditMode = false;
            invalidateOptionsMenu();
            createIPaperEditionsPage(tapped.getOwner());
        } else {
            // outside edit mode the tap opens the edition, as the date page's cover does
            editionCoverListener((View) v.getParent()).onClick(v);
        }
    }

    /**
     * The view is the edition's preview layout, whose tag is the edition. A downloading edition
     * gets a cancel prompt; any other is deleted at once.
     */
    boolean removeEditionFromEditionsPage(View view) {
        final PDFTitle.PublicationDate.PDFEdition ed = (PDFTitle.PublicationDate.PDFEdition) view.getTag();
        if (ed.downloading || isEditionDownloading(ed.id)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(instance);
            builder.setMessage(R.string.cancel_edition_download).setCancelable(true)
                    .setPositiveButton(getString(R.string.yes), new CreateIPaperEditionsDialogListener(ed))
                    .setNegativeButton(getString(R.string.no), createIPaperCancelDialog1());
            builder.create().show();
            return true;
        }
        // delete
        pdfManager.deleteArchivedEdition(ed, true, true);
        // graphics
        pdfManager.updateEditionUIState_forEditionsPage(view, getDownloadingEditionOrSelf(ed));

        if (!getAppConf().epaperShowEditMode) {
            ImageView closeMark = view.findViewById(R.id.close_mark);
            closeMark.setVisibility(View.GONE);
        }
        return true;
    }


    /**
     * Create supplements of the selected edition at selected date
     * @param selectedDate which date
     * @return supplements count
     */
    private int createSupplementPages(PDFTitle.PublicationDate selectedDate) {

        // get supplements list from the supplement manager
        List<Supplement> supplementsList;
        // With "channelObjects", supplements come from the context-based source. Otherwise they
        // are looked up by edition name. The filter flag decides whether the selected date narrows
        // the result.
        if (getAppConf().epaperSupplementType.equals("channelObjects")) {
            if (getAppConf().epaperSupplementFilter) {
                // timestamp shifted by the default time zone offset
                TimeZone tz = TimeZone.getDefault();
                supplementsList = SupplementUtil.getSupplements(MainActivity.instance, ipaper4SelectedEdition,
                        selectedDate.date.getTime() + tz.getOffset(selectedDate.date.getTime()));
            } else {
                supplementsList = SupplementUtil.getSupplements(MainActivity.instance);
            }
        } else {
            if (getAppConf().epaperSupplementFilter) {
                supplementsList = SupplementUtil.getSupplements(ipaper4SelectedEdition, selectedDate.date);
            } else {
                supplementsList = SupplementUtil.getSupplements(ipaper4SelectedEdition);
            }
        }

        supplementReadable = false;
        // supplements are readable when the selected edition of that date is downloaded
        for (PDFTitle.PublicationDate.PDFEdition pdfEdition : dataSource.getDownloadedPDFEditions(1)) {
            // A supplement counts as readable only when the downloaded edition's owner date
            // compares exactly equal to the selected date and the edition name matches.
            boolean matchDate = pdfEdition.getOwner().date.compareTo(selectedDate.date) == 0;
            if (matchDate && pdfEdition.name.equals(ipaper4SelectedEdition)) {
                supplementReadable = true;
                break;
            }
        }

        // get Weekli Supplements
        String weekliUrl = getAppConf().weekliUrl;
        boolean weekliOn = weekliUrl != null && weekliUrl.length() > 0;
        boolean showWeekli = weekliOn && getSharedPreferences("", MODE_PRIVATE).getBoolean("showWeekli", false);
        String region = "";
        if (showWeekli) {
            for (AppConfig.Edition ed : getAppConf().editions) {
                if (ed.name.equals(ipaper4SelectedEdition)) {
                    LogUtils.i("Supplement Weekli edition.name: " + ed.name + " edition.weekli: " + ed.weekli);
                    // There is no break, so if several editions share the name, the last match
                    // wins. If none matches, region stays as initialised.
                    region = ed.weekli;
                }
            }
        }
        LogUtils.i("Supplement ipaper4SelectedEdition: " + ipaper4SelectedEdition + " region: " + region);


        //--- supplements box position ------------------------------------------
        View vLeft = findViewById(R.id.left);
        View vMiddle = findViewById(R.id.middle);

        // Supplements go to the left column when there is no middle view or it is not visible. In
        // the other branch, vMiddle is known to be non-null.
        boolean supplementsAtBottomLeft = (vMiddle == null || vMiddle.getVisibility() != View.VISIBLE);

        // find control views
        TextView tvSplTitleLeft = vLeft.findViewById(R.id.tvSupplementTextP);
        HorizontalScrollView hscrollSupplements = vLeft.findViewById(R.id.svSupplementsLeft);
        ConstraintLayout clvAppSupplementLeft = vLeft.findViewById(R.id.supplement_layout);

        // Weekli Regional supplement
        WebView mainWebView;
        if (!supplementsAtBottomLeft) { // middle visible
            View vSplBottom = vMiddle.findViewById(R.id.gvSupplementsMid);

            if (showWeekli) {
                View vSplWebLeft = vLeft.findViewById(R.id.mainSupplementsWeb);
                vSplWebLeft.setVisibility(View.GONE);
                mainWebView = vMiddle.findViewById(R.id.gvSupplementsWebMid);

                WebSettings webSettings = mainWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);

                // webView background
                mainWebView.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_pdfgray));
                // The middle column asks for vertical scrolling with breakpoint 140. The left
                // column asks for horizontal scrolling with breakpoint 200.
                mainWebView.loadUrl(weekliUrl
                        .replace("%region%", region)
                        .replace("%scrollDirection%", "v")
                        .replace("%hSpace%", "22")
                        .replace("%breakpoint%", "140")
                        .replace("%backgroundColor%", "%23".concat(Integer.toHexString(ContextCompat.getColor(this, R.color.bg_pdfgray))))
                        .replace("%titleColor%", "%23".concat(Integer.toHexString(ContextCompat.getColor(this, R.color.whitelabel))))
                        .replace("%titleFontSize%", "11")
                );
                mainWebView.setVisibility(View.VISIBLE);
                mainWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        super.shouldOverrideUrlLoading(view, request);
                        // supplements open only for a downloaded edition, unless access is free
                        if (!MainActivity.this.supplementReadable
                                && !MainActivity.this.getAppConf().epaperSupplementFreeAccess) {
                            Tools.setInfoMessageWithCloseButton(R.string.msg_download_edition_for_supplement,
                                    MainActivity.instance, Tools.DEFAULT_DIALOG_THEME);
                            // Returning true in every path means the WebView never navigates
                            // itself. A link either shows the download message or opens in the
                            // external web view.
                            return true;
                        }
                        MainActivity.openExternalWebView(request.getUrl().toString());
                        return true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String requestedUrl) {
                        super.shouldOverrideUrlLoading(view, requestedUrl);
                        if (!MainActivity.this.supplementReadable
                                && !MainActivity.this.getAppConf().epaperSupplementFreeAccess) {
                            Tools.setInfoMessageWithCloseButton(R.string.msg_download_edition_for_supplement,
                                    MainActivity.instance, Tools.DEFAULT_DIALOG_THEME);
                            return true;
                        }
                        MainActivity.openExternalWebView(requestedUrl);
                        return true;
                    }
                });

            } else {
                ((WebView)vMiddle.findViewById(R.id.gvSupplementsWebMid)).setVisibility(View.GONE);
                vMiddle.findViewById(R.id.separator_supplements).setVisibility(View.GONE);
            }

            // Returns 0 whenever supplements are inactive or the list is empty, even when the
            // Weekli web view was just shown above. The left-column supplement views are hidden in
            // either case.
            if (!getAppConf().epaperSupplementActive || supplementsList.size() == 0) {
                if (!showWeekli) {
                    // The middle column is hidden only when advertising is inactive and the
                    // "showAds" preference is true, which is also its default.
                    if (!getAppConf().epaperAdvActive
                            && getSharedPreferences("", MODE_PRIVATE).getBoolean("showAds", true)) {
                        vMiddle.setVisibility(View.GONE);
                    }
                } else {
                    // With Weekli shown but no supplements, the supplement grid shrinks to its
                    // content height.
                    ConstraintLayout.LayoutParams middleGvSupplementsParam = (ConstraintLayout.LayoutParams) vSplBottom.getLayoutParams();
                    middleGvSupplementsParam.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                    vSplBottom.setLayoutParams(middleGvSupplementsParam);
                }

                tvSplTitleLeft.setVisibility(View.GONE);
                hscrollSupplements.setVisibility(View.GONE);
                clvAppSupplementLeft.setVisibility(View.GONE);

                return 0; // no supplements
            }

            // Weekli
            if (showWeekli && getAppConf().separatorWeekli.show) {
                View separatorMain = vLeft.findViewById(R.id.separator_main);
                separatorMain.setVisibility(View.GONE);
                View separatorSupplements = vMiddle.findViewById(R.id.separator_supplements);
                separatorSupplements.setVisibility(View.VISIBLE);
                ConstraintLayout.LayoutParams lparams = (ConstraintLayout.LayoutParams) separatorSupplements.getLayoutParams();
                // The configured thickness is truncated to whole pixels. For example, 1.9 becomes
                // 1.
                lparams.height = (int) getAppConf().separatorWeekli.thickness;
                separatorSupplements.setLayoutParams(lparams);
                // The configured color may use a "0x" prefix, which is turned into '#' for
                // Color.parseColor. For example, "0xFF00FF00" becomes "#FF00FF00".
                int color = Color.parseColor(getAppConf().separatorWeekli.color.replace("0x", "#"));
                separatorSupplements.setBackgroundColor(color);
            }

            // view new 'box of supplements'
            LayoutInflater inflater = getLayoutInflater();
            final ArrayAdapter<Supplement> adapter = new SupplementListAdapter(this, this, R.id.tvSupplementTitle, supplementsList, inflater);
            adapter.addAll(supplementsList);

            // set title
            String title;
            title = getAppConf().epaperSupplementTitle;
            // An empty configured title keeps the text already set in the layout.
            if (title.length() > 0) {
                ((TextView) vMiddle.findViewById(R.id.tvSupplements)).setText(title);
            }
            ((GridView) vMiddle.findViewById(R.id.gvSupplementsMid)).setAdapter(adapter);

            hscrollSupplements.setVisibility(View.GONE);
            tvSplTitleLeft.setVisibility(View.GONE);
            clvAppSupplementLeft.setVisibility(View.GONE);
        } else { // left visible:

            ConstraintLayout.LayoutParams middleGvSupplementsParam;
            // In the phone layout, the supplement box wraps its content, except for the "RNZ"
            // titles object.
            if (PHONE_LAYOUT && !getAppConf().pdfTitlesObject.equals("RNZ")) {
                middleGvSupplementsParam = (ConstraintLayout.LayoutParams) clvAppSupplementLeft.getLayoutParams();
                middleGvSupplementsParam.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                clvAppSupplementLeft.setLayoutParams(middleGvSupplementsParam);
            }

            if (showWeekli) {
                View vSplWebMid = vMiddle.findViewById(R.id.gvSupplementsWebMid);
                vSplWebMid.setVisibility(View.GONE);
                mainWebView = vLeft.findViewById(R.id.mainSupplementsWeb);

                WebSettings webSettings = mainWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                // webView background
                mainWebView.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_pdfgray));

                String url = weekliUrl
                        .replace("%region%", region)
                        .replace("%scrollDirection%", "h")
                        .replace("%hSpace%", "22")
                        .replace("%breakpoint%", "200")
                        .replace("%backgroundColor%", "%23".concat(Integer.toHexString(ContextCompat.getColor(this, R.color.bg_pdfgray))))
                        .replace("%titleColor%", "%23".concat(Integer.toHexString(ContextCompat.getColor(this, R.color.whitelabel))))
                        .replace("&titlePaddingTop=6", "&titlePaddingTop=2")
                        .replace("&titlePaddingBottom=4", "&titlePaddingBottom=0")
                        .replace("%titleFontSize%", PHONE_LAYOUT? "10":"11");
                // Both %region% and %REGION% are filled in this layout. The middle layout fills
                // only the lower-case form.
                mainWebView.loadUrl(url.replace("%REGION%", region));

                mainWebView.setVisibility(View.VISIBLE);
                LogUtils.i("Supplement Weekli region: " + region + " Url: " + url.replace("%REGION%", region));
                mainWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        super.shouldOverrideUrlLoading(view, request);
                        // supplements open only for a downloaded edition, unless access is free
                        if (!MainActivity.this.supplementReadable
                                && !MainActivity.this.getAppConf().epaperSupplementFreeAccess) {
                            Tools.setInfoMessageWithCloseButton(R.string.msg_download_edition_for_supplement,
                                    MainActivity.instance, Tools.DEFAULT_DIALOG_THEME);
                            return true;
                        }
                        MainActivity.openExternalWebView(request.getUrl().toString());
                        return true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String requestedUrl) {
                        super.shouldOverrideUrlLoading(view, requestedUrl);
                        if (!MainActivity.this.supplementReadable
                                && !MainActivity.this.getAppConf().epaperSupplementFreeAccess) {
                            Tools.setInfoMessageWithCloseButton(R.string.msg_download_edition_for_supplement,
                                    MainActivity.instance, Tools.DEFAULT_DIALOG_THEME);
                            return true;
                        }
                        MainActivity.openExternalWebView(requestedUrl);
                        return true;
                    }
                });

            } else {
                ((WebView) vLeft.findViewById(R.id.mainSupplementsWeb)).setVisibility(View.GONE);
                vLeft.findViewById(R.id.separator_main).setVisibility(View.GONE);
            }
            //--- supplements or hidden --------------------------------------------
            if (!getAppConf().epaperSupplementActive || supplementsList.size() == 0) {
                hscrollSupplements.setVisibility(View.GONE);
                if (!showWeekli) {
                    tvSplTitleLeft.setVisibility(View.GONE);
                    clvAppSupplementLeft.setVisibility(View.GONE);
                }
                return 0; // no supplements
            }
            hscrollSupplements.setVisibility(View.VISIBLE);
            tvSplTitleLeft.setVisibility(View.VISIBLE);
            clvAppSupplementLeft.setVisibility(View.VISIBLE);
            //--- supplement ARE VISIBLE -------------------------------------------

            final LinearLayout llSupplements = vLeft.findViewById(R.id.llSupplementsLeft);

            // set title
            String title;
            title = getAppConf().epaperSupplementTitle;
            if (title.length() > 0) {
                tvSplTitleLeft.setText(title);
            }

            // Weekli
            if (showWeekli && getAppConf().separatorWeekli.show) {
                View separatorWeekli = vLeft.findViewById(R.id.separator_main);
                separatorWeekli.setVisibility(View.VISIBLE);
                ConstraintLayout.LayoutParams lparams = (ConstraintLayout.LayoutParams) separatorWeekli.getLayoutParams();
                lparams.height = (int) getAppConf().separatorWeekli.thickness;
                separatorWeekli.setLayoutParams(lparams);
                int color = Color.parseColor(getAppConf().separatorWeekli.color.replace("0x", "#"));
                separatorWeekli.setBackgroundColor(color);
            }

            LayoutInflater inflater = getLayoutInflater();
            // Removing the old items first keeps repeated calls, for example after a date change,
            // from stacking duplicate entries.
            llSupplements.removeAllViews();

            int padding = (int) getResources().getDimension(R.dimen.suppl_padding);

            if (!selectedDate.getOwner().id.equals("TZG")) {
                if (PHONE_LAYOUT) {
                    hscrollSupplements = vLeft.findViewById(R.id.svSupplementsLeft);
                    ConstraintLayout clvAppConfigSupplementLeft = vLeft.findViewById(R.id.include);
                    ConstraintLayout clvAppConfigLeft = findViewById(R.id.left);

                    ConstraintSet clvSet = new ConstraintSet();
                    clvSet.clone(clvAppConfigLeft);
                    // In the phone layout, the supplement include gets a vertical weight of 0.8
                    // within the left column.
                    clvSet.setVerticalWeight(clvAppConfigSupplementLeft.getId(), 0.8f);
                    clvSet.applyTo(clvAppConfigLeft);

                    // The scroll view's maximum height is converted from dp to pixels. For
                    // example, density 2.75 gives (int) 206.25 = 206 px.
                    clvSet = new ConstraintSet();
                    clvSet.clone(clvAppSupplementLeft);
                    // 75dp
                    clvSet.constrainMaxHeight(hscrollSupplements.getId(), (int) (getResources().getDisplayMetrics().density * 75.0f));
                    clvSet.applyTo(clvAppSupplementLeft);
                }
                // For every title id except "TZG", the padding dimension is replaced by a fixed 18
                // pixels.
                padding = 18;
            }

            ViewGroup suppLayout;
            View imgView;
            TextView descriptionView;
            int itemsCount = supplementsList.size();
            LogUtils.i("Supplement supplement/s len: " + itemsCount);
            int i = 1;
            boolean firstItem = true;
            for (Supplement supplement : supplementsList) {
                LogUtils.i("Supplement(" + i + "/" + itemsCount + ") ----------------------------------------------------------------------------------------");
                LogUtils.i("Supplement(" + i + "/" + itemsCount + ") supplement name: " + supplement.name);
                LogUtils.i("Supplement(" + i + "/" + itemsCount + ") supplement previewUrl: " + supplement.previewUrl);
                LogUtils.i("Supplement(" + i + "/" + itemsCount + ") supplement priority: " + supplement.priority);
                LogUtils.i("Supplement(" + i + "/" + itemsCount + ") supplement contentUrl: " + supplement.contentUrl);
                LogUtils.i("Supplement(" + i + "/" + itemsCount + ") supplement dateFrom: " + supplement.dateFrom + " dateTo: " + supplement.dateTo);
                i++;
                String urlContent = "", urlPreview= "";
                // If contentUrl is null, both URLs keep their initial value. If only previewUrl is
                // null, urlContent is still set.
                try {
                    urlContent = supplement.contentUrl.contains("http") ? supplement.contentUrl : getAppConf().baseURL + supplement.contentUrl;
                    urlPreview = supplement.previewUrl.contains("http") ? supplement.previewUrl : getAppConf().baseURL + supplement.previewUrl;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                suppLayout = (ViewGroup) inflater.inflate(R.layout.supplement_item, null);
                // the first item gets no left padding
                suppLayout.setPadding(firstItem ? 0 : padding, 0, padding, 0);

                descriptionView = suppLayout.findViewById(R.id.tvSupplementTitle);
                descriptionView.setText(Html.fromHtml((supplement.name)));

                imgView = suppLayout.findViewById(R.id.tvSupplementPreview);
                ((ImageView) imgView).setAdjustViewBounds(true);
                Bitmap cachedImage = getCachedImage(Helper.getImageKey(urlPreview));
                if (cachedImage == null) {
                    ImageLoadingTask task = new ImageLoadingTask((ImageView) imgView, 0, 144);
                    task.fitToView = true;
                    task.executeNowOrLater(urlPreview);
                } else {
                    // set loaded bitmap and fit size to grid
                    cachedImage.setDensity(getResources().getDisplayMetrics().densityDpi / 4);
                    ImageUtils.fitImageBitmap((ImageView) imgView, cachedImage);
                }

                // For channelObjects supplements, the preview is cached under
                // pdfEdition.previewSmall, which is urlPreview.
                if (getAppConf().epaperSupplementType.equals("channelObjects")) {

                    // make an edition object from the current supplement
                    PDFTitle pdfTitle = new PDFTitle();
                    pdfTitle.id = "Beilagen";
                    pdfTitle.name = "Beilagen";
                    pdfTitle.title = "BEILAGEN";
                    pdfTitle.href = urlContent;
                    PDFTitle.PublicationDate pDate = pdfTitle.new PublicationDate();
                    pDate.id = "BEILAGEN";
                    pDate.name = "1990-01-01";
                    pDate.date = supplement.publishingDate;
                    pDate.href = urlContent;


                    PDFTitle.PublicationDate.PDFEdition pdfEdition = pDate.new PDFEdition();
                    pdfEdition.previewSmall = urlPreview;
                    pdfEdition.name = supplement.uuid;
                    pdfEdition.href = urlContent;

                    pdfEdition.id = supplement.uuid;

                    // The click listener is attached only after the page list has been loaded on
                    // this background thread. Until then, tapping the item does nothing. The
                    // listener itself is set back on the UI thread through runOnUiThread.
                    new Thread(new LoadSupplementPagesRunnable(this, pdfEdition, urlContent, suppLayout)).start();
                } else {
                    // Below API 19 the supplement opens in the external web view, else in the
                    // internal one. Both pass supplement.contentUrl as stored, without the
                    // baseURL prefix applied to urlContent.
                    if (AndroidUtils.getAndroidVersion() < 19) {
                        suppLayout.setOnClickListener(new ExternalSupplementClickListener(this, supplement));
                    } else {
                        suppLayout.setOnClickListener(new InternalSupplementClickListener(this, supplement));
                    }
                }
                llSupplements.addView(suppLayout);
                firstItem = false;
            }
        }
        //------------------------------------------------------------------------
    return supplementsList.size();
    }

    private void displayPDFDownloadedUI(DownloadCompoundTask compoundTask, DownloadWorker worker) {
        // Does nothing when no activity instance exists. The download notice is skipped when the
        // activity is already finishing.
        if (instance == null)
            return;
        runOnUiThread(new DisplayPdfDownloadedRunnable(this, worker, compoundTask));
    }

    /**
     * After Rotation has changed - marks the orientation change as handled after a delay
     *
     * @param myOrientationChangeCount number of orientation changed
     */
    private void doAfterRotation(int myOrientationChangeCount) {

        // Waits about one second off the UI thread. It then records the given change count as
        // handled, with value 0, on the UI thread. A failure there is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.tryToSleep(1000);
                LogUtils.i("doAfterRotation called: startOnUiThread");
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LogUtils.i("doAfterRotation called: count=" + myOrientationChangeCount);
                            htHandledOrientationChanges.put(myOrientationChangeCount, 0L);
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                    }
                });
            } // run
        }).start();
    }

    /**
     * Log in the user via globalPurchasUtil with userName/userPWS
     *
     * @param userName User name
     * @param userPwd  User password
     */
    final void doLogin(String userName, String userPwd) {
        // The login runs synchronously on the calling thread. The paywall registration and the
        // success toast happen only when it succeeds.
        final boolean loginSucceeded;

        loginSucceeded = GlobalPurchaseUtil.userLogin(userName, userPwd);
        if (loginSucceeded) {
            Toast myToast;
            myToast = Toast.makeText(MainActivity.this, R.string.gp_msg_login_succes, Toast.LENGTH_LONG);
            myToast.setGravity(Gravity.CENTER, 0, 0);
            myToast.show();
            MeteredPaywallUtil.setRegistered(MainActivity.this, true);
        }

        // Subscriber data is fetched in both cases but used only after a successful login, for the
        // analytics sign-in.
        GlobalPurchaseUtil.GlobalPurchaseUserData userData = GlobalPurchaseUtil.getSubscriberData();

        if (loginSucceeded) {
            // Newsstand registration and the analytics sign-in follow the success toast, so they
            // run only for a logged-in user.
            registerNewsstandAutomatically();
            // Google analytics: we are logged in
            GoogleAnalyticsUtils.onUserSignIn(instance, userData.userName);
        } else {
            Toast myToast;
            myToast = Toast.makeText(MainActivity.this, R.string.gp_msg_login_failed, Toast.LENGTH_LONG);
            myToast.setGravity(Gravity.CENTER, 0, 0);
            myToast.show();
        }
    }


	/**
	 * Rotations are counted elsewhere; this snapshot lets every later step see that a newer
	 * rotation has started and stop, so only the latest rotation redraws a panel.
	 */
	private void doRotate() {
		int myOrientationChangeCount = orientationChangeCount;
		final int activePage = getActivePage();
		final boolean onFirstPage = (activePage == 0);

		LogUtils.i("onConfigurationChanged step 1");

		if (onFirstPage || (activePage == 1) || (activePage == 2)) {

			LogUtils.i("onConfigurationChanged step 2");

			Page po = (onFirstPage ? displayedPage : diplayedFollowPage);

			final LinearLayout _panel = (activePage == 1) ? mainViewFollowPanel1
					: ((activePage == 2) ? mainViewFollowPanel2 : mainViewPanel);
			LogUtils.i("onConfigurationChanged check 1 " + isLandscape() + "," + isLandscapePageDisplayed() + "," + po);

			if (po != null) {

				LogUtils.i("onConfigurationChanged step 3");
				removeInterstitialAdSpaces();

				final NewsSite site = dataSource.getSite();
				// Checked again before and after the wait and on the worker thread, because a
				// second rotation can arrive while this one is still waiting.
				if (myOrientationChangeCount < orientationChangeCount) {
					LogUtils.i("onConfigurationChanged step 4");
					return;
				}
				final Page page = findPageForOrientationAndContext(onFirstPage, po, isLandscape(), site);

				if (page != null) {

					LogUtils.i("onConfigurationChanged step 5");

					final boolean front = onFirstPage;
					// Waiting for the new panel size must not block the UI thread, so it runs on a
					// plain thread. Only the view changes go back through runOnUiThread.
					Runnable runable = new Runnable() {
						public void run() {
							try {
								LogUtils.i("onConfigurationChanged step 6");

								if (myOrientationChangeCount < orientationChangeCount) {
									return;
								}

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Hidden while it still has the old size, so the stale
										// layout is not shown during the wait.
										_panel.setVisibility(View.INVISIBLE);
									}
								});
								boolean isHorizontal = (_panel.getWidth() > _panel.getHeight());

								// wait until the panel has taken the new orientation
								while ((!isHorizontal && isLandscape()) || (isHorizontal && !isLandscape())) {
									CommonUtils.tryToSleep(500);
									isHorizontal = (_panel.getWidth() > _panel.getHeight());
									if (myOrientationChangeCount < orientationChangeCount) {
										break;
									}
								}

								LogUtils.i("onConfigurationChanged step 7");
								LogUtils.i("orientationChangeCount="
										+ String.valueOf(orientationChangeCount)
										+ ", myOrientationChangeCount"
										+ myOrientationChangeCount);

								if (myOrientationChangeCount < orientationChangeCount) {
									return;
								}

								runOnUiThread(new Runnable() {

									void drawPage(final LinearLayout _panel, final Page page, boolean front,
											final int myOrientationChangeCount) {
										try {

											// Drawing is serialized on a static lock, so
											// overlapping rotations never clear and refill panels
											// at the same time.
											synchronized (synchPageDraw) {
												_panel.removeAllViews();
												_panel.setVisibility(View.VISIBLE);
												fillNavigationBar(page.mParent);
												highlightNavbar(page);

												if (front) {
													fillAndShowPage(page);
													mainSwitcher.setDisplayedChild(0);
												} else {
													fillFollowUpPage(page, _panel, true);
													LinearLayout po = (LinearLayout) ((ViewGroup) mainSwitcher.getCurrentView()).getChildAt(0);

													mainSwitcher
															.setDisplayedChild((po == MainActivity.this.mainViewFollowPanel1 ? 1
																	: 2));

												}
												LogUtils.i("orientationChangeCount="
														+ String.valueOf(orientationChangeCount)
														+ ", myOrientationChangeCount"
														+ myOrientationChangeCount);
												LogUtils.i("start doAfterRotation");
												doAfterRotation(myOrientationChangeCount);

											}
										} catch (Exception exx) {
											LogUtils.e(exx);
										}
									}

									@Override
									public void run() {
										drawPage(_panel, page, front, myOrientationChangeCount);
									}

								});

							} catch (Throwable exx) {
								Log.e("MainActivity", exx.getMessage(), exx);
							}
						}
					};

					new Thread(runable).start();
				} else {
					// No matching page exists for the new orientation, so the panel is emptied
					// instead of keeping the page laid out for the old one.
					_panel.post(new Runnable() {

						@Override
						public void run() {
							_panel.removeAllViews();
						}
					});
				}
			}
			addAdSpaces();
		}

		lastOnConfigurationChanged = System.currentTimeMillis();
		// Debounce: doWork stores the timestamp and sleeps 350 ms. runPostUI goes on only if no
		// later rotation has replaced lastOnConfigurationChanged, so a burst of rotations produces
		// one UI correction.
		runWorkerThread(new BgRunnable("layout", false, false, true) {

			long test;

			@Override
			public void doWork() throws Throwable {
				test = lastOnConfigurationChanged;
				Thread.sleep(350);
			}

			@Override
			public void runPostUI() {
				if (test != lastOnConfigurationChanged) {
					return;
				}

				checkBottomBarSize();

				if (isLandscape() != activeLayoutIsLandscape) {
					int activePage = getActivePage();
					// Pages 3 and 4, and page 6 with a date chosen, are rebuilt fully when the
					// orientation differs from the one their layout was built for.
					if (activePage == 3 || activePage == 4) {
						updateUI(getActivePage());
					} else if (activePage == 6 && publicationDateToDisplay != null) {
						updateUI(getActivePage(), publicationDateToDisplay);
					}
				}
				buildInfo.correctUI(instance, PHONE_LAYOUT);

			}
		}, 0);
	}

	/**
	 * Runs once per page index. Pages 3 and 6 also mark every downloaded edition with indication 2
	 * unless it already has a non-zero value, and that happens only once while archiveLoaded stays
	 * false.
	 */
	private void ensureUI(int pageIndex) {
		if (this.pageEnsured[pageIndex]) {
			return;
		}
		this.pageEnsured[pageIndex] = true;

		if (pageIndex == 3 || pageIndex == 6) {
			if (archiveLoaded) {
				return;
			}
			ArrayList<PDFEdition> editions = dataSource.getDownloadedPDFEditions(-1);
			for (PDFEdition edition : editions) {
				Integer value = pageNumberDownloadIndication.get(edition.id);
				if (value != null && value.intValue() != 0) {
					continue;
				}

				pageNumberDownloadIndication.put(edition.id, Integer.valueOf(2));
			}
			archiveLoaded = true;
		}
	}

	private void fillArchivePage() {
		HashMap<String, View> mapa = new HashMap<String, View>();

		GridLayout gl = (GridLayout) findViewById(R.id.ipaper_archive_panel);
		gl.removeAllViews();
		ArrayList<PDFEdition> editions = dataSource.getDownloadedPDFEditions(-1);

		if (!archiveLoaded) {
			for (PDFEdition edition : editions) {
				Integer value = pageNumberDownloadIndication.get(edition.id);
				if (value != null && value.intValue() != 0) {
					continue;
				}

				pageNumberDownloadIndication.put(edition.id, Integer.valueOf(2));
			}
			archiveLoaded = true;
		}

		View deVoid = findViewById(R.id.archive_empty_text);
		View mainEd = findViewById(R.id.ipaper_archive_main_ed);

		// With no editions, both views are hidden and the empty text appears after 350 ms.
		if (editions.size() == 0) {
			mainEd.setVisibility(View.GONE);
			deVoid.setVisibility(View.GONE);

			deVoid.postDelayed(new ArchiveFadeInRunnable(deVoid), 350);

			return;
		}

		mainEd.setVisibility(View.VISIBLE);
		deVoid.setVisibility(View.GONE);

		View rightPart = findViewById(R.id.ipaper_archive_right_part);

		if (isLandscape()) {
			mainEd.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
					0.4F));
			rightPart.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
					0.6F));

		} else if (PHONE_LAYOUT) {
			mainEd.setVisibility(View.GONE);
			rightPart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 0.5F));

		} else {
			mainEd.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
					0.5F));
			rightPart.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
					0.5F));
		}

		// Outside the phone layout, the first edition is taken out of the list and shown large in
		// mainEd. The grid below shows only the rest.
		PDFEdition edition = (PHONE_LAYOUT ? null : editions.remove(0));

		final LayoutInflater inflater = getLayoutInflater();

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PDFEdition ed = (PDFEdition) v.getTag();
				View wp = (View) v.getParent();

				boolean downloaded = pdfManager.isEditionDownloaded(ed);
				// An id in duplicityControl means a tap's background check is still running.
				// Together with the other two sources, this stops a second tap from starting a
				// second download.
				boolean downloading = duplicityControl.contains(ed.id) || ed.downloading || isEditionDownloading(ed.id);

				// The reader opens in ready mode only for a fully downloaded edition that is not
				// being downloaded again.
				boolean readerOpen = downloaded && !downloading;
				displayPDFReaderForEdition(ed, readerOpen);

				if (downloading) {
					LogUtils.i("edition is downloading, no action");
					pdfManager.updateEditionUIState_archive(wp, getDownloadingEditionOrSelf(ed));
				} else {
					LogUtils.i("edition is downloaded: " + downloaded);

					if (!downloaded) {

						runWorkerThread(new BgRunnable("arch_ed_down", false, false, true) {

							boolean success;

							@Override
							public void doWork() throws Throwable {
								// Added on the worker thread and removed in both runPostUI and
								// runPostUIOnFail, so the id never stays blocked after the task
								// ends.
								duplicityControl.add(ed.id);
								Thread.sleep(1250);

								if (ed.pages.size() == 0) {
									LogUtils.e("arch_ed_down: SERVER page fetch needed, should not happen!!!");
									dataSource.fetchAllPages(ed);
									dataSource.loadPageBoxes(ed);
								}

								// A download starts only if the edition has pages, including pages
								// fetched here.
								success = (ed.pages.size() > 0);
							}

							@Override
							public void runPostUI() {
								duplicityControl.remove(ed.id);
								if (success) {
									pdfManager.startEditionDownload(ed, false, null, null, true);

									// Holds the first edition downloaded this way. Later downloads
									// never replace it.
									if (firstDownloadedEdition == null) {
										firstDownloadedEdition = ed;
									}

									pdfManager.updateEditionUIState_archive(wp, getDownloadingEditionOrSelf(ed));
								} else {
									LogUtils.e("NO silent download, pages count = " + ed.pages.size());
								}
							}

							@Override
							public void runPostUIOnFail(Throwable exx) {
								duplicityControl.remove(ed.id);
								super.runPostUIOnFail(exx);
							}

						}, 0);
					}
				}
			}
		};

		// shared action of a long click and of the close mark on an archive item
		final ArchiveEditionRemover actHandler = new FillArchiveEditionRemover(this, mapa, gl, editions);

		View.OnLongClickListener longClickListener = new ArchiveEditionLongClickListener(actHandler);

		View.OnClickListener closeHandler = new ArchiveEditionClickListener(actHandler);

		if (isLandscape()) {
			gl.setColumnCount(2);
			// Two columns need size/2 + 1 rows, e.g. 5 editions give 3 rows and 4 editions also
			// give 3.
			gl.setRowCount((editions.size() / 2) + 1);
		} else {
			gl.setColumnCount(1);
			gl.setRowCount(editions.size());
		}

		if (!PHONE_LAYOUT) {
			mainEd.setVisibility(View.VISIBLE);

			Bitmap bitmap = pdfManager.getEditionTitlePageCachedImage4Archive(edition, 1);
			View image = mainEd.findViewById(R.id.image);
			View close = findViewById(R.id.close_mark);

			image.setTag(edition);
			mainEd.setTag(edition);
			image.setOnLongClickListener(longClickListener);
			image.setOnClickListener(clickListener);
			close.setOnClickListener(closeHandler);
			close.setTag(edition);

			close.setVisibility(View.VISIBLE);
			if (bitmap != null) {
				((ImageView) image).setImageBitmap(bitmap);
			} else if (edition.hasPreview()) {
				((ImageView) image).setImageResource(R.drawable.dummypage_big);
				ImageLoadingTask ilt = new ImageLoadingTask((ImageView) image, false, 4);
				ilt.ipaperImage4archive = true;
				ilt.ipaperSize = 1;
				ilt.ipaperEdition = edition;
				ilt.executeNowOrLater(dataSource
						.getBaseURL() + edition.getPreviewMedium());
			} else {
				((ImageView) image).setImageResource(R.drawable.dummypage_big);
			}
			pdfManager.updateEditionUIState_archive(mainEd, getDownloadingEditionOrSelf(edition));
		}

		TextView prev = null;
		int idx = 0;
		for (PDFEdition ed : editions) {
			idx++;
			final View wp = inflater.inflate(R.layout.ipaper_item, gl, false);
			GridLayout.LayoutParams gllp = new GridLayout.LayoutParams();
			gllp.setGravity(Gravity.LEFT);

			gl.addView(wp, gllp);

			mapa.put(ed.id, wp);

			wp.setTag(ed);
			Bitmap bitmap = pdfManager.getEditionTitlePageCachedImage4Archive(ed, 2);

			View image = wp.findViewById(R.id.image);

			View close = wp.findViewById(R.id.close_mark);
			image.setOnClickListener(clickListener);
			image.setOnLongClickListener(longClickListener);
			image.setTag(ed);
			close.setOnClickListener(closeHandler);
			close.setTag(ed);

			close.setVisibility(View.VISIBLE);

			if (bitmap != null) {
				((ImageView) image).setImageBitmap(bitmap);
			} else if (ed.hasPreview()) {
				ImageLoadingTask ilt = new ImageLoadingTask((ImageView) image, false, 4);
				ilt.ipaperImage4archive = true;
				ilt.ipaperImageCutHalf = true;
				ilt.ipaperSize = 2;
				ilt.ipaperEdition = ed;
				ilt.executeNowOrLater(dataSource
						.getBaseURL() + ed.getPreviewMedium());
			}

			pdfManager.updateEditionUIState_archive(wp, getDownloadingEditionOrSelf(ed));

			TextView dateV = (TextView) wp.findViewById(R.id.date);
			// idx starts at 1, so an even idx is the right-hand item of a row in the two-column
			// grid. That item's date view gets its left neighbour's date view as its tag.
			if (((idx % 2) == 0) && (gl.getColumnCount() == 2)) {
				dateV.setTag(prev);
			}
			prev = dateV;

			Tools.fixHeightSize(dateV);
		}
	}

	private void fillNavigationBar(PageSet pset) {
		// The arrows are only ever made visible here. One page leaves them as they were.
		if (pset.pages.size() > 1) {
			findViewById(R.id.ressort_nav_arrow_right).setVisibility(View.VISIBLE);
			findViewById(R.id.ressort_nav_arrow_left).setVisibility(View.VISIBLE);
		}

		navigationBarLayout = (LinearLayout) findViewById(R.id.navbar);

		navigationBarLayout.removeAllViews();

		navigationScrollView = (HorizontalScrollView) findViewById(R.id.navbarsc);

		int idx = 0;
		for (final Page page : pset.pages) {
			final TextView child = new TextView(this);

			LinearLayout.LayoutParams lp = Tools.getLinearLayoutParams("wrap", "fill");
			// Margins go only between items, not at the outer ends. For example, density 2.0 gives
			// 20 px on each inner side.
			if (idx != 0) {
				lp.leftMargin = (int) (pixelDensity * 10);
			}
			if (idx != (pset.pages.size() - 1)) {
				lp.rightMargin = (int) (pixelDensity * 10);
			}
			idx++;
			navigationBarLayout.addView(child, lp);

			child.setTextSize(TypedValue.COMPLEX_UNIT_PX, buildInfo.getNavbarTextSize());

			if (getResources().getString(R.string.navbar_typeface_style).equals("BOLD")) {
				child.setTypeface(child.getTypeface(), Typeface.BOLD);
			} else {
				child.setTypeface(child.getTypeface(), Typeface.NORMAL);
			}

			child.setGravity(Gravity.CENTER_VERTICAL);
			child.setTextColor(buildInfo.getColor("c_navtext"));

			// Only the first page gets the second colour, and bold only if the typeface is not
			// already bold.
			if (page == pset.pages
					.get(0)) {
				child.setTextColor(buildInfo.getColor("c_navtext2"));

				if ((getResources().getInteger(R.integer.ressort_bold_text) == 1)
						&& !getResources().getString(R.string.navbar_typeface_style).equals("BOLD")) {
					child.setTypeface(child.getTypeface(), Typeface.BOLD);
				}
			}

			child.setText(page.name);
			child.setContentDescription("Gehe zu " + page.name);

			child.setOnClickListener(new FillNavigationBarClickListener(this, page, navigationBarLayout, child));
		}

		if (displayedPage != null) {
			highlightNavbar(displayedPage);
		}
	}

	/**
	 * Fallback order: exact page for the new orientation, then follow page with the same index,
	 * then the follow page for the same position, its first follow page, its front page, and last
	 * the page at index or the first page. Returns null only when the layout is missing or has no
	 * pages.
	 */
	private Page findPageForOrientationAndContext(boolean frontPage, Page currentPage, boolean isLandscape, NewsSite site) {

		PageSet pset = (isLandscape ? site
				.getLandscapeLayout()
				: site
						.getPortraitLayout());

		if (pset == null) {
			Log.e("findPageForOri...", "PageSet:pset=" + pset);
			return null;
		}
		int index = 0;
		try {

			index = site.indexOf(currentPage, frontPage);

			// An unknown current page falls back to position 0.
			if (index < 0) {
				index = 0;
			}

			if (frontPage) {
				Page search = site.getPage(currentPage.name, isLandscape, true);
				if (search != null) {
					return search;
				}

				return pset.pages
						.get(index);
			} else {
				Page search = site.getFollowPage(currentPage.name, isLandscape,
						currentPage.followPageIndex);
				if (search != null) {
					return search;
				}

				Page base = site.followPageByIndexForOrientation(index, isLandscape);

				search = site.getFollowPage(base.name, isLandscape, currentPage.followPageIndex);
				if (search != null) {
					return search;
				}
				search = site.getFollowPage(base.name, isLandscape, 0);
				if (search != null) {
					return search;
				}
				search = site.getPage(base.name, isLandscape, true);
				if (search != null) {
					return search;
				}
			}
		} catch (Exception exx) {
			exx.printStackTrace();
		}

		if (index < pset.pages.size()) {
			return pset.pages.get(index);
		}
		if (!pset.pages.isEmpty()) {
			return pset.pages.get(0);
		}

		return null;
	}

	/**
	 * Per-key throttle. The first call for a key returns true. A call within delay of the last
	 * accepted one returns false and does not reset the time. With delay 1000, calls at 0, 400 and
	 * 1100 ms return true, false and true.
	 */
	public static boolean generateSingleClicks(String key, long delay) {
		synchronized (htClicks) {
			if (htClicks.get(key) == null) {
				htClicks.put(key, Long.valueOf(System.currentTimeMillis()));
				return true;
			}
			if ((System.currentTimeMillis() - htClicks.get(key).longValue()) < delay) {
				return false;
			}
			htClicks.put(key, new Long(System.currentTimeMillis()));
			return true;
		}
	}

	/**
	 * Result in MiB, computed as long. For example, 262144 free blocks of 4096 bytes give 1024.
	 */
	public static long getAvailableInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize / 1024 / 1024;
	}

	/**
	 * Result in bytes. It is 0 when StatFs throws, such as for a path that is not available.
	 */
	public static long getAvailableStorage() {
		long available = 0;
		try {
			StatFs stat = new StatFs(Environment
					.getExternalStorageDirectory().toString());
			available = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		} catch (RuntimeException e) {
			return 0L;
		}
		return available;
	}


    private int getBgTasksCountFor(int contextId) {
        synchronized (backgroundTasks) {
            int count = 0;
            for (WorkerThread task: backgroundTasks) {
                if (task.contextId == contextId) count++;
            }
            return count;
        }
    }

    public static Bitmap getCachedImage(String url) {
        return getCachedImage(url, true);
    }
    public static Bitmap getCachedImage(String url, boolean loadFromDisk) {
        if (instance == null) return null;
        // Plain http urls are only logged. The lookup still goes ahead.
        if (url.startsWith("http:")) {
            LogUtils.e("CACHE ERR getCachedImage: " + url);
        }
        // Memory lookup first. WeakHashMap entries can vanish once nothing else holds the key
        // string, so a hit is never guaranteed.
        synchronized (imageCache) {
            Bitmap res = imageCache.get(url);
            if (res != null) return res;
        }
        // With loadFromDisk false, only the memory cache is consulted.
        if (!loadFromDisk) return null;
        try {
            if (CACHIN_ON_EXT_MEM_ENABLED) {
                // The url is appended to CACHE_DIR as a relative path, so cache file names mirror
                // the urls.
                String filename = CACHE_DIR + url;
                if (new File(filename).exists()) {
                    LogUtils.d("GETTING CACHED FROM DISK: " + url);
                    BitmapFactory.Options options=new BitmapFactory.Options();
                    // No density scaling, and 2 bytes per pixel instead of 4, halving memory per
                    // bitmap.
                    options.inScaled = false;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    Bitmap res = BitmapFactory.decodeFile(filename, options);
                    synchronized (imageCache) {
                        // decodeFile returns null when decoding fails, and that null is stored
                        // like a bitmap.
                        imageCache.put(url, res);
                    }
                    return res;
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }

        return null;
    }
    public static File getCachedImageAsFile( String imgURL ) {
        // Builds the path even when the file does not exist, and does not check for an activity
        // instance.
        String filename = CACHE_DIR + imgURL;
        return new File( filename );
    }
    public static String getDeviceID() {
        return deviceID;
    }
    public static String getDeviceIDWithAppExt() {
        return deviceID + dataSource.getConfig().pushServerDeviceIdExtension;
    }

    public static IMediaBoxesClient getPDFMediaBoxesClient() {
        if (instance == null) return null;
        // The edition open in the reader, or null when none is open or there is no activity
        // instance.
        return instance.editionInReader;
    }
    final void getPages() {
        try {
            // The flag stays true for the whole prefetch and is reset in finally, also on the
            // early return and on a NullPointerException.
            pagesReloading = true;
            NewsSite site = dataSource.getSite();
            PageSet pageSet = site.getPortraitLayout();
            if (pageSet.pages == null) return;
            for (Page page: pageSet.pages) {
                // Stops the prefetch once the activity instance is cleared.
                if (instance == null) break;
                if (page.mType != Page.PageType.front) continue;
                // Skips pages that are fresh or already loading, so a second prefetch does not
                // issue duplicate requests.
                if (dataSource.needFetchData(page) && !dataSource.isPageLoading(page)) {
                    LogUtils.d("fetching page " + page.name);
                    dataSource.fetchDataForPage(page);
                    try {
                        // Pauses 100 ms after each front page fetch. Follow pages are requested
                        // without a pause.
                        Thread.sleep(100);
                    } catch (Exception e) {}
                } else LogUtils.d("dont't needFetchData " + page.toString());

                for (int i = 0; i < site.getFollowPagesCount(page.name, false); i++) {
                    Page follow = site.getFollowPage(page.name, false, i);
                    if (dataSource.needFetchData(follow) && !dataSource.isPageLoading(follow)) {
                        LogUtils.d("fetching page " + follow.name);
                        dataSource.fetchDataForPage(follow);
                    }
                }
            }
            LogUtils.d("PAGES PREFETCHING DONE");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        finally {
            pagesReloading = false;
        }
    }
    private int getRootScreen() {
        // Offline mode takes priority over the epaper setting.
        if (offlineMode)
            return 7;
        else if (dataSource.getConfig().epaperViewActive)
            return 6;
        else return 0;
    }

    public static List<String> getStoreConsumablesIds() {
        List<String> list = new ArrayList<>();
        // An exception while reading the store flag is ignored, and the item list is still read.
        try {
            if(!dataSource.getConfig().androidStoreEnabled)
                return list;
        } catch (Exception e){}
        for (AppConfig.StoreItem item : dataSource.getConfig().storeItems){
            // Ids are lowercased, so callers must compare in lower case.
            list.add(item.id.toLowerCase());
        }
        return list;
    }
    public static List<String> getStoreSubscriptionsIds() {
        List<String> list = new ArrayList<>();
        try {
            if(!dataSource.getConfig().androidStoreEnabled)
                return list;
        } catch (Exception e){}
        for (AppConfig.StoreItem item : dataSource.getConfig().storeItems){
            list.add(item.id.toLowerCase());
        }
        return list;
    }
    public static int getSwipeMinDist() {
        // Integer fifth of the shorter side, e.g. 1080 px gives 216 px.
        return displayShorterSide / 5;
    }

    public static void handleOpenMedia(Context parentActivity, final PDFTitle.PublicationDate.PDFEdition.PDFPage.PageBox box) {
        final List<String> links = new ArrayList<String>();
        instance.getResources().getString(R.string.lblLink);
        for (PDFTitle.MediaNode media : box.medias) {
            if (!media.type.equals(PDFTitle.MediaType.link) && !media.type.equals(PDFTitle.MediaType.ad)) continue;
            if (CommonUtils.notEmpty(media.subtitle)) links.add(media.subtitle);
            else links.add(instance.getResources().getString(R.string.lblLink));
        }
        Collection<PDFTitle.MediaType> mediaTypes = box.getMediaTypes();
        final List<String> labels = new ArrayList<String>();
        final ArrayList<PDFTitle.MediaType> types = new ArrayList<PDFTitle.MediaType>();
        // Image and gallery collapse into one gallery entry.
        if (mediaTypes.contains(PDFTitle.MediaType.image) || mediaTypes.contains(PDFTitle.MediaType.gallery)) {
            labels.add(instance.getResources().getString(R.string.lblImage));
            types.add(PDFTitle.MediaType.gallery);
        }
        if (mediaTypes.contains(PDFTitle.MediaType.video)) {
            labels.add(instance.getResources().getString(R.string.lblVideo));
            types.add(PDFTitle.MediaType.video);
        }
        if (mediaTypes.contains(PDFTitle.MediaType.audio)) {
            labels.add(instance.getResources().getString(R.string.lblAudio));
            types.add(PDFTitle.MediaType.audio);
        }
        if (mediaTypes.contains(PDFTitle.MediaType.link)) {
            labels.addAll(links);
            for (String link : links) types.add(PDFTitle.MediaType.link);
        }
        if (mediaTypes.contains(PDFTitle.MediaType.ad)) {
            labels.addAll(links);
            for (String link : links) types.add(PDFTitle.MediaType.ad);
        }
        // Opens directly without a dialog when only one type is present and there is at most one
        // link label.
        if (types.size() == 1 && links.size() <= 1) {
            final PDFTitle.MediaType mt = types.get(0);
            if (mt == PDFTitle.MediaType.image || mt == PDFTitle.MediaType.gallery) {
                handleOpenMedia( box.createGallery() );
            } else {
                // Every media of the single type is opened in turn, not only the first.
                for (PDFTitle.MediaNode media : box.medias) {
                    if (media.type == types.get(0))
                        handleOpenMedia( media );
                }
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(parentActivity, Tools.DEFAULT_DIALOG_THEME));
            builder.setTitle(R.string.titleSelectMedia)
                .setItems(labels.toArray(new String[0]), new OpenMediaBoxChoiceListener(types, box));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    public static void handleOpenMedia(Context parentActivity, QueryData article) {
        final ArrayList<PDFTitle.MediaNode> medias = new ArrayList<>();
        final List<String> labels = new ArrayList<String>();
        final ArrayList<PDFTitle.MediaType> types = new ArrayList<PDFTitle.MediaType>();

        for (PDFTitle.MediaNode media : article.medias) {
            if (media.type.equals(PDFTitle.MediaType.link)) {
                if (CommonUtils.notEmpty(media.subtitle)) labels.add(media.subtitle);
                else labels.add(instance.getResources().getString(R.string.lblLink));
            } else if (media.type.equals(PDFTitle.MediaType.image)||media.type.equals(PDFTitle.MediaType.gallery)) {
                labels.add(instance.getResources().getString(R.string.lblImage));
            } else if (media.type.equals(PDFTitle.MediaType.video)) {
                labels.add(instance.getResources().getString(R.string.lblVideo));
            } else if (media.type.equals(PDFTitle.MediaType.audio)) {
                labels.add(instance.getResources().getString(R.string.lblAudio));
            } else if (media.type.equals(PDFTitle.MediaType.code)) {

            }

            // Code media get no label and no entry in types or medias.
            if (!media.type.equals(PDFTitle.MediaType.code)){
                types.add(media.type);
                medias.add(media);
            }
        }

        // The article's lead image becomes the first option only when no image or gallery media
        // exists already.
        if (CommonUtils.notEmpty(article.imageURL)) {
            if (!types.contains(PDFTitle.MediaType.image)&&!types.contains(PDFTitle.MediaType.gallery)){
                labels.add(0, instance.getResources().getString(R.string.lblImage));
                types.add(0, PDFTitle.MediaType.image);
                medias.add(0, article.createGallery() );
            }
        }

        // A single label opens directly. Otherwise the user picks from a dialog.
        if (labels.size() == 1) {
            final PDFTitle.MediaType mt = types.get(0);
            if (mt == PDFTitle.MediaType.image || mt == PDFTitle.MediaType.gallery) {
                handleOpenMedia( article.createGallery() );
            } else {
                for (PDFTitle.MediaNode media : article.medias) {
                    if (media.type == types.get(0))
                        handleOpenMedia( media );
                }
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
            builder.setTitle(R.string.titleSelectMedia)
                .setItems(labels.toArray(new String[0]), new HandleOpenMediaClickListener(types, article, medias));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    public static void handleOpenMedia( final PDFTitle.MediaNode media) {
        handleOpenMedia( media, null, null );
    }
    public static void handleOpenMedia( final PDFTitle.MediaNode media, Bitmap galleryArticlePhoto, String caption) {
        // Does nothing while no activity instance exists.
        if (instance == null) return;
        try {
            AppConfig config = dataSource.getConfig();
            if (media.type == PDFTitle.MediaType.image) {
                openGalleryView(media, galleryArticlePhoto, caption);
            }
            else if (media.type == PDFTitle.MediaType.gallery) {
                openGalleryView(media, galleryArticlePhoto, caption);
            }
            else if (media.type == PDFTitle.MediaType.video) {
                String url = media.url;
                if (config.videoPlayerUrlMatch.length() > 0
                        && config.videoPlayerVideoIdParamName.length() > 0
                        && url.contains( config.videoPlayerUrlMatch )
                        && url.contains( config.videoPlayerVideoIdParamName )) {
                    int pos = url.indexOf(config.videoPlayerVideoIdParamName);
                    // The id starts after the parameter name plus one character for "=". With name
                    // "vid" and url "…?vid=42&t=5", this gives "42&t=5", the cut at "&" leaves
                    // "42", and the url becomes videoPlayerUrl + "42".
                    String absParam = url.substring(pos + config.videoPlayerVideoIdParamName.length() + 1);
                    String paramValue = absParam;
                    if (absParam.contains("&"))
                        paramValue = paramValue.substring(0, absParam.indexOf("&"));
                    url = config.videoPlayerUrl + paramValue;

                    // Below API level 19 the player url always opens in the external browser.
                    if ( AndroidUtils.getAndroidVersion()<19) {
                        openExternalWebView(url);
                    } else{
                        openInternalWebViewx(url, false);
                    }

                } else {
                    // youtube videos vzdy otvirat extern!
                    if (url.contains("youtube")||url.contains("youtu.be")){
                        openExternalWebView(url);
                    }else{
                        openInternalWebViewx(url, false);
                    }
                }
            }
            else if (media.type == PDFTitle.MediaType.audio) {
                Intent audioIntent = new Intent("android.intent.action.VIEW");
                audioIntent.setDataAndType(Uri.parse(media.url), "audio/*");
                // Failures here, e.g. ActivityNotFoundException when no app handles the intent,
                // are swallowed by the catch below.
                instance.startActivity(audioIntent);
            }
            else if (media.type == PDFTitle.MediaType.link) {
                openExternalWebView(media.url);
            }
            else if (media.type == PDFTitle.MediaType.ad) {
                String openMode = config.getMediaIconByType( AppConfig.MediaIconType.ad ).openMode;
                // An ad with no configured open mode is not opened at all.
                if(CommonUtils.isEmpty(openMode)) return;
                // "extern" or API level below 19 opens externally. Any other mode opens the
                // internal view with its flag set to true.
                if( AndroidUtils.getAndroidVersion()<19 || openMode.equals("extern")){
                    openExternalWebView(media.url);
                }else{
                    openInternalWebViewx(media.url, true);
                }
            }
        } catch (Exception e) {
        }
    }
    /**
     * Only checks presence: a memory key or an existing file. Nothing is decoded, so true does not
     * promise a decodable image.
     */
    public static boolean imgCached(String iURL) {
        if (instance == null) return false;
        if (iURL.startsWith("http:")) LogUtils.e("CACHE ERR imgCached: " + iURL);
        synchronized (imageCache) {
            if (imageCache.containsKey(iURL)) return true;
        }
        if (!CACHIN_ON_EXT_MEM_ENABLED) return false;
        String filename = CACHE_DIR + iURL;
        return new File(filename).exists();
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

                SharedPreferences prefs = getSharedPreferences("Newsstand.cfg", MODE_PRIVATE);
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

                            SharedPreferences prefs2 = getSharedPreferences("", MODE_PRIVATE);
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
                                Thread addSupplementTh = new Thread(new AddEmptySupplementRunnable(this, finalSupplementPdfUrl, finalPdfEdition));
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
                    SharedPreferences settings = getSharedPreferences("", MODE_PRIVATE);
                    FirebaseInstallations.getInstance().getId()
                            .addOnCompleteListener(new FirebaseInstallationListener(settings));

                    // If "all" should be subscribed
                    if(dataSource.getConfig().pushRegisterAll.equals("all")) {
                        for (String category : dataSource.getConfig().pushCategories) {
                            // Only categories with no stored value are subscribed. The listener
                            // writes "subscribed" and resets to empty on failure, so a failed
                            // topic is tried again on the next init.
                            if(settings.getString(category, "").equals(""))
                                FirebaseMessaging.getInstance().subscribeToTopic(category)
                                    .addOnCompleteListener(new TopicSubscriptionListener(settings, category));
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


    public static DialogInterface.OnClickListener createIPaperCancelDialog1() {
        return new CreateIPaperEditionsSkipDialogListener();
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
        return new CreateSupplementPagesListener(edition);
    }

    static DialogInterface.OnClickListener createSupplementCancelDialog1() {
        return new KeepSupplementDownloadListener();
    }

    static DialogInterface.OnClickListener createSupplementCancelDialog2() {
        return new KeepSupplementEditionListener();
    }

    static DialogInterface.OnClickListener createIPaperCancelEditionDownload(PDFTitle.PublicationDate.PDFEdition edition) {
        return new CancelEditionDownloadListener(edition);
    }

    static DialogInterface.OnClickListener createIPaperCancelDialog2() {
        return new ContinueEditionDownloadListener();
    }

    // The clicked view's tag holds the View passed to the remover.
    static View.OnClickListener createIPaperRemoveFromArchive(ArchiveEditionRemover archiveEditionRemover) {
        return new CreateIPaperEditionsRemoverListener(archiveEditionRemover);
    }

	public static DialogInterface.OnClickListener fillArchiveCancelDialog1() {
		return new KeepArchiveDownloadListener();
	}

	public static DialogInterface.OnClickListener fillArchiveCancelEditionDownload(PDFTitle.PublicationDate.PDFEdition edition) {
		return new FillArchivePageEditionClickListener(edition);
	}

	public static DialogInterface.OnClickListener fillArchiveCancelDialog2() {
		return new KeepArchiveEditionListener();
	}

	public static FilenameFilter displayPDFReaderFileFilter() {
        return new DisplayPdfReaderFilenameFilter();
    }

    static boolean isPDFReaderPageFile(File file, String name) {
            // Accepts only the page files the download writes, "p_" with exactly three digits and
            // ".pdf", in any letter case: "P_007.PDF" passes, while "p_07.pdf", "p_0007.pdf" and
            // the temp file "p.007_tmp" do not. Locale.US keeps the lowercasing independent of
            // the device locale.
            return name.toLowerCase(Locale.US).matches("p_[0-9]{3}\\.pdf");
    }

    static void fillArchiveFadeIn(View viewForFadeIn) {
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(500);
        // Made visible before the animation starts so the fade from 0 can be seen.
        viewForFadeIn.setVisibility(View.VISIBLE);
        viewForFadeIn.startAnimation(alpha);
    }

    void addEmptySupplement(String finalSupplementPdfUrl, PDFTitle.PublicationDate.PDFEdition finalPdfEdition) {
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
            preferences.edit().putString(topic, "").apply();
        }
        Log.d("MainActivity", msg);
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
        return new ShowInfoHtmlClickListener(dialog, info);
    }

    static void openInfoItem(Dialog dialog, AppConfig.InfoItem info, View view) {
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
    }

    public static View.OnClickListener pressedInfoHtmlDismiss(Dialog dialog) {
        return new ShowInfoHtmlCloseListener(dialog);
    }

    static void setContentPageInitParse() {
        dataSource.initParse(ContextCompat.getColor(instance, R.color.bg_site_bg), false);
    }

    public static DialogInterface.OnClickListener showGlobalPurchaseCancel1() {
        return new ShowGlobalPurchaseLoginDialogListener();
    }

    public static DialogInterface.OnClickListener showGlobalPurchaseNoop() {
        return new ShowGlobalPurchaseLoginSecondListener();
    }

    static void onGlobalPurchaseNoop(DialogInterface dialog, int id) {
            // No code here, and no cancelling action
    }

    public static View.OnClickListener showGlobalPurchaseForgotPassword(AppConfig conf) {
        return new ShowGlobalPurchaseLoginConfigClickListener(conf);
    }

    static void openForgotPassword(AppConfig conf, View view) {
            openInternalWebViewx(conf.globalPurchase_ForgotPwdUrl, false);
    }

    public static DialogInterface.OnClickListener showGlobalPurchaseCancel2() {
        return new ShowGlobalPurchaseLoginThirdListener();
    }

    public static DialogInterface.OnClickListener showGlobalPurchaseClearUsername(Holder dlg) {
        return new ShowGlobalPurchaseLoginHolderListener(dlg);
    }

    static void clearUsernameField(Holder dlg, DialogInterface dialog, int id) {
            // The dialog is read from the holder when the button is clicked, not when the listener
            // is created.
            TextView usernameField = (TextView) ((Dialog) dlg.get()).findViewById(R.id.username);
            usernameField.setText("");
            usernameField.requestFocus();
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
		return new ShareDialogDismissListener(dialog);
	}

    /** The callback of listenNetworkConnectivity, registered once and released at destroy */
    private ConnectivityManager.NetworkCallback networkCallback;

    /** Checks for a newer issue whenever a network connection becomes available */
    private void listenNetworkConnectivity() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null && networkCallback == null) {
            connectivityManager.requestNetwork(new NetworkRequest.Builder().build(),
                    networkCallback = new ConnectivityManager.NetworkCallback() {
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
                                    // The check runs off the main thread; the newest-edition
                                    // refresh, which touches views, is posted back to it.
                                    if (!isCheckingUpdate) {
                                        new Thread(() -> {
                                            LogUtils.i("Network reconnect Update first edition -> checkNewestIssue() ");
                                            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
                                            checkNewestIssue();
                                            runOnUiThread(new RefreshNewestEditionRunnable(MainActivity.this));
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
            // Links and ads are listed by one label per media, and the labels stand for the box's
            // link and ad medias in turn: a pick among them opens that media. A type listed once
            // opens every media of that type.
            int picked = types.indexOf(chosenType) == types.lastIndexOf(chosenType) ? -1 : which - types.indexOf(chosenType);
            int nth = 0;
            if (chosenType == MediaType.image || chosenType == MediaType.gallery) {
                handleOpenMedia(pageBox.createGallery());
            } else {
                for (MediaNode media:pageBox.medias) {
                    boolean listed = media.type == MediaType.link || media.type == MediaType.ad;
                    if (picked < 0 ? media.type == chosenType : listed && nth++ == picked) {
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
            new Thread(new PresentContentRunnable(this)).start();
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
			((ViewGroup.MarginLayoutParams) tickerPanel.getLayoutParams()).bottomMargin = _tickerBottomMargin;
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


    /**
     * Both sizes require displayMetrics to be set first.
     */
    public int actScreenWidth() {
        return (displayMetrics.widthPixels);
    }

    public int actScreenHeight() {
        return (displayMetrics.heightPixels);
    }

    private void presentWeatherContent() {
        try {
            ParseWeather weatherData = dataSource.getWeatherData();
            String celsius = getString(R.string.celsius);

            // The panel is laid out only while it is hidden or a reload has been flagged, so new
            // data on a visible panel needs weatherIsReloaded set first. The flags are cleared
            // before any work. A failure after the panel is made visible is therefore not retried
            // until another reload is flagged.
            if (weatherPanel.getVisibility() != View.VISIBLE
                    || weatherIsReloaded) {
                weatherShown = false;
                weatherInAmination = false;
                weatherIsReloaded = false;
                AppConfig conf = dataSource.config;

                Bitmap imageClosed = conf.weather.imageClosed;
                int ih = imageClosed.getHeight();
                int iw = imageClosed.getWidth();
                Resources res = getResources();
                int ph = res.getDimensionPixelSize(R.dimen.bottom_bar_h);
                float fnc = res.getDimension(R.dimen
                        .weather_tablet_ear_h) / pixelDensity;
                // Label scale is the ear height divided by pixelDensity, over half the closed
                // image height. ih / 2 is integer division, so an image 1 pixel high gives 0 and k
                // becomes infinite rather than throwing.
                float k = fnc / (ih / 2);
                int w = res.getDimensionPixelSize(R.dimen.weather_tablet_w);
                int h = res.getDimensionPixelSize(R.dimen.weather_tablet_h);
                // The panel height follows the closed image's aspect ratio at the panel width. A
                // 400x200 image at w = 600 gives wh = 120000 and h = 300.
                int wh = ih * w;
                // Integer division throws only when the image width is 0. In that case h keeps the
                // weather_tablet_h dimension.
                try {
                    // keep the image aspect ratio at the panel width
                    h = wh / iw;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Continuing the example, fnc = 40 gives k = 40 / 100 = 0.4 and lh = 120. With ph
                // = 60 the margin is 60 - (300 - 120) - 3 = -123.
                int lh = Math.round(k * h);
                _weatherBottomMargin = ph - (h - lh) - 3;

                ((ViewGroup.MarginLayoutParams) weatherPanel.getLayoutParams()).bottomMargin = _weatherBottomMargin;
                Tools.setSize(weatherPanel, -1, h - 3);
                Tools.setSize(weatherLabel, w, lh);
                Tools.setSize(weatherBG1, w, h);

                weatherLabel.setText(conf.weather.label);
                weatherLabel.setTextColor(conf.weather.labelFont.color);
                weatherLabel.setTextSize(conf.weather.labelFont.sizePixels);
                weatherPanel.setVisibility(View.VISIBLE);
                AppConfig.FontInf finf;

                try {
                    finf = conf.weather.weatherFont;
                } catch (Exception e) {
                    finf = new AppConfig.FontInf();
                    finf.empty = true;
                }

                if (conf.weather.imageBG == null) {
                    weatherContentPanel.setBackgroundColor(conf.weather.bgColor);
                }

                // weekDay becomes a run of en quads as long as the longest weekday label. Each row
                // takes its padding from this run, aiming at 10 characters per label. For that, 10
                // minus a label's length must not exceed the longest length; otherwise substring
                // throws and the outer catch ends the fill.
                String weekDay = "";
                // 20 en quad spaces
                String space20 = "                    ".replace(' ', '\u2000');
                for (WeatherInfo oDay2 : weatherData.getDays()) {
                    if (weekDay.length() < oDay2.weekdayForPresentation.length()) {
                        weekDay = space20.substring(0, oDay2.weekdayForPresentation.length());
                    }
                }
                int i = 0;
                // Days are matched by position to weatherViews. More days than views throws, and
                // the outer catch stops the fill.
                for (WeatherInfo oDay : weatherData.getDays()) {
                    ViewGroup weatherWrap = (ViewGroup) weatherViews[i++].getParent();

                    TextView tdat = weatherWrap.findViewById(R.id.weatherDate);
                    tdat.setText(oDay.dateForPresentation);
                    finf.applyTo(tdat, false);

                    TextView tdw = weatherWrap.findViewById(R.id.weatherWeekday);
                    String pad = weekDay.substring(0, 10 - oDay.weekdayForPresentation.length());
                    tdw.setText(oDay.weekdayForPresentation + pad);
                    finf.applyTo(tdw, false);

                    ImageView imgDay = weatherWrap.findViewById(R.id.weatherImg);
                    if (oDay.weatherImage != null) {
                        // Marks the bitmap as 300 dpi so it is scaled for the screen when drawn.
                        // This changes the day's bitmap object itself.
                        oDay.weatherImage.setDensity(300);
                    }
                    imgDay.setImageBitmap(oDay.weatherImage);

                    TextView tdd = weatherWrap.findViewById(R.id.weatherMax);
                    tdd.setText(oDay.maxTemp + " " + celsius);
                    finf.applyTo(tdd, false);

                    TextView tdn = weatherWrap.findViewById(R.id.weatherMin);
                    tdn.setText(oDay.minTemp + " " + celsius);
                    finf.applyTo(tdn, false);
                }

                TextView tloc = weatherPanel.findViewById(R.id.weatherLoc);
                // locationEdition is preferred when it is non-empty, but only if location is also
                // set. With no location the label keeps whatever text it already had.
                if ((weatherData.location != null) &&
                        (weatherData.locationEdition.length() > 0)) {
                    tloc.setText(weatherData.locationEdition);
                    finf.applyTo(tloc, false);
                    tloc.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    if (weatherData.location != null) {
                        tloc.setText(weatherData.location);
                        finf.applyTo(tloc, false);
                        tloc.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }
                }

            }
        } catch (Exception ex) {
            // Any failure is only logged, leaving the panel partly filled.
            LogUtils.e(ex);
        }

    }

    /**
     * Static entry points do nothing while no instance is set; messages are dropped, not queued.
     */
    public static void sendMsg(int msg) {
        if (MainActivity.instance != null) {
            MainActivity.instance.eventHandler.sendEmptyMessage(msg);
        }
    }

    public static void runOnUI(Runnable runnable) {
        MainActivity act = MainActivity.instance;
        if (act != null) {
            act.runOnUiThread(runnable);
        }
    }

    /**
     * Removal holds the list's lock, so it does not interleave with other blocks synchronized on
     * the same list.
     */
    public static void removeDownloadTask(DownloadWorker worker) {
        MainActivity act = MainActivity.instance;
        if (act != null) {
            synchronized (act.downloadTasks) {
                MainActivity.instance.downloadTasks.remove(worker);
            }
        }
    }

    public static void removeImageTask(ImageLoadingTask task) {
        MainActivity act = MainActivity.instance;
        if (act != null) {
            synchronized (act.imageTasks) {
                MainActivity.instance.imageTasks.remove(task);
            }
        }
        // putCache is cleared even when no activity exists.
        task.putCache = null;
    }

    private void removeAdSpaces() {
        try {
            ConstraintLayout layout = findViewById(R.id.mainbg);
            // Only views recorded in adSpacesViews are removed. The list is emptied, so a second
            // call does nothing.
            for (ImageView img : adSpacesViews) {
                layout.removeView(img);
            }
            adSpacesViews.clear();
        } catch (Exception ex) {
            LogUtils.e(ex);
        }
    }

    /**
     * The layout is looked up on the calling thread and the removal posted to the UI thread.
     * Nothing happens when no interstitial is present.
     */
    private void removeInterstitialAdSpaces() {
        ConstraintLayout layout = findViewById(R.id.mainbg);
        runOnUI(new RemoveInterstitialAdSpacesRunnable(this, layout));
    }

    /**
     * Rounds through Float.toString, so the shortest decimal form is rounded rather than the exact
     * binary value. roundFloat(1.005f, 2) gives 1.01, whereas the exact value of 1.005f
     * (1.00499999...) would round to 1.00. Halves round away from zero.
     */
    public static float roundFloat(float x, int d) {
        return new BigDecimal(Float.toString(x)).setScale(d,
                BigDecimal.ROUND_HALF_UP).floatValue();
    }

    private void showExpansionOptions() {
        try {
            expansionDialog[0] = new Dialog(this);
            expansionDialog[0].requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams params = expansionDialog[0].getWindow
                    ().getAttributes();
            // Anchored to the bottom end corner, offset 20 px on each axis.
            params.gravity = Gravity.BOTTOM | Gravity.END;
            params.x = 20;
            params.y = 20;
            expansionDialog[0].setContentView(R.layout.option_menu);
            LayoutInflater inf = getLayoutInflater();
            LinearLayout optList = expansionDialog[0].findViewById(R.id
                    .optionList);
            // Each row carries its BarItem as tag, so the shared onClickListener can tell which
            // item was chosen.
            for (BarInfo.BarItem item : barExpansionItems) {
                View optItem = inf.inflate(R.layout.option_menu_item, null);
                TextView label = optItem.findViewById(R.id.itemText);
                ImageView image = optItem.findViewById(R.id.itemIcon);
                label.setTextColor(ContextCompat.getColor(this, R.color
                        .textdarkgray));
                label.setText(item.label);
                image.setImageBitmap(item.imageLoaded);
                optList.addView(optItem);
                optItem.setOnClickListener(onClickListener);
                optItem.setTag(item);
            }
            expansionDialog[0].show();
        } catch (Exception ex) {
            LogUtils.d("Bottom bar expansion icon failed");
        }
    }

    /**
     * Shows a full-window dialog whose WebView loads msg.url at msg.height pixels tall. Requires
     * instance to be set.
     */
    private static Dialog showMessageDialog(AppConfig.UserMessage msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(instance);
        View messageView = instance.getLayoutInflater().inflate(R.layout
                .html_message_dialog, null);
        alertDialogBuilder.setView(messageView);
        WebView userMessage = messageView.findViewById(R.id.wvHtmlMessage);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                , msg.height);
        userMessage.setLayoutParams(params);
        alertDialogBuilder.setPositiveButton(R.string.ok, null);
        final String msgNo = "" + msg.no;
        // "Don't show again" exists only for suppressible messages with a non-negative number. It
        // stores that number as a string under LAST_SHOWN in the default-named preferences,
        // synchronously via commit.
        if (msg.suppress && (msg.no >= 0)) {
            alertDialogBuilder.setNegativeButton(R.string.dont_show_again,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            instance.getSharedPreferences("", Context
                                    .MODE_PRIVATE)
                                    .edit()
                                    .putString("LAST_SHOWN", msgNo)
                                    .commit();
                        }
                    });
        }
        Dialog dlg = alertDialogBuilder.create();
        dlg.getWindow().setLayout(-1, -1);
        dlg.show();
        // Clients are attached after show() but before loadUrl, so they already see the first
        // load.
        userMessage.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.i("showMessageDialog() onPageFinished called");
                userMessage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView view, final
            SslErrorHandler handler, SslError error) {
                // The base implementation cancels the request, so the page stays unloaded and the
                // extra dialog only informs the user.
                super.onReceivedSslError(view, handler, error);
                AlertDialog.Builder sslDialogBuilder =
                        new AlertDialog.Builder(instance);
                sslDialogBuilder.setMessage(R.string.error_ssl);
                sslDialogBuilder.setNegativeButton(R.string.cancel, null);
                AlertDialog sslDialog = sslDialogBuilder.create();
                sslDialog.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (msg.openExternal) {
                    MainActivity.openExternalWebView(url);
                    if (msg.closeOnReload) {
                        dlg.cancel();
                    }
                    // Writes the same LAST_SHOWN entry as the negative button, but asynchronously.
                    if (msg.suppressOnReload && (msg.no >= 0)) {
                        instance.getSharedPreferences("", Context.MODE_PRIVATE)
                                .edit()
                                .putString("LAST_SHOWN", msgNo)
                                .apply();
                    }
                    return true;
                } else {
                    return false;
                }
            }


        });
        userMessage.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("MainActivity", consoleMessage.message() + " -- From " +
                        "line " + consoleMessage.lineNumber() + " of " +
                        consoleMessage.sourceId());
                return super.onConsoleMessage(consoleMessage);
            }
        });
        userMessage.loadUrl(msg.url);
        return dlg;
    }

    /**
     * Consent dialog. Each switch writes its preference as soon as it is toggled, so toggles are
     * kept however the dialog is closed. newVersion selects a fullscreen theme; otherwise the
     * plain dialog style is used and resized after showing.
     */
    final void showPrivacySettings(boolean newVersion) {
        // Vytvoření AlertDialogu
        AlertDialog.Builder alertDialog = new AlertDialog.Builder
                (instance, newVersion ? android.R.style
                        .Theme_Material_Light_NoActionBar_Fullscreen :
                        R.style.Dialog);
        View layout = View.inflate(instance, R.layout.view_welcome, null);

        // Nastavení layoutu
        ImageView image = layout.findViewById(R.id.image);
        TextView title = layout.findViewById(R.id.title);
        TextView text = layout.findViewById(R.id.text);
        Switch cbAnalytics = layout.findViewById(R.id.switch_analytics);
        TextView explanationAnalytics = layout.findViewById(R.id
                .explanation_analytics);
        Switch cbWeekli = layout.findViewById(R.id.switch_weekli);
        TextView explanationWeekli = layout.findViewById(R.id
                .explanation_weekli);
        Switch cbAds = layout.findViewById(R.id.switch_ads);
        TextView explanationAds = layout.findViewById(R.id.explanation_ads);
        Button buttonAcceptAll = layout.findViewById(R.id.accept_all);
        Button buttonAccept = layout.findViewById(R.id.save);
        Picasso.get().load(R.drawable.confirmation).into(image);
        SharedPreferences settings = getSharedPreferences("", MODE_PRIVATE);
        final boolean[] modified = {false};

        String welcomeTitle = getAppConf().welcomeTitle.label;
        if (welcomeTitle.length() > 0) {
            title.setText(welcomeTitle);
            title.setTextSize(getAppConf().welcomeTitle.size);
        } else {
            // INVISIBLE rather than GONE keeps the view's space, so views constrained to it stay
            // in place.
            title.setVisibility(View.INVISIBLE);
        }

        String welcomeText = getAppConf().welcomeText.label;
        if (welcomeText.length() > 0) {
            text.setText(welcomeText);
            text.setTextSize(getAppConf().welcomeText.size);
        } else {
            text.setVisibility(View.INVISIBLE);
        }

        // Analytics consent lives in "data_settings" as the string "true" or "false". The weekli
        // and ads switches are booleans in the default-named preferences, so readers must use the
        // matching file and type.
        String welcomeAnalyticsText = getAppConf().welcomeAnalyticsLabel.label;
        if (welcomeAnalyticsText.length() > 0) {
            SharedPreferences ds = getSharedPreferences  ("data_settings",
                    MODE_PRIVATE);
            cbAnalytics.setText(welcomeAnalyticsText);
            cbAnalytics.setTextSize(getAppConf().welcomeAnalyticsLabel.size);
            cbAnalytics.setChecked(ds.getString("gaTrackingEnabled",
                    String.valueOf(getAppConf()
                            .welcomeAnalyticsLabel.defaultValue))
                    .equals("true"));
            cbAnalytics.setOnCheckedChangeListener(new PrivacyGaTrackingToggleListener(modified));
            String welcomeAnalyticsDesription = getAppConf()
                    .welcomeAnalyticsLabel.explanation.label;
            if (welcomeAnalyticsDesription.length() > 0) {
                explanationAnalytics.setText(welcomeAnalyticsDesription);
                explanationAnalytics.setTextSize(getAppConf()
                        .welcomeAnalyticsLabel.explanation.size);
                explanationAnalytics.setVisibility(View.VISIBLE);
            }
        } else {
            cbAnalytics.setVisibility(View.INVISIBLE);
        }

        String welcomeWeekliText = getAppConf().welcomeWeekliLabel.label;
        if (welcomeWeekliText.length() > 0) {
            cbWeekli.setText(welcomeWeekliText);
            cbWeekli.setTextSize(getAppConf().welcomeWeekliLabel.size);
            cbWeekli.setChecked(settings.getBoolean("showWeekli", getAppConf()
                    .welcomeWeekliLabel.defaultValue));
            cbWeekli.setOnCheckedChangeListener(new PrivacyWeekliToggleListener(settings, modified));
            String welcomeWeekliDescription = getAppConf()
                    .welcomeWeekliLabel.explanation.label;
            if (welcomeWeekliDescription.length() > 0) {
                explanationWeekli.setText(welcomeWeekliDescription);
                explanationWeekli.setTextSize(getAppConf()
                        .welcomeWeekliLabel.explanation.size);
                explanationWeekli.setVisibility(View.VISIBLE);
            }
        } else {
            cbWeekli.setVisibility(View.INVISIBLE);
        }

        String welcomeAdsText = getAppConf().welcomeAdsLabel.label;
        if (welcomeAdsText.length() > 0) {
            cbAds.setText(welcomeAdsText);
            cbAds.setTextSize(getAppConf().welcomeAdsLabel.size);
            cbAds.setChecked(settings.getBoolean("showAds", getAppConf()
                    .welcomeAdsLabel.defaultValue));
            cbAds.setOnCheckedChangeListener(new PrivacyAdsToggleListener(settings, modified));
            String welcomeAdsDescription = getAppConf().welcomeAdsLabel
                    .explanation.label;
            if (welcomeAdsDescription.length() > 0) {
                explanationAds.setText(welcomeAdsDescription);
                explanationAds.setTextSize(getAppConf()
                        .welcomeAdsLabel.explanation.size);
                explanationAds.setVisibility(View.VISIBLE);
            }
        } else {
            cbAds.setVisibility(View.INVISIBLE);
        }

        String welcomeAcceptAllText = getAppConf().welcomeAllLabel.label;
        if (welcomeAcceptAllText.length() > 0) {
            buttonAcceptAll.setText(welcomeAcceptAllText);
        } else {
            buttonAcceptAll.setVisibility(View.INVISIBLE);
        }

        buttonAccept.setText(getAppConf().welcomeOKLabel.label);

        if (getAppConf().welcomeLinkList.size() > 0) {
            ConstraintLayout welcomeLayout = layout.findViewById(R.id.layout);

            List<TextView> welcomeLinkTexts = new ArrayList<>();

            for (AppConfig.WelcomeScreenItem welcomeLink : getAppConf()
                    .welcomeLinkList) {
                TextView welcomeLinkText = new TextView(instance);
                welcomeLinkText.setText(Html.fromHtml("<a href=\""
                        + welcomeLink.url + "\">"
                        + welcomeLink.label + "</a> "));
                welcomeLinkText.setMovementMethod(LinkMovementMethod
                        .getInstance());
                welcomeLinkText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                welcomeLinkText.setGravity(Gravity.CENTER_HORIZONTAL);
                welcomeLinkText.setTextSize(welcomeLink.size);
                // Each link needs an id for ConstraintSet to refer to it.
                welcomeLinkText.setId(View.generateViewId());
                welcomeLinkText.setLayoutParams(new WindowManager.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                        .LayoutParams.WRAP_CONTENT));
                welcomeLayout.addView(welcomeLinkText);
                welcomeLinkTexts.add(welcomeLinkText);
            }

            // Cloned after the links are added, so the set includes them.
            ConstraintSet set = new ConstraintSet();
            set.clone(welcomeLayout);

            // chain the links vertically between the ads explanation and the buttons
            for (int i = 0; i < welcomeLinkTexts.size(); i++) {
                // Gaps are in pixels: 32 above the first link, 16 between links, and 32 between
                // the last link and the accept-all button. Each link spans the layout width less
                // 16 on each side.
                if (i == 0) {
                    set.connect(welcomeLinkTexts.get(i).getId(), ConstraintSet
                            .TOP, explanationAds.getId(), ConstraintSet
                            .BOTTOM, 32);
                } else {
                    set.connect(welcomeLinkTexts.get(i).getId(), ConstraintSet
                            .TOP, welcomeLinkTexts.get(i - 1).getId(),
                            ConstraintSet.BOTTOM, 16);
                }
                set.connect(welcomeLinkTexts.get(i).getId(), ConstraintSet
                        .LEFT, welcomeLayout.getId(), ConstraintSet.LEFT, 16);
                set.connect(welcomeLinkTexts.get(i).getId(), ConstraintSet
                        .RIGHT, welcomeLayout.getId(), ConstraintSet.RIGHT,
                        16);
                set.constrainWidth(welcomeLinkTexts.get(i).getId(),
                        ConstraintSet.MATCH_CONSTRAINT);
                if (i == welcomeLinkTexts.size() - 1) {
                    set.connect(welcomeLinkTexts.get(i).getId(), ConstraintSet
                            .BOTTOM, buttonAcceptAll.getId(), ConstraintSet
                            .TOP, 32);
                }
            }
            set.applyTo(welcomeLayout);
        }

        alertDialog.setView(layout);

        // Vyvolání dialogu
        final AlertDialog dialog = alertDialog.create();

        buttonAccept.setOnClickListener(new WelcomeDismissClickListener(this, settings, modified, dialog));

        buttonAcceptAll.setOnClickListener(new WelcomeAcceptClickListener(this, settings, modified, dialog));

        // Zobrazit
        dialog.show();
        // A default WindowManager.LayoutParams is MATCH_PARENT in both dimensions. It is applied
        // after show(), since the dialog sizes its own window when shown.
        if (!newVersion) {
            WindowManager.LayoutParams layoutParams = new
                    WindowManager.LayoutParams();
            dialog.getWindow().setLayout(layoutParams.width, layoutParams
                    .height);
        }
    }

    private void showUserLayoutEdit() {
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                layoufDefChanged = false;
                MainActivity.instance.reloadAll();
            }
        }.sendEmptyMessage(0);
    }


    /**
     * Tickers are filled only while the first child of mainSwitcher is showing. Weather
     * additionally needs weatherLabel to exist.
     */
    private void tryPresentWeatherTicker() {
        if (mainSwitcher.getDisplayedChild() != 0) {
            return;
        }
        try {
            if (dataSource.isTickerReady()) {
                presentTickerContent();
            }
            if (dataSource.isWeatherReady() && (weatherLabel != null)) {
                presentWeatherContent();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void updateFolPageInf(Page oPg, boolean force) {
        try {
            View vfoll = mainSwitcher.getCurrentView().findViewById(R.id
                    .followIndView);
            NewsSite site = dataSource.site;
            boolean isFol = oPg.mType == Page.PageType.follow;
            boolean islandscape = isLandscapePageDisplayed();
            vfoll.setOnClickListener(clickFollowIndView);
            // The indicator needs at least one follow page, and either this is not a follow page
            // or more follow pages remain. With 3 follow pages it shows at followUpPageIndex 0 and
            // 1 (3 > 1, 3 > 2) and hides at 2.
            boolean doVis = site.getFollowPagesCount(oPg.name, islandscape) >
                    0 && (site.getFollowPagesCount(oPg.name, islandscape) >
                    followUpPageIndex + 1 || !isFol);
            // the phone table view hides the indicator
            vfoll.setVisibility((doVis && !(PHONE_LAYOUT && dataSource
                    .getConfig()
                    .article_list_smartphone_as_tableview)) ? (View.VISIBLE) :
                    (View.INVISIBLE));

            vfoll = mainSwitcher.getCurrentView().findViewById(R.id
                    .followUpIndView);
            site = dataSource.site;
            isFol = oPg.mType == Page.PageType.follow;
            vfoll.setOnClickListener(clickFollowUpIndView);
            // The follow-up indicator shows only on follow pages.
            vfoll.setVisibility((isFol) ? (View.VISIBLE) : (View.INVISIBLE));

        } catch (Exception ex) {
            LogUtils.e(ex);
        }
    }

    /**
     * id 0 shows ticker, weather, navbar and ads, adds the interstitial for the displayed page and
     * leaves edition edit mode. Ids 1, 2 and 5 hide tickers and navbar but keep ads. Ids 3, 4 and
     * 6 also remove both kinds of ad, and 7 hides without touching ads. Every id, including
     * unlisted ones, still updates the e-paper header and buildInfo.
     */
    private void updateToolbars(int id) {
        switch (id) {
            case 0: {
                tryPresentWeatherTicker();
                showNavbar(0);
                addAdSpaces();
                Page selectedPage = displayedPage;
                if (selectedPage != null) {
                    addInterstitialAdSpaces(selectedPage.name);
                }
                editionEditMode = false;
                break;
            }

            case 1:
            case 2:
            case 5: {
                hideTickers(BOTH);
                hideNavbar();
                addAdSpaces();
                break;
            }
            case 3:
            case 4:
            case 6: {
                hideTickers(BOTH);
                hideNavbar();
                removeAdSpaces();
                removeInterstitialAdSpaces();
                break;
            }
            case 7: {
                hideNavbar();
                hideTickers(BOTH);
                break;
            }
        }
        updateEPaperHeader(id);
        buildInfo.updateUI(id);
    }

    private void updateUI(int updateId) {
        updateUI(updateId, null);
    }

    /**
     * Id 6 builds the editions page, and its data must be a PDFTitle.PublicationDate. Ads are
     * removed before that page is built. Ids 3 and 4 rebuild the archive page. Id 9 applies the
     * archive life the settings changed (data: the old and the new days). Id 0 has nothing to
     * rebuild (its callers draw the page). Every call records the current orientation.
     */
    private void updateUI(int updateId, Object data) {
        switch (updateId) {
            case 3:
            case 4: {
                fillArchivePage();
                break;
            }
            case 6: {
                removeAdSpaces();
                removeInterstitialAdSpaces();
                createIPaperEditionsPage((PDFTitle.PublicationDate) data);
                break;
            }
            case 9: {
                Integer[] days = (Integer[]) data;
                if (!days[0].equals(days[1]))
                    pdfManager.applyArchiveLife(true);
                break;
            }
        }
        activeLayoutIsLandscape = isLandscape();

    }


    /**
     * Checks run in this order so a full or read-only storage message wins over the offline
     * message, and no dialog opens unless both pass.
     */
    protected void askEditionDownload(final PDFEdition ed, final ProgressBar indicator, final View editionUIItem,
                                      final boolean resetUpdate) {

        if (!Tools.isSDCardWritable()) {
            Tools.setInfoMessageWithCloseButton(R.string.storage_not_writable, this, Tools.DEFAULT_DIALOG_THEME);
            return;
        }
        if (!AndroidUtils.isNetworkConnected(this)) {
            Tools.setInfoMessage(R.string.content_not_avail_no_net, this);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.download_question).setCancelable(true)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        indicator.setVisibility(View.VISIBLE);
                        // The bar counts pages, so progress runs from 0 to ed.pages.size().
                        indicator.setMax(ed.pages.size());
                        indicator.setProgress(0);
                        // The tag lets later code find the edition that belongs to this row.
                        editionUIItem.setTag(ed);
                        pdfManager.startEditionDownload(ed, false, indicator, editionUIItem, false);
                        supplementReadable = true;
                        // Only the first edition downloaded in this activity's lifetime is kept;
                        // later downloads leave it unchanged.
                        if (firstDownloadedEdition == null) {
                            firstDownloadedEdition = ed;
                        }
                        // Passing resetUpdate clears the flag that checkNewestIssue sets after it
                        // removes an outdated edition.
                        if (resetUpdate)
                            updateFirstEdition = false ;
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds a dialog with one button per active store item; items that are null or inactive are
     * hidden. In the metered model, ed is edi when given, otherwise the newest edition.
     */
    protected void askEditionPurchase(Context cntx, final PDFEdition edi) {
        Log.d("MainActivity", "askEditionPurchase()");
        if (!AndroidUtils.isNetworkConnected(this)) {
            Tools.setInfoMessageWithCloseButton(R.string.content_not_avail_no_net, this, Tools.DEFAULT_DIALOG_THEME);
            return;
        }
        final Dialog dlg = new Dialog(cntx);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.purchase_single_dlg);
        AppConfig.StoreItem itemDay, itemWeek, itemMonth, itemQuarter, itemYear;
        PDFEdition ed;
        if (MeteredPaywallUtil.meteredPaywallConfigData.metered_paywall_model) {
            PDFEdition newest = dataSource.getPDFNewestEdition();
            ed = newest;
            if (edi != null) {
                ed = edi;
            }
            // the store items are always looked up for the newest edition
            itemDay = dataSource.findStoreItem(newest.name, "1d");
            itemWeek = dataSource.findStoreItem(newest.name, "1w");
            itemMonth = dataSource.findStoreItem(newest.name, "1m");
            itemQuarter = dataSource.findStoreItem(newest.name, "3m");
            itemYear = dataSource.findStoreItem(newest.name, "1y");
        } else {
            String name;
            // With no edition given, a LIVE title, date and edition are built here so the buy
            // buttons still have an edition to pass. The store items are then looked up under the
            // name "LIVE".
            if (edi == null) {
                PDFTitle title = new PDFTitle();
                title.name = "LIVE";
                title.id = "RNZLIVE";
                PDFTitle.PublicationDate pubDate = title.new PublicationDate();
                pubDate.name = "LIVE";
                pubDate.date = new Date();
                pubDate.id = "RNZLIVE";
                title.publDates.add(pubDate);
				PDFEdition myedi = pubDate.new PDFEdition();
				myedi.id = "RNZLIVE";
				myedi.name = "LIVE";
				ed = myedi;
                name = "LIVE";
            } else {
                name = edi.name;
                ed = edi;
            }
            itemDay = dataSource.findStoreItem(name, "1d");
            itemWeek = dataSource.findStoreItem(name, "1w");
            itemMonth = dataSource.findStoreItem(name, "1m");
            itemQuarter = dataSource.findStoreItem(name, "3m");
            itemYear = dataSource.findStoreItem(name, "1y");
        }

        final Button singlePurchaseButton = (Button) dlg.findViewById(R.id.purchase_single);
        if (itemDay != null && itemDay.active) {
            // The callback runs when the purchase lists are ready and puts a non-empty price text
            // on the label in place of the title set just below.
            mGoogleBillingServiceConnection.updateConsumableLists(new AskEditionPurchase118SkuListener(singlePurchaseButton), itemDay.id);
            singlePurchaseButton.setText(itemDay.title);
            singlePurchaseButton.setOnClickListener(new MainActivity$$ExternalSyntheticLambda133(this, dlg, ed, itemDay));
        } else {
            singlePurchaseButton.setVisibility(View.GONE);
        }
        final Button weekPurchaseButton = (Button) dlg.findViewById(R.id.purchase_week);
        if (itemWeek !=null && itemWeek.active) {
            mGoogleBillingServiceConnection.updateSubscriptionLists(new MainActivity$$ExternalSyntheticLambda134(weekPurchaseButton), itemWeek.id, "/week");

            weekPurchaseButton.setText(itemWeek.title);

            weekPurchaseButton.setOnClickListener(new MainActivity$$ExternalSyntheticLambda135(this, dlg, ed, itemWeek));
        } else {
            weekPurchaseButton.setVisibility(View.GONE);
        }
        if (dataSource.getConfig().baseURL.equals("https://cms.publisher.example")) {
            Log.d("MainActivity", "ecmsTenantName: " + dataSource.getConfig().baseURL);
        }

        final Button monthPurchaseButton = (Button) dlg.findViewById(R.id.purchase_month);
        if (itemMonth != null && itemMonth.active) {
            mGoogleBillingServiceConnection.updateSubscriptionLists(new MainActivity$$ExternalSyntheticLambda136(monthPurchaseButton), itemMonth.id, "(Monthly subscription with automatic renewal)");

            monthPurchaseButton.setText(itemMonth.title);
            monthPurchaseButton.setOnClickListener(new MainActivity$$ExternalSyntheticLambda137(this, dlg, ed, itemMonth));
        } else {
            monthPurchaseButton.setVisibility(View.GONE);
        }
        final Button quarterPurchaseButton = (Button) dlg.findViewById(R.id.purchase_3month);
        if (itemQuarter != null && itemQuarter.active) {
            quarterPurchaseButton.setText(itemQuarter.title);
            quarterPurchaseButton.setOnClickListener(new MainActivity$$ExternalSyntheticLambda138(this, dlg, ed, itemQuarter));
        } else {
            quarterPurchaseButton.setVisibility(View.GONE);
        }
        final Button yearPurchaseButton = (Button) dlg.findViewById(R.id.purchase_year);
        if (itemYear != null && itemYear.active) {
            yearPurchaseButton.setText(itemYear.title);
            yearPurchaseButton.setOnClickListener(new MainActivity$$ExternalSyntheticLambda139(this, dlg, ed, itemYear));
        } else {
            yearPurchaseButton.setVisibility(View.GONE);
        }
        // This button is disabled for existing subscribers. It is hidden when subscriber login is
        // not allowed or the metered user is registered, and those checks run after the label is
        // set, so they win.
        final Button abonogPurchaseButton = (Button) dlg.findViewById(R.id.purchase_abonent);
        if (dataSource.isAbonent()) {
            abonogPurchaseButton.setText(R.string.ichbinabonent2);
            abonogPurchaseButton.setEnabled(false);
        } else {
            abonogPurchaseButton.setOnClickListener(new MainActivity$$ExternalSyntheticLambda140(this, dlg, cntx));
        }
        if (!dataSource.allowAboLogin()) {
            abonogPurchaseButton.setVisibility(View.GONE);
        }
        if (MeteredPaywallUtil.meteredPaywallUserData.isRegistered) {
            abonogPurchaseButton.setVisibility(View.GONE);
        }
        final Button restorePurchaseButton = (Button) dlg.findViewById(R.id.purchase_restore);
        // Restore is offered only when a day, month or year item is active. Week and quarter items
        // alone do not show it.
        if ((itemYear != null && itemYear.active) || (itemMonth != null && itemMonth.active) || (itemDay != null && itemDay.active)) {
            restorePurchaseButton.setOnClickListener(new MainActivity$$ExternalSyntheticLambda141(this, dlg));
        } else {
            restorePurchaseButton.setVisibility(View.GONE);
        }
        final View cancelButton = dlg.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new AskEditionPurchase128ClickListener(dlg));
        View btdeleteAllPurchases = dlg.findViewById(R.id.button_delete_all_purchases);
        btdeleteAllPurchases.setOnClickListener(new AskEditionPurchase129ClickListener(this));

        // The delete-all button is shown only in debuggable builds with the store enabled.
        if (((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) != 0 && dataSource.getConfig().storeEnabled) {
            btdeleteAllPurchases.setVisibility(View.VISIBLE);
        }
        dlg.show();
    }

    protected void askPaidContent() {
        if (contentActivity != null //if the contentActivity not null
                && contentActivity.getCurrentFocus() != null// and has Focus
                && contentActivity.getCurrentFocus().getVisibility() == View.VISIBLE) {// and is visibled
            askPaidContent(contentActivity);    //use the contentActivity to ask paidcontent
        } else {// if the contentActivity is null or does not have Focus or is not Visible
            askPaidContent(null);
        }
    }

    /**
     * A null cntx falls back to this activity as the dialog's context. The network check always
     * uses this activity.
     */
    protected void askPaidContent(final Activity cntx) {

        final Activity myCntx;
        if (cntx != null) {
            myCntx = cntx;
        } else {
            myCntx = this;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(myCntx);
        boolean metered = MeteredPaywallUtil.meteredPaywallConfigData.metered_paywall_model;
        boolean currentIssue = false;
        if (!AndroidUtils.isNetworkConnected(this)) {
            builder.setTitle(R.string.content_not_avail_no_net);
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
            return;
        }
        // currentIssue becomes true if any edition of the newest edition's title is buyable. A
        // missing newest edition throws NullPointerException, which is caught and leaves it false.
        try {
            PDFEdition curEdition = dataSource.getPDFNewestEdition();
            for (final PDFEdition ed : curEdition.getOwner().editions) {
                if (isEditionBuyable(ed)) {
                    currentIssue = true;
                    break;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // In the metered model the purchase dialog opens directly and currentIssue is not used.
        if (metered) {

            askEditionPurchase(myCntx, null); //show the direkt purchasing
        } else {

            builder.setMessage(currentIssue ? R.string.gopdf_title_plus_msg : R.string.mp_no_buy_but_login_msg)
                    .setCancelable(true);
            // The buy button appears only when something is buyable. Later and subscriber sign-on
            // are always offered.
            if (currentIssue) {
                builder.setPositiveButton(R.string.bt_buy_edition, new AskPaidContentActivityListener(this, myCntx));
            }
            builder.setNegativeButton(R.string.bt_later, new AskPaidContentNoOpListener())
                    .setNeutralButton(R.string.bt_subscriber_sign_on, new AskPaidContentSecondListener(this, myCntx));
            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    void onBuyEditionSelected(Activity cntx, DialogInterface dialog, int id) {
        askEditionPurchase(cntx, null);
    }

    void onSubscriberSignOnSelected(Activity cntx, DialogInterface dialog, int which) {
        showSubscriberLogin(cntx);
    }

    /**
     * Compares the server's "modified" time of the first edition with the one stored in
     * preferences. Only a newer value deletes the local copy and sets updateFirstEdition. Any
     * failure is logged and leaves both unchanged.
     */
    public void checkNewestIssue() {

        String editionID;
        String titleStr;
        String pubdateStr;
        String editionStr;

        // Reset at the end. Every exception inside the main try is caught, so the reset is
        // reached.
        isCheckingUpdate = true;
        boolean isNetworkConnected = AndroidUtils.isNetworkConnected(instance);
        long currentTime = System.currentTimeMillis();
        // lastAppStop is in milliseconds. 60000 ms is 60 seconds and 1800000 ms is 30 minutes.
        // Both flags are only logged here.
        boolean over60sek = (currentTime - lastAppStop) > 60000;
        boolean over180sek = (currentTime - lastAppStop) > 1800000;
        boolean checkForUpdate =false;
        try {
            // A missing or failing config counts as no check for update.
            checkForUpdate = getAppConf().epaperCheckForUpdate ;
        }
        catch (Exception e) {
            checkForUpdate =false;
        }
            
        LogUtils.i( "Update first edition started isNetworkConnected: " + isNetworkConnected);
        LogUtils.i( "Update first edition Time check currentTime: " + currentTime + " vs lastAppStop: " + lastAppStop + " over60sek: " + over60sek + " over180sek: " + over180sek);
        if (dataSource == null) {
            dataSource = new DataSource(this);
        }
        try {
            SharedPreferences preferences = getSharedPreferences("", Context.MODE_PRIVATE);
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
            DateFormat format1 =new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String xmlUrl = dataSource.getBaseURL() + NetUtil.addParameterToUrl(
                    publicationDateToDisplay.editions.get(0).href, "guest", "true", true);
           
            // Any cached copy of this URL is dropped before retrieving, so the comparison below
            // does not use an earlier copy of the document.
            removeCachedNetUrl(xmlUrl);
            Document doc = dataSource.retrieveXmlDocument(xmlUrl);
            String lastUpdateFirstEditionStr = XmlUtils.getAttribute(doc.getDocumentElement(), "modified");
            String curPubDateStr = XmlUtils.getAttribute(doc.getDocumentElement(), "publicationDay");
            String editionID3 = XmlUtils.getAttribute(doc.getDocumentElement(), "edition");
            // The first 10 characters are taken as the yyyy-MM-dd day. A shorter attribute throws
            // and ends the check through the outer catch.
            String pubDate = XmlUtils.getAttribute(doc.getDocumentElement(), "publicationDay").substring(0, 10);

            LogUtils.i(  "Update first edition - edition: " + editionID3 + " publicationDay: " + pubDate + " checkForUpdate: "+checkForUpdate);
            LogUtils.i(  "Update first edition - xmlurl: " + xmlUrl);
            LogUtils.i(  "Update first edition - modified: " + lastUpdateFirstEditionStr);

            // The pattern needs a numeric zone such as +0100. Text that does not parse throws and
            // ends the check.
            Date lastUpdateFirstEdition1 = format.parse(lastUpdateFirstEditionStr); // modified date from WS
            // A 10-character publicationDay is parsed as a date only; a longer one uses the full
            // timestamp pattern.
            Date curPubDate1 = curPubDateStr.length()==10 ? format1.parse(curPubDateStr) : format.parse(curPubDateStr); // publicationDay from WS

            //show the modfied value
            if(curPubDate1.after(lastUpdateFirstEdition1)) {
                LogUtils.i(  "Update first edition - curPubDate: " + curPubDate1 + " > lastUpdateFirstEdition: " + lastUpdateFirstEdition1 + " true");
            }
            //check if stored edition are the newest
            if (!preferences.contains("updateDate")) {
                LogUtils.i(  "Update first edition - !preferences.contains updateDate ");
                preferences.edit().putLong("updateDate", lastUpdateFirstEdition1.getTime()).apply();
            } else {
                Date lastUpdate = new Date(preferences.getLong("updateDate", 0));
                LogUtils.i(  "Update first edition - lastUpdate: " + lastUpdate);
                LogUtils.i(  "Update first edition - lastUpdateFirstEdition.before: " + lastUpdate.before(format.parse(lastUpdateFirstEditionStr)));
                // Only a strictly later modified time counts. An equal or earlier one leaves
                // preferences and files as they are.
                if (lastUpdate.before(format.parse(lastUpdateFirstEditionStr))) {
                    preferences.edit().putLong("updateDate", format.parse(lastUpdateFirstEditionStr).getTime()).apply();

                    LogUtils.i(  "Update first edition - detected: old=" + lastUpdate + " new=" + format.parse(lastUpdateFirstEditionStr));

                    JSONObject jsonEditionId = getEditionID(editionID3, pubDate);
                    editionID = getFromJSONObjectStringValue(jsonEditionId, "editionID", "");
                    titleStr = getFromJSONObjectStringValue(jsonEditionId, "titleStr", "");
                    pubdateStr = getFromJSONObjectStringValue(jsonEditionId, "pubdateStr", "");
                    editionStr = getFromJSONObjectStringValue(jsonEditionId, "editionStr", "");

                    LogUtils.i(  "Update first edition - editionID: " + editionID + " titleStr: " + titleStr + " pubdateStr: " + pubdateStr + " editionStr: " + editionStr);
                    LogUtils.i(  "Update first edition - editionID.length(): " + editionID.length());

                    // an empty ID means the edition was not downloaded before
                    if (editionID.length() != 0) {
                        // Resets the page download count kept for this edition.
                        pageNumberDownloadIndication.put(editionID, 0);
                        LogUtils.i(  "Update first edition - remove Edtion: " + editionID);
                        PDFEdition ed = dataSource.getPDFNewestEdition();
                        LogUtils.i(  "Update first edition - ed.ID: " + ed.id + " deleteArchivedEdition() checkforupdate: " + checkForUpdate);
                        pdfManager.deleteArchivedEdition(ed,checkForUpdate,checkForUpdate);
                        dataSource.removeEditionFromDownloaded(editionID, editionID3, pubDate);
                        PDFManager.deleteEditionDataWithStringID(editionID,titleStr,pubdateStr,editionStr);

                        LogUtils.i(  "Update first edition - update edition state");
                        // The edition state touches views, and this method may run off the UI thread.
                        runOnUiThread(new RefreshNewestEditionRunnable(this));
                    }

                    updateFirstEdition = true;
                }
            }

        } catch (Exception e) {
            LogUtils.e (  "checkNewestIssue() Update first edition Exception: " + e.getMessage());
        }
        LogUtils.i( "Update first edition - updateFirstEdition: "+updateFirstEdition);
        isCheckingUpdate = false;

    }

    public void addArticleToFavorites(QueryData queryData) {
        dataSource.saveArticle(queryData);
        if (favoritesAdapter != null) {
            List<SavedArticleInfo> list = favoritesAdapter.objs;
            SavedArticleInfo sai = new SavedArticleInfo(queryData.nodeXmlId, queryData.getTitle(),
                    queryData.getSummary(), queryData.getImageUrl(), queryData.publicationDate);
            sai.medias = queryData.medias;
            // Inserted at the front so an open favorites list shows the new article first after
            // notifyDataSetChanged.
            list.add(0, sai);
            favoritesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void articleClicked(Box box, Item it, QueryData qd) {
        try {
            Intent it1 = new Intent();
            Page pg = getDispPage();
			// Access is checked only on paid pages. "no" opens a purchase path, and "register"
			// returns without opening the article. The "pc" extra is set only on free pages.
			if (pg.mPaidContent != Page.PaidConentType._false) {
                MeteredPaywallUtil.DynamicContentAccess access = isDynamicContentAvailable(false, qd);
                if (access == MeteredPaywallUtil.DynamicContentAccess.no) {
                    // In "rss" mode the purchase dialog opens directly instead of the paid-content
                    // prompt.
                    if ((getAppConf().mode).equals("rss")) {
                        askEditionPurchase(instance, null); //show the direkt purchasing
                    } else {
                        askPaidContent();
                    }
                    return;
                } else if (access == MeteredPaywallUtil.DynamicContentAccess.register) {
                    return;
                }
			}
			else {
				it1.putExtra("pc", true);
			}

            it1.putExtra("u", qd.storyURL);
            it1.putExtra("ai", qd.getArticleID());
            // When the box names a page that exists, swiping in the article view follows that
            // page's boxes instead of the displayed page.
            if (CommonUtils.notEmpty(box.refpageName)) {
                Page refPage = dataSource.getSite().getPage(box.refpageName, false, true);
                if (refPage != null) {
                    pg = refPage;
                }
            }
            List<Box> arr = Helper.getBoxArrayForPage(dataSource, pg, PHONE_LAYOUT);
            boolean inc = true;
            for (Box ba : arr) {
                if (ba.boxData != null && ba.boxData.storyURL != null && ba.boxData.storyURL.equals(qd.storyURL)) {
                    inc = false;
                    break;
                }
            }
            // The clicked box is put first unless a box with the same story URL is already in the
            // list, so the story is never listed twice.
            if (inc) {
                arr.add(0, box);
            }
            Helper.setNavArr(it1, arr);
            it1.setClass(this, ArticleViewActivity.class);
            startActivity(it1);
        } catch (Exception e) {
            Log.e("MainActivity", "exception articleClicked", e);
        }
    }

    /**
     * searches the bottom bar for the last item, not wider than the screen
     */
    protected void checkBottomBarSize() {
        try {
            // A width of 0 means the bar has not been laid out yet, so it is rebuilt instead of
            // measured.
            if (barItems.get(0).getWidth() == 0) {
                createBottomBar();
                return;
            }
            LinearLayout llbb = (LinearLayout) findViewById(R.id.bottom_panel);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int panelWidth = Math.min(llbb.getWidth(), dm.widthPixels);
            boolean foundFirstToHide = false;
            int index = 0;
            int firstHideIndex = 0;
            // Removed first so the expansion item is re-added only when needed and never appears
            // twice.
            llbb.removeView(barExpansionItem);
            int largestItem = 0;

            for (ViewGroup layItem : barItems) {
                if (layItem.getWidth() > largestItem)
                    largestItem = layItem.getWidth();
            }
            // Every shown item gets the width of the widest one. One slot is left free for the
            // expansion item. Example: panel 1000, widest 200: items 0 to 2 fit (600 < 800), item
            // 3 does not (800 < 800 fails), so 3 items plus the expansion item take 800.
            for (ViewGroup layItem : barItems) {
                if ((index+1)*largestItem < (panelWidth - largestItem)) {
                    layItem.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layItem.getLayoutParams();
                    lp.width = largestItem;
                    layItem.setLayoutParams(lp);
                    index++;
                } else {
                    // If not even the first item fits, index stays 0 and no item is hidden or
                    // moved into the expansion list.
                    if (index != firstHideIndex && !foundFirstToHide) {
                        barExpansionItems.clear();
                        // The expansion item is added only when an item is left over to go into
                        // it.
                        if (index < barItems.size()) {
                            llbb.addView(barExpansionItem);
                            foundFirstToHide = true;
                        }
                        firstHideIndex = index;
                    }
                    if(foundFirstToHide) {
                        layItem.setVisibility(View.GONE);
                        barExpansionItems.add((BarInfo.BarItem) layItem.getTag());
                    }
                }
            }
            barExpansionItem.getLayoutParams().width = largestItem;
            llbb.setGravity(Gravity.CENTER_HORIZONTAL);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public boolean checkStoragePermissions() {
        // From Android 11 on, check whether access to all external storage is granted
        if (Build.VERSION.SDK_INT >= 30) {
            return Environment.isExternalStorageManager();
        }
        // Below Android 11, you check you have been granted the WRITE and READ permissions
        int write = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int read = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return read == PackageManager.PERMISSION_GRANTED &&
                write == PackageManager.PERMISSION_GRANTED;
    }

    public void clicked_NavbarArrowLeft(View v) {
        handleMainSwypeLEFT();
    }

    public void clicked_NavbarArrowRight(View v) {
        handleMainSwypeRIGHT();
    }


	/**
	 * voláno při kliknutí na položku lišty
	 */
	protected void clicked_bottomBarItem(final BarInfo.BarItem barItem) {
		// Every item is handled inside one try, so a failing branch is logged and the tap does
		// nothing more.
		try {
			if ( barItem.name.equals("home") ) {
				this.setContentPage(0, false);
			} else if ( barItem.name.equals("archive") ) {
				// the archive of downloaded editions (switcher child 4)
				updateUI(4);
				slideForwardToPage(4);
				hideTickers(BOTH);
			} else if ( barItem.name.equals("bookmarks") ) {
				this.pressed_showFavorites();
			} else if ( barItem.name.equals("search") ) {
				this.pressed_searchArticles();
			} else if ( barItem.name.equals("info") ) {
				this.pressed_showInfoHTML();
			} else if ( barItem.name.equals("iPaper") ) {
				// With a ticker or weather panel open, iPaper first closes that panel and checks
				// for updates, instead of opening the archive.
				if (tickerShown || weatherShown) {
					if (tickerShown) {
						tickerClicked(tickerPanel);
					} else {
						weatherClicked(weatherPanel);
					}
					new Thread(new CheckForUpdateRunnable(this)).start();
				} else {
					this.pressed_showArchive();
					hideTickers(BOTH);
				}
				
				// The PDF update check starts only when no update check is already in progress.
				if (!isCheckingUpdate)
					new Thread(new CheckNewestIssueClickRunnable(this)).start();
			} 
			else if ( barItem.name.equals("settings") ) {
				this.archiveLifeChanged = false;
				// The archive life is captured before the dialog opens, so the OK button can pass
				// both the old and the new value to updateUI(9, …).
				final int archiveLife = pdfManager.getArchiveLife();
				final Dialog settingsDialog = new Dialog(this, R.style.Dialog);
				ConstraintLayout settingsView = (ConstraintLayout)getLayoutInflater().inflate(R.layout.settings_panel, null, false);
				settingsDialog.setContentView(settingsView);
				
				if (getResources().getInteger(R.integer.show_settings_device_info) == 0)
					settingsView.findViewById(R.id.ll_information).setVisibility(View.GONE);
				
				if (!dataSource.config.globalPurchase_enabled) {
					final LinearLayout ll_settings_subscription = (LinearLayout)settingsView.findViewById(R.id.settings_subscription);
					ll_settings_subscription.setVisibility(View.GONE);
					
					final LinearLayout ll_subscription_state = (LinearLayout)settingsView.findViewById(R.id.settings_subscription_state);
					if (!dataSource.isAbonent())
						ll_subscription_state.setVisibility(View.GONE);
					else {
						final Button bt_unregister_subscription = (Button)ll_subscription_state.findViewById(R.id.bt_unregister_subscription);
						bt_unregister_subscription.setText(R.string.settings_subscription_unregister);
					}
				}
				else {
					final LinearLayout ll_settings_subscription_state = (LinearLayout)settingsView.findViewById(R.id.settings_subscription_state);
					ll_settings_subscription_state.setVisibility(View.GONE);
				}

				final LinearLayout ll_newsstand_folders = (LinearLayout)settingsView.findViewById(R.id.settings_newsstand);
				if (	dataSource.config.pushServerEnabled &&
						!deviceIsKindle) {
		        	new Thread(new CheckNewsstandFoldersRunnable(this, ll_newsstand_folders)).start();
		        } else {
		        	// Without push, the row is looked up only on Kindle or when the resource flag
		        	// is above 0. A null or short edition list then hides it.
		        	if (deviceIsKindle || getResources().getInteger(R.integer.show_newsstand_edit_for_subscribers) > 0) {
			        	new Thread(new CheckKindleNewsstandFoldersRunnable(this, ll_newsstand_folders)).start();
		        	} else {
		        		ll_newsstand_folders.setVisibility(View.GONE);
		        	}
		        }
				
				final LinearLayout ll_push_notify = (LinearLayout)settingsView.findViewById(R.id.settings_push_notify);
				// Push settings need push messages enabled and at least one category.
				if (	!dataSource.config.pushMessagesEnabled
						|| dataSource.getConfig().pushCategories.size() <= 0	)
					ll_push_notify.setVisibility(View.GONE);
				else
					ll_push_notify.setVisibility(View.VISIBLE);

				// Adaptivni vzhled
				final LinearLayout ll_userLayout = (LinearLayout)settingsView.findViewById(R.id.settings_user_layout);
				if (dataSource.config.userLayoutsEnabled) {
					final Button bt_config_user_layout = (Button)ll_userLayout.findViewById(R.id.bt_config_user_layout);
					boolean userLayoutEnabled = NewsSite.userLayoutEnabledByUser;
					// The layout edit button is dimmed to 0.3 and disabled while user layouts are
					// off. Switching them off also closes the settings dialog.
					bt_config_user_layout.setAlpha(userLayoutEnabled? 1.0f : 0.3f);
					bt_config_user_layout.setEnabled(userLayoutEnabled);
					final ToggleButton cbx_user_layout = (ToggleButton)ll_userLayout.findViewById(R.id.cbx_user_layout);
					cbx_user_layout.setChecked(userLayoutEnabled);
					cbx_user_layout.setOnCheckedChangeListener(new UserLayoutToggleListener(this, bt_config_user_layout, settingsDialog));
					ll_userLayout.setVisibility(View.VISIBLE);
				}
				else 
					ll_userLayout.setVisibility(View.GONE);

				// In welcome-dialog mode the tracking toggles give way to the privacy row.
				if (dataSource.config.showWelcomeDialog) {
					((LinearLayout)settingsView.findViewById(R.id.settings_tracking)).setVisibility(View.GONE);
					((LinearLayout)settingsView.findViewById(R.id.settings_privacy)).setVisibility(View.VISIBLE);				
				} else {
					// Sledovani aplikace pres GA
					if (dataSource.config.confirmTracking) {		
						final ToggleButton cbx_ga_tracking = (ToggleButton)settingsView.findViewById(R.id.cbx_ga_tracking);
						cbx_ga_tracking.setChecked(dataSource.gaTrackingEnabled);
						cbx_ga_tracking.setOnCheckedChangeListener(new GaTrackingToggleListener());
						
						final ToggleButton cbx_ad_tracking = (ToggleButton)settingsView.findViewById(R.id.cbx_ad_tracking);
						if (getAppConf().showWelcomeDialog) {
							// showAds defaults to true and is written with commit(), which is
							// synchronous.
							cbx_ad_tracking.setChecked(getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("showAds", true));
							cbx_ad_tracking.setOnCheckedChangeListener(new ShowAdsToggleListener(this));
						} else {
							cbx_ad_tracking.setVisibility(View.GONE);
							((LinearLayout)settingsView.findViewById(R.id.layout_ads)).setVisibility(View.GONE);
						}
					}
					else
						settingsView.findViewById(R.id.settings_tracking).setVisibility(View.GONE);
				}
				
				final TextView tvVersion = (TextView)settingsView.findViewById(R.id.settings_version);
				final TextView tvDevID = (TextView)settingsView.findViewById(R.id.settings_devid);
				final TextView tvDays = (TextView)settingsView.findViewById(R.id.settings_days);
				final SeekBar seekBar = (SeekBar) settingsView.findViewById(R.id.settings_seekbar);
				cbx_attach_log = (ToggleButton) settingsView.findViewById(R.id.cbx_attach_log);
				final SeekBar pageScaleSelectBar = (SeekBar)settingsView.findViewById(R.id.settings_pagescaleoffset);
				final TextView page_scale_bar_value = (TextView)settingsView.findViewById(R.id.settings_scalevalue);
				
		    	SharedPreferences prefs = getSharedPreferences("", Context.MODE_PRIVATE);
		    	// The initial state needs both the stored flag (default true) and the permission
		    	// that matches the API level: ACCESS_MEDIA_LOCATION from Q onward,
		    	// READ_EXTERNAL_STORAGE below it.
		    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		    		attachLogFile = prefs.getBoolean("attach_logfiles", true) 
	    					&& ContextCompat.checkSelfPermission(instance, android.Manifest.permission.ACCESS_MEDIA_LOCATION) == PackageManager.PERMISSION_GRANTED;
		    	else
			    	attachLogFile = prefs.getBoolean("attach_logfiles", true) 
			    					&& ContextCompat.checkSelfPermission(instance, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		    	cbx_attach_log.setChecked(attachLogFile);
		    	cbx_attach_log.setOnCheckedChangeListener(new AttachLogToggleListener(this));
		    	
				tvVersion.setText(buildInfo.getString(this, "7"));
				tvDevID.setText(deviceID);
				tvDays.setText(String.valueOf(pdfManager.getArchiveLife()));
				// The archive bar is offset by one day. Progress 0..max-1 stands for
				// 1..maxDaysRemoveArchive days, so the minimum is one day. With 14 days, max is 13
				// and progress 13 means 14 days.
				seekBar.setMax(dataSource.getConfig().maxDaysRemoveArchive - 1);
				seekBar.setProgress(pdfManager.getArchiveLife() - 1);
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						archiveLifeChanged = true;
						// The new archive life is stored only when the drag ends, while tvDays
						// follows every user move. Any change here must keep the +1 offset used in
						// onProgressChanged.
						pdfManager.setArchiveLife(seekBar.getProgress()+1);	
						GoogleAnalyticsUtils.setProperty(instance, 
								"ReorgCache", 
								String.valueOf(seekBar.getProgress()+1));
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser)
							tvDays.setText(String.valueOf(progress+1));

					}
				});
				
				if (getResources().getInteger(R.integer.show_settings_archive) == 0) {
					seekBar.setVisibility(View.GONE);
					tvDays.setVisibility(View.GONE);
					settingsView.findViewById(R.id.archive_content).setVisibility(View.GONE);
					settingsView.findViewById(R.id.archive_title).setVisibility(View.GONE);
				}

				// The page scale bar has 21 steps (0..20), which getConvertedPageScaleValue turns
				// into jsScaleOffset. getConvertedPageIntScaleValue converts the offset back to a
				// step.
				pageScaleSelectBar.setMax(20);
				pageScaleSelectBar.setProgress(getConvertedPageIntScaleValue(jsScaleOffset));
				page_scale_bar_value.setText("" + String.format(Locale.getDefault(), "%.1f", jsScaleOffset));
				pageScaleSelectBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						Log.i("MainActivty", "jsScaleOffset: " + roundFloat(jsScaleOffset, 1));
						// page_scale goes to getPreferences, the activity's own file, not to the
						// getSharedPreferences("") file used for showAds and attach_logfiles.
						// Readers must use the same file.
						getPreferences(Context.MODE_PRIVATE).edit().putInt("page_scale", getConvertedPageIntScaleValue(jsScaleOffset)).commit();	
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser) {
							// The offset is rounded to one decimal, the precision shown by the
							// "%.1f" label.
							jsScaleOffset = roundFloat(getConvertedPageScaleValue(progress), 1);
							page_scale_bar_value.setText("" + String.format(Locale.getDefault(), "%.1f", jsScaleOffset));
						}
					}
				});

				if (!MainActivity.usePageScaling || 
						getResources().getInteger(R.integer.show_settings_pdf_resizing) == 0) {
					settingsView.findViewById(R.id.settings_scale_tv).setVisibility(View.GONE);
					settingsView.findViewById(R.id.settings_scale_ll).setVisibility(View.GONE);
					settingsView.findViewById(R.id.settings_pagescaleoffset).setVisibility(View.GONE);
				}
				
				((Button)settingsView.findViewById(R.id.button_ok)).setOnClickListener(new SettingsOkClickListener(this, settingsDialog, archiveLife));
				
				settingsDialog.setCancelable(true);
				settingsDialog.show();
				// The dialog is sized after show(). Phones use 90% of the shorter and longer side.
				// Tablets use 45%/55% of the longer side in landscape and 70%/90% of the shorter
				// side in portrait.
				if (PHONE_LAYOUT)
					Tools.fixWidthOfView(settingsView, displayShorterSide* 0.90, displayLongerSide* 0.90);
				else
					if (isLandscape())
						Tools.fixWidthOfView(settingsView, displayLongerSide* 0.45, displayLongerSide* 0.55);
					else
						Tools.fixWidthOfView(settingsView, displayShorterSide* 0.70, displayShorterSide* 0.90);
			}
			else if ( barItem.name.equals("reload") ) {
				final int activePage = getActivePage();
				final ProgressBar pb = (ProgressBar) findViewById(R.id.initProgressBar);
				pb.setVisibility(ProgressBar.VISIBLE);
				
				// On the e-paper page with no edition selected and no date chosen, reload parses
				// the PDF root for today's date and loads the supplement.
				if ( activePage == 6 && ipaper4SelectedEdition.equals("") && publicationDateToDisplay == null ) {
				
					this.runWorkerThread(new BgRunnable("initApp") {
						@Override
						public void doWork() {
							try {
								Calendar now = Calendar.getInstance();
								int year = now.get(Calendar.YEAR);
								// Calendar.MONTH is zero-based, so month+1 is used below. Month
								// and day are padded to two digits for a yyyy-MM-dd string. Month
								// index 2 and day 5 give "-03-05".
								int month = now.get(Calendar.MONTH) ;
								int day = now.get(Calendar.DAY_OF_MONTH);				
								Log.d("MainActivity", "BgRunnable initApp");
								dataSource.parsePDFRoot(true, year, month, day);
								final boolean channelObjects = dataSource.getConfig().epaperSupplementType.equals("channelObjects");
								final SupplementUtil supplUtil = new SupplementUtil();
								supplUtil.parseSupplementXml(instance, dataSource.getConfig().epaperSupplementUrl, channelObjects, 
										"" + year + "-" + ((month+1) < 10 ? "0"+(month+1) : (month+1)) + "-" + (day < 10? ("0" + day) : day));
								MainActivity.this.runOnUiThread(new ClickedBottomBarProgressRunnable(MainActivity.this, pb));
								
							} catch (Exception ex) {
								LogUtils.e("reloadAll failed", ex);
							}
						}
					}, 0);
					
				} else {
					// Page 3 only redraws. Page 6 downloads dates again, but only when a date is
					// being shown. Pages 0–2 reload fully, unless offline or the site is not
					// parsed.
					if (activePage == 3) {
						this.updateUI(3);
						pb.setVisibility(View.INVISIBLE);
					}
					else {
						if (activePage == 6) {
							if (publicationDateToDisplay != null) {
								new Thread(new Runnable() {
									public void run(){	
										DataSource.downloadPublicationDates();
										MainActivity.this.runOnUiThread(new ShowReloadedPublicationDateRunnable(MainActivity.this, pb));
									}
								}).start();
								
							}
						}
						if (this.offlineMode || !dataSource.isSiteParsed()) {
							pb.setVisibility(View.INVISIBLE);
						} else {
							if (activePage == 0 || activePage == 1 || activePage == 2)
								reloadAll();
						}
					}
				}
				
			} else if ( barItem.url != null && barItem.url.length() > 0 ) {
				if (barItem.internView) {
					// Below API 19 even internal links open externally.
					if (AndroidUtils.getAndroidVersion() < 19)
						openExternalWebView( barItem.url );
					else
						openInternalWebViewx( barItem.url, barItem.navigation );
				} else
					openExternalWebView( barItem.url );
			}
		} catch (Exception ex) {
			LogUtils.e("clicked_bottomBarItem error", ex);
		}
	}

	/**
	 * The newsstand folder row is shown only for two or more editions to choose from.
	 */
	void checkNewsstandFolders(LinearLayout ll_newsstand_folders) {
		try {
			List<String> names = new ArrayList<String>();
			getSituatedNewsstandEditions(names, new ArrayList<String>());
			if (names.size() < 2)
				runOnUiThread(new HideLayoutRunnable(ll_newsstand_folders));
			else runOnUiThread(new ShowLayoutRunnable(ll_newsstand_folders));
		} catch (Exception e) {
			LogUtils.e("settings newsstand", e);
		}
	}

	void checkKindleNewsstandFolders(LinearLayout ll_newsstand_folders) {
		try {
			List<String> names = new ArrayList<String>();
			getSituatedNewsstandEditions(names, new ArrayList<String>());
			if (names.size() < 2)
				runOnUiThread(new BottomBarItemSecondRunnable(ll_newsstand_folders));
			else runOnUiThread(new BottomBarItemRunnable(ll_newsstand_folders));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void onUserLayoutToggled(Button bt_config_user_layout, Dialog settingsDialog, CompoundButton buttonView, boolean isChecked) {
		// The choice is kept where NewsSite reads it (userlayout_def, user_layout_enabled).
		NewsSite.userLayoutEnabledByUser = isChecked;
		getSharedPreferences("userlayout_def", Context.MODE_PRIVATE).edit().putBoolean("user_layout_enabled", isChecked).apply();
		bt_config_user_layout.setAlpha(isChecked? 1.0f : 0.3f);
		bt_config_user_layout.setEnabled(isChecked);
		if (!isChecked)
			settingsDialog.dismiss();
	}

	void onShowAdsToggled(CompoundButton buttonView, boolean isChecked) {
		getSharedPreferences("", Context.MODE_PRIVATE).edit().putBoolean("showAds", isChecked).commit();
	}

	void onAttachLogToggled(CompoundButton buttonView, boolean isChecked) {
		// The toggle accepts either permission. Without one, it is switched
		// back off and the user is asked. After granting, the user must switch
		// it on again.
		if (	ContextCompat.checkSelfPermission(instance, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
						&& ContextCompat.checkSelfPermission(instance, android.Manifest.permission.ACCESS_MEDIA_LOCATION) == PackageManager.PERMISSION_GRANTED) ) {
			// The choice is kept under attach_logfiles.
			attachLogFile = isChecked;
			getSharedPreferences("", Context.MODE_PRIVATE).edit().putBoolean("attach_logfiles", attachLogFile).apply();
			return;
		}
		buttonView.setChecked(false);
		AlertDialog.Builder builder1 = new AlertDialog.Builder(instance);
		builder1.setCancelable(true);
		builder1.setMessage(R.string.grant_permission_instruction);
		builder1.setPositiveButton(android.R.string.ok, new GrantLogPermissionListener(this));
		builder1.setNegativeButton(android.R.string.cancel, new CancelLogPermissionListener());
		builder1.show();
	}

	void onGrantLogPermission(DialogInterface dialog, int id) {
		// Both branches request the same two permissions with request
		// code 101, whose result onRequestPermissionsResult keeps. What is checked first depends
		// on the API level.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			if (ContextCompat.checkSelfPermission(instance, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				ActivityCompat.requestPermissions(instance, new String[] {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_MEDIA_LOCATION}, 101);
		}
		else if (ContextCompat.checkSelfPermission(instance, android.Manifest.permission.ACCESS_MEDIA_LOCATION) != PackageManager.PERMISSION_GRANTED)
			ActivityCompat.requestPermissions(instance, new String[] {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_MEDIA_LOCATION}, 101);
	}

	void onSettingsOkClicked(Dialog settingsDialog, int archiveLife, View v) {
		settingsDialog.dismiss();
		// The archive change reaches the UI only through OK. Closing the dialog
		// another way, which setCancelable allows, keeps the stored value but
		// skips updateUI.
		if (pdfManager.getArchiveLife() > 0)
			updateUI(9, new Integer[] { archiveLife, pdfManager.getArchiveLife() });
	}

	void showFirstPublicationDate(ProgressBar pb) {
		// Shows the first date of the first title, so both lists
		// must be non-empty after parsing.
		updateUI(6, dataSource.pdfTitles.get(0).publDates.get(0));
		pb.setVisibility(View.INVISIBLE);
	}

	void showReloadedPublicationDate(ProgressBar pb) {
		if (dataSource.pdfTitles != null && dataSource.pdfTitles.size() > 0)
			publicationDateToDisplay = dataSource.pdfTitles.get(0).publDates.get(0);
		updateUI(6, publicationDateToDisplay);
		pb.setVisibility(View.INVISIBLE);
	}

	public void clicked_newsstand_edit(View b) {
		showNewsstandEdit();
	}
	
	public void clicked_privacy_edit(View b) {
		showPrivacySettings(false);
	}	
	
	/**
	 * The push row: the config's push categories to choose. A chosen category's topic is
	 * subscribed as at start-up; one turned off is unsubscribed and kept as "unsubscribed", so the
	 * start-up does not subscribe it again.
	 */
	public void clicked_pushnotify_edit(View b) {
		final SharedPreferences settings = getSharedPreferences("", MODE_PRIVATE);
		final List<String> categories = dataSource.getConfig().pushCategories;
		final boolean[] chosen = new boolean[categories.size()];
		for (int i = 0; i < chosen.length; i++)
			chosen[i] = settings.getString(categories.get(i), "").equals("subscribed");
		new AlertDialog.Builder(this).setTitle(R.string.lbl_push)
				.setMultiChoiceItems(categories.toArray(new String[0]), chosen, (dialog, which, isChecked) -> chosen[which] = isChecked)
				.setPositiveButton(R.string.ok, (dialog, id) -> {
					for (int i = 0; i < chosen.length; i++) {
						String category = categories.get(i);
						if (chosen[i]) {
							FirebaseMessaging.getInstance().subscribeToTopic(category)
									.addOnCompleteListener(new TopicSubscriptionListener(settings, category));
						} else {
							FirebaseMessaging.getInstance().unsubscribeFromTopic(category);
							settings.edit().putString(category, "unsubscribed").apply();
						}
					}
				})
				.setNegativeButton(R.string.cancel, null).show();
	}

	public void clicked_sendFeedback(View emailBtn) {
		String body = this.getAppConf().feedbackEmailPrefix + getString(R.string.feedback_body);
		try {
			try {
				// Each placeholder is replaced in its own try, so one failing lookup leaves its
				// token in the body and the rest still get filled in.
				body = body.replace("$V", buildInfo.getString(this, "7") + " / "+buildInfo.getString(this, "8"));
			} catch (Exception e) {
				LogUtils.i( "error getting device info version" );
			}
			try {
				body = body.replace("$BT", CommonUtils.getApplBuildTimeAsString(this));
			} catch (Exception e) {
				LogUtils.i( "error getting device info buildtime" );
			}
			try {
				body = body.replace("$DID", deviceID);
			} catch (Exception e) {
				LogUtils.i( "error getting device info device id" );
			}
			try {
				body = body.replace("$DN", AndroidUtils.getDevice() );
			} catch (Exception e) {
				LogUtils.i( "error getting device info device name" );
			}
			try {
				body = body.replace("$LDN", AndroidUtils.getModel() );
			} catch (Exception e) {
				LogUtils.i( "error getting device info model" );
			}

			try {
				body = body.replace("$H", AndroidUtils.getHardware() );
			} catch (Exception e) {
				LogUtils.i( "error getting device info hardware" );
			}

			try {
				body = body.replace("$M", AndroidUtils.getManufacturer() );
			} catch (Exception e) {
				LogUtils.i( "error getting device info manufacture" );
			}
			try {
				body = body.replace("$AV", AndroidUtils.getAndroidVersion()+"" );
			} catch (Exception e) {
				LogUtils.i( "error getting device info android" );
			}
			try {
				body = body.replace("$LAV", AndroidUtils.getAndroidVersionString());
			} catch (Exception e) {
				LogUtils.i( "error getting device info android version" );
			}
			
			try {
				
					
						body = body.replace("$CPU", AndroidUtils.getCpuInfo().toString());
					
					
			} catch (Exception e) {
			}
			
			try {
				body = body.replace( "$DO", AndroidUtils.isDevelopmentSettingsEnabled( this ) ? getString(R.string.lblOptionOn) : getString(R.string.lblOptionOff) );
			} catch (Exception e) {
				LogUtils.i( "error getting device info development" );
			}				
			LogUtils.i( body );
		} catch (Exception e) {
			LogUtils.e("Error while generate device info", e);
		}
		
		try {
			getGrantedPermissions(getApplicationContext().getPackageName());
		} 
		catch (Exception e) {
			
		}
		
		try {
			LogUtils.i( "getAvailableBlockSize(): " + getAvailableStorage() + " Blocks (Filesystem)");
			LogUtils.i( "getAvailableBlockSizeInMB(): " + getAvailableInternalMemorySize() + " MB (Filesystem)");
		
		} catch (Exception e) {

		}
		try {
			
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			// availMem / 1048576L is integer division before widening, so only whole megabytes
			// survive. For example, 1,610,612,736 bytes gives 1536.0, and a remainder below 1 MB
			// is dropped.
			double availableMegs = mi.availMem / 1048576L;
			// This one divides as double, so the percentage keeps its fraction.
			double percentAvail = (mi.availMem / (double) mi.totalMem) * 100.0;
			LogUtils.i( "availableMegs: " + availableMegs + " MB ram free");
			LogUtils.i( "percentAvail: " + percentAvail + " % ram free");
			
		} catch (Exception e) {

		}
		
		
		try {
			
			Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			String formattedDate = df.format(c.getTime());
			LogUtils.i( "Android CurrentDate: " + formattedDate);
			
		} catch (Exception e) {

		}
		
		try {
			PackageManager m = getPackageManager();
			String s = getPackageName();
			try {
			    PackageInfo p = m.getPackageInfo(s, 0);
			    s = p.applicationInfo.dataDir;
			    LogUtils.i( "Current AppDir: " + s);
			} 
			catch (PackageManager.NameNotFoundException e) {
			    Log.w("MainActivity", "Error Package name not found ", e);
			}
			
		} catch (Exception e) {

		}
		
		String[] logChunks = null;
		// logChunks stays null when attaching is off or reading fails, and that null is what is
		// handed to Tools.invokeEmail.
		if (attachLogFile) {
			try {
				int maxSizeOfChunk = 1024 * 1000;
				String logs = LogUtils.readLogFile(MainActivity.logCatFile);
				String logcat = AndroidUtils.readLogCat();
				// Splits the log file into chunks of 1,024,000 characters, plus one extra slot
				// when logcat text is non-empty. For example, 2,500,000 characters gives arrSize
				// 3: 0–1,024,000, 1,024,000–2,048,000 and 2,048,000–2,500,000. An empty log, or a
				// length that is an exact multiple of the chunk size, leaves an empty last chunk.
				int arrSize = logs.length() / maxSizeOfChunk + 1;
				logChunks = new String[logcat.length() > 0? arrSize+1 : arrSize];
				for (int i = 0; i < arrSize; i++) {
					logChunks[i] = logs.substring(i * maxSizeOfChunk, 
                            (i+1) * maxSizeOfChunk < logs.length() ? 
                                   (i+1) * maxSizeOfChunk : logs.length());
				}
				if (logcat.length() > 0)
					logChunks[arrSize] = logcat;
				
			} catch (Exception e) {

			}
		}
		
		String feedbackSubj = this.getAppConf().feedbackEmailSubject;
		// An empty configured subject falls back to feedback_subj. Otherwise %BUNDLENAME% and %OS%
		// are filled in.
		if (feedbackSubj.length() > 0)
			feedbackSubj = feedbackSubj.replace("%BUNDLENAME%", 
									this.getString(R.string.app_name)).replace("%OS%", "Android");
		else
			feedbackSubj = this.getString(R.string.feedback_subj);
		
		Tools.invokeEmail(feedbackSubj, 
				body, 
				instance, true, dataSource.config.feedbackEmail, logChunks);
	}

	public void clicked_settingsDeviceID(View v) {
	}

	public void clicked_subscription_edit(View btn) {
		showGlobalPurchaseLogin(this, false);
	}

	public void clicked_subscription_unregister(final View btn) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);        
        builder.setTitle(R.string.settings_subscription_ask_unregister);
        // Confirming unregistration opens the same subscription login as the edit button.
        builder.setPositiveButton(R.string.yes, new MainActivity$$ExternalSyntheticLambda23(this, btn));
        builder.setNegativeButton(R.string.no, null);
        builder.show();
	}

	void onUnregisterConfirmed(View btn, DialogInterface dialog, int whichButton) {
		dialog.dismiss();
		clicked_subscription_edit(btn);
	}

	public void clicked_toc(View v) {
		// The table of contents is blocked while pages reload. Result request code 1.
		if (pagesReloading) {
			Toast.makeText(this, R.string.msgTocIsLoading, Toast.LENGTH_LONG).show();
			return;
		}
		Intent i = new Intent(this, TOCActivity.class);
		startActivityForResult(i, 1);
	}

	public void clicked_user_layout_edit(View btn) {
		showUserLayoutEdit();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int mainSwitcherChild = mainSwitcher.getDisplayedChild();
		// Swipe gestures reach mainGestureDetector only on switcher children 0–2, and only after
		// more than 1000 ms since Box.lastGalleryTouch. The event is always passed on to super.
		if (mainSwitcherChild >= 0 && mainSwitcherChild <= 2 &&
				System.currentTimeMillis() - Box.lastGalleryTouch > 1000) {
			mainGestureDetector.onTouch(null, event);
		}
		return super.dispatchTouchEvent(event);
	}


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

        // page files are named "p_NNN.pdf"
        File[] imgFiles = pdfImagesDir.listFiles(displayPDFReaderFileFilter());
        // Finds the highest page number among files named "p_NNN.pdf". For example, p_001.pdf and
        // p_012.pdf give 12 and the URI ".../p_012.pdf". With no page files the URI ends in
        // "p_000.pdf".
        int lastPage = 0;
        for (File f : imgFiles) {
            String n = f.getName();
            Log.d("MainActivity", "displayPDFReaderForDir() name: " + n);
            String ns = n.substring(2, 5);
            int pn = Integer.parseInt(ns);
            if (pn > lastPage) {
                lastPage = pn;
            }
        }
        // %03d pads to three digits, so page 1000 and above print with four.
        Uri pdfUri = Uri.parse(pdfImagesDir.getAbsolutePath() + "/p_" + String.format(Locale.getDefault(),"%03d",(lastPage)) + ".pdf");
        Log.d("MainActivity", "displayPDFReaderForDir() uri: " + pdfUri);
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


	public boolean isImgDownloadScheduled(String imgUrl) {

		// Each list is locked on its own and released before the next is taken, so the two locks
		// are never held together. imgUrl must not be null. A URL found in either the active or
		// the deferred list counts as scheduled.
		synchronized (imageTasks)
		{
			for (ImageLoadingTask task : imageTasks) {
				if (imgUrl.equals(task.imgURL)) {
					return true;
				}
			}
		}
		 synchronized (todoLater) {
			for (ImageLoadingTask task : todoLater) {
				if (imgUrl.equals(task.imgURL)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	public boolean isLandscapePageDisplayed() {
		return displayedPageIsLandscape;
	}


	/**
	 * Hides the weather panel (WEATHER) and/or the ticker panel (TICKER).
	 * @param what
	 */
	public void hideTickers(int what) {
		if (weatherPanel != null && (what & WEATHER) != 0) {
			weatherPanel.setVisibility(View.GONE);
			weatherShown = false;
		}
		if (tickerPanel != null && (what & TICKER) != 0) {
			tickerPanel.setVisibility(View.GONE);
			tickerShown = false;
		}
	}

	public void hideNavbar() {
		topbarbgSwitcher.setVisibility(View.GONE);
	}

	void hideWorkIndicator() {
		Tools.setVisibilityFromBG(this, workIndicator, View.INVISIBLE);
	}

	/**
	 * The checks run in this order. With purchasing disabled every edition counts as paid. An
	 * edition with its own store item counts as unpaid here. Any other edition counts as paid
	 * exactly when at least one store item is configured.
	 */
	protected boolean isEditionPaid(PDFTitle.PublicationDate.PDFEdition edition) {
		if (dataSource.config.purchaseEnabled) {
			if (dataSource.isEditionPaid(edition)) {
				LogUtils.i("isEditionPaid " + edition.name + " " + edition.getPublicationDate() + " dataSource.isEditionPaid(edition) return true");
				return true;
			}
			else if (dataSource.getConfig().globalPurchase_enabled) {
				Boolean ret = GlobalPurchaseUtil.checkPurchase(dataSource.getConfig().globalPurchase_object,
						edition.name,edition.getPublicationDate(), GlobalPurchaseUtil.getActualDate());
				LogUtils.i("isEditionPaid " + edition.name + " " + edition.getPublicationDate() + " GlobalPurchaseUtil.checkPurchase() return: " + ret);
				return ret;
			}
			else if (dataSource.findStoreItem(edition.name,null) != null) {
				return false;
			}
			else {
				return (dataSource.getConfig().storeItems.size() > 0);
			}
		} else {
			LogUtils.i("isEditionPaid " + edition.name + " " + edition.getPublicationDate() + " !dataSource.config.purchaseEnabled return true");
			return true;
		}
	}

	/**
	 * Without global purchase every edition is offered for sale.
	 */
	protected boolean isEditionBuyable(PDFTitle.PublicationDate.PDFEdition edition) {

		if (dataSource.getConfig().globalPurchase_enabled) {
			return GlobalPurchaseUtil.isEditonToBuy(dataSource.getConfig().globalPurchase_object, edition.name, edition.getPublicationDate(), GlobalPurchaseUtil.getActualDate());
		}

		return true;
	}

	/**
	 * Any one of the three conditions is enough. Without global purchase only the dynamic content
	 * flag decides.
	 */
	protected boolean isSubscriber() {
		if (dataSource.getConfig().globalPurchase_enabled) {
			// a purchase within the last 24 hours counts as a subscription
			boolean recentPurchase = System.currentTimeMillis() - GlobalPurchaseUtil.getLastPurchaseTime().getTime() < 86400000L;
			boolean dynamicContentAvailable = dataSource.isDynamicContentAvailable();
			boolean hasValidSubscription = GlobalPurchaseUtil.hasValidSubscription(GlobalPurchaseUtil.getActualDate());
			return dynamicContentAvailable || hasValidSubscription || recentPurchase;
		}
		return dataSource.isDynamicContentAvailable();
	}

	/**
	 * The trailing arguments are ignored. The null context makes a dialog use this activity.
	 */
	protected MeteredPaywallUtil.DynamicContentAccess isDynamicContentAvailable(boolean showMsg, QueryData qd, Object...x) {
		return isDynamicContentAvailable(null, showMsg, qd);
	}

	/**
	 * With showMsg true the article is only checked; with false it is consumed. Any result other
	 * than yes, no or register leaves the answer at no.
	 */
	protected MeteredPaywallUtil.DynamicContentAccess isDynamicContentAvailable(Context context, boolean showMsg, QueryData qd) {
		MeteredPaywallUtil.DynamicContentAccess ret = MeteredPaywallUtil.DynamicContentAccess.no;
		if (isSubscriber()) { // abo gekauft oder registriert
			ret =  MeteredPaywallUtil.DynamicContentAccess.yes;
		}
		else if (dataSource.getConfig().globalPurchase_enabled) {
			/** metered_paywall_model */
			ret = MeteredPaywallUtil.DynamicContentAccess.no;
			if (MeteredPaywallUtil.meteredPaywallConfigData.metered_paywall_model) {
				MeteredPaywallUtil.DynamicContentAccess access = showMsg? MeteredPaywallUtil.isArticleReadable(qd): MeteredPaywallUtil.consumeArticle(this, qd);
				if (access == MeteredPaywallUtil.DynamicContentAccess.yes || access == MeteredPaywallUtil.DynamicContentAccess.no) {
					ret = access;
				}
				else if (access == MeteredPaywallUtil.DynamicContentAccess.register) {
					String message = getResources().getString (R.string.gp_msg_aricle_count_gt_unreg_count);
					// The dialog cannot be dismissed by back or outside taps, so the user must
					// pick register or cancel.
					AlertDialog.Builder builder = new AlertDialog.Builder (context==null? this: context);
					android.content.DialogInterface.OnClickListener registerListener = new android.content.DialogInterface.OnClickListener ()
					{
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							String queryStringDeviceID = deviceID;
							// deviceID is upper-cased and appended to the registration form
							// address. It must be set before the button is tapped.
							openInternalPurchaseWebView (MeteredPaywallUtil.meteredPaywallConfigData.registrationform + queryStringDeviceID.toUpperCase());
						}
					};
					builder.setTitle (R.string.dlg_title_hint).setMessage (message).setPositiveButton (R.string.gp_bt_register, registerListener).setNegativeButton (R.string.cancel, null);
					builder.setCancelable (false).create().show();
					ret = MeteredPaywallUtil.DynamicContentAccess.register;
				}
			}
		}
		return ret;

	}

	public void handleMsg(Message msg) {
		LogUtils.i("MainActivity handleMsg msg: " + msg.what);
		switch (msg.what) {
		case MSG_NOTIF_ID: // message from a string resource
			Toast.makeText(MainActivity.this, getString(msg.arg1), Toast.LENGTH_SHORT).show();
			break;
		case MSG_NOTIF_STR:
			Toast.makeText(MainActivity.this, (CharSequence) msg.obj, Toast.LENGTH_SHORT).show();
			break;
		case MSG_NOTIF_STR_LT:
			Toast.makeText(MainActivity.this, (CharSequence) msg.obj, Toast.LENGTH_LONG).show();
			break;
		case MSG_FINISH_INIT:
			LogUtils.i("MainActivity MSG_FINISH_INIT : " + msg);
			try {
				LogUtils.i("MainActivity MSG_FINISH_INIT findViewById: " + R.id.initProgressBar);
				// This runs inside its own try so that a missing progress bar still lets the
				// content, banners and bottom bar be built below.
				findViewById(R.id.initProgressBar).setVisibility(View.INVISIBLE);
			} catch (Exception e) {
				LogUtils.i("MainActivity MSG_FINISH_INIT findViewById Fehler: " + e.getMessage());
			}
			LogUtils.i("MainActivity MSG_FINISH_INIT presentContent()");
			presentContent();
			LogUtils.i("MainActivity MSG_FINISH_INIT buildInfo.hookInfoBanners()");
			buildInfo.hookInfoBanners();
			LogUtils.i("MainActivity MSG_FINISH_INIT createBottomBar()");
			createBottomBar();
			LogUtils.i("MainActivity MSG_FINISH_INIT break()");
			break;
		case MSG_SHOW_TICWEA:
			// The ticker and weather images are handed over before the panels are shown.
			dataSource.loadTickerAndWeatherImages(tickerBG1, tickerBG2, weatherBG1, weatherBG2, weatherViews);
			tryPresentWeatherTicker();
			break;
		case MSG_RELOAD_EDS:
			// The stored publication date is redisplayed only while page 6 is active.
			if (getActivePage() == 6) {
				if (publicationDateToDisplay != null) {
					updateUI(6, publicationDateToDisplay);
				}
			}
			break;
		default:
			break;
		}
	}

	protected void highlightNavbar(Page page) {
		try {
			// Every child is cast to TextView. A child of any other type throws, the error is
			// logged, and the remaining items keep their old state.
			for (int i = 0; i < navigationBarLayout.getChildCount(); i++) {
				TextView v = (TextView)navigationBarLayout.getChildAt(i);
				if (page.name.contentEquals(v.getText())) {
					int scrollTo;

					// The tag marks the highlighted item and is cleared on all the others.
					v.setTag(page);
					v.setTextColor(buildInfo.getColor("c_navtext2"));
					if (getResources().getInteger(R.integer.ressort_bold_text)==1) {
						if (! getResources().getString(R.string.navbar_typeface_style).equals("BOLD")) {
							v.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
						}
					}

					// center ressort : 2*scrollTo + v.getWidth() =  NavigationScrollView.getWidth()
					scrollTo = navigationScrollView.getWidth()/2 - v.getWidth()/2;
					navigationScrollView.scrollTo((int) v.getX()-scrollTo, 0);
				} else {
					v.setTag(null);
					v.setTextColor(buildInfo.getColor("c_navtext"));
					if (! getResources().getString(R.string.navbar_typeface_style).equals("BOLD")) {
						v.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
					}
				}
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	/**
	 * swipe to LEFT
	 */
	protected void handleMainSwypeLEFT() {
		// Repeated swipes within 1500 ms are dropped.
		if (	!generateSingleClicks("dynamicContent", 1500L))
			return;
		final boolean landscape=isLandscape();
		LogUtils.i("landscape=" + landscape);
		// The 400 ms wait runs off the UI thread. The swipe is dropped if the orientation changed
		// meanwhile, or if an orientation change was handled less than 6000 ms ago. The page
		// switch is posted back to the UI thread.
		new Thread(new SwipeLeftAfterDelayRunnable(this, landscape)).start();
	}

	/**
	 * swipe to RIGHT - next page of the ressort
	 */
	protected void handleMainSwypeRIGHT() {

		if (	!generateSingleClicks("dynamicContent", 1500L))
			return;
		final boolean landscape=isLandscape();
		LogUtils.i("landscape=" + landscape);
		// This wait runs on the calling thread, with the same orientation checks as the left
		// swipe.
		CommonUtils.tryToSleep(400);

		LogUtils.i("landscape=" + isLandscape());
		if (landscape != isLandscape()) return;
		Long lastOrientationChangeOk = htHandledOrientationChanges.get(MainActivity.orientationChangeCount);
		LogUtils.i("handleMainSwypeRIGHT - lastOrientationChangeOk = " + lastOrientationChangeOk);
		if (lastOrientationChangeOk != null && lastOrientationChangeOk > 0 && (System.currentTimeMillis() - lastOrientationChangeOk) < 6000)
			return;

		try {
			if (getActivePage() != 0) {
				setActivePage(0);
			}
			PageSet ressort = displayedPage.mParent;
			int i = ressort.indexof(displayedPage);
			// On the last page of the section nothing happens.
			if (++i < ressort.pages.size())
				setContentPage(i, true);
		} catch (Exception e) {
		}

	}

	protected void handleMainSwypeDOWN() {
		// In the phone table-view layout there are no follow-up pages to step back through.
		if (PHONE_LAYOUT && dataSource.getConfig().article_list_smartphone_as_tableview)
			return;
		final boolean landscape = isLandscape();
		LogUtils.i("landscape=" + landscape);
		CommonUtils.tryToSleep(400);

		LogUtils.i("landscape=" + isLandscape());
		if (landscape != isLandscape())
			return;

		Long lastOrientationChangeOk = htHandledOrientationChanges.get(MainActivity.orientationChangeCount);
		LogUtils.i("handleMainSwypeRIGHT - lastOrientationChangeOk = " + lastOrientationChangeOk);
		if (lastOrientationChangeOk != null && lastOrientationChangeOk > 0 && (System.currentTimeMillis() - lastOrientationChangeOk) < 6000)
			return;

		// Follow-up pages alternate between two panels: the page is filled into the one not
		// showing. The flipper children are 0 for the main page, then 1 and 2 for the two
		// follow-up panels.
		if (followUpPageIndex > 0) {
			followUpPageIndex -= 1;
			LinearLayout panel = mainSwitcher.getCurrentView() == mainViewFollowPanel1.getParent() ? mainViewFollowPanel2 : mainViewFollowPanel1;
			boolean page_landscape = isLandscapePageDisplayed();
			Page page = MainActivity.displayedPage;
			fillFollowUpPage(dataSource.getSite().getFollowPage(page.name, page_landscape, followUpPageIndex), panel, false);
			mainSwitcher.setInAnimation(this, R.anim.push_top_in);
			mainSwitcher.setOutAnimation(this, R.anim.push_top_out);
			mainSwitcher.setDisplayedChild(panel == mainViewFollowPanel1 ? 1 : 2);
		} else {
			// Leaving the first follow-up page brings the index to -1, back on the main page.
			followUpPageIndex -= 1;
			mainSwitcher.setInAnimation(this, R.anim.push_top_in);
			mainSwitcher.setOutAnimation(this, R.anim.push_top_out);
			mainSwitcher.setDisplayedChild(0);
			showNavbar(0);
			try {
				View viewpanel = ((ViewGroup) mainSwitcher.getChildAt(0)).findViewById(R.id.viewpanel);
				// the main panel no longer matches the orientation: show the page again after layout
				if ((viewpanel.getWidth() > viewpanel.getHeight()) != isLandscape()) {
					if (MainActivity.displayedPage.mParent.landscape != isLandscape()) {
						MainActivity.displayedPage = findPageForOrientationAndContext(true, MainActivity.displayedPage, isLandscape(), dataSource.getSite());
					}
					Tools.runAfterLayout(mainViewPanel, () -> fillAndShowPage(MainActivity.displayedPage));
					mainViewPanel.getParent().requestLayout();
				}
			} catch (Exception e) {
			}
			updateFolPageInf(MainActivity.displayedPage, false);
		}
	}

	protected void handleMainSwypeUP() {
        try {
            final boolean landscape = isLandscape();
            LogUtils.i("landscape=" + landscape);
            // On the phone layout the swipe is handled without the 400 ms wait.
            if (!PHONE_LAYOUT)
                CommonUtils.tryToSleep(400);

            LogUtils.i("landscape=" + isLandscape());
            if (landscape != isLandscape())
                return;


            Long lastOrientationChangeOk = htHandledOrientationChanges.get(MainActivity.orientationChangeCount);
            LogUtils.i("handleMainSwypeUP - lastOrientationChangeOk = " + lastOrientationChangeOk);
            if (lastOrientationChangeOk != null && lastOrientationChangeOk > 0 && (System.currentTimeMillis() - lastOrientationChangeOk) < 6000)
                return;

            boolean page_landscape = isLandscapePageDisplayed();
            if (!(PHONE_LAYOUT)  ||
                    !(dataSource.getConfig().article_list_smartphone_as_tableview)) {

                // From the main page the index restarts at -1, so the increment below selects
                // follow-up page 0.
                if (getActivePage() == 0) {
                    followUpPageIndex = -1;
                }
                followUpPageIndex += 1;
                try {
                    Page page = MainActivity.displayedPage;
                    NewsSite site = dataSource.getSite();
                    // Without a follow-up page at the new index the increment is undone and the
                    // view stays.
                    if (!(site.getFollowPagesCount(page.name, page_landscape) > 0)
                            ||
                            !(site.getFollowPagesCount(page.name, page_landscape) > followUpPageIndex)) {
                        followUpPageIndex -= 1;
                    } else {
                        View currentview = mainSwitcher.getCurrentView();
                        LinearLayout panel = currentview == mainViewFollowPanel1.getParent() ? mainViewFollowPanel2 : mainViewFollowPanel1;
                        // The panel being shown next is emptied before it is refilled.
                        panel.removeAllViews();
                        Page followup = site.getFollowPage(page.name, page_landscape, followUpPageIndex);
                        if (followup != null) {
                            mainSwitcher.setInAnimation(this, R.anim.push_bottom_in);
                            mainSwitcher.setOutAnimation(this, R.anim.push_bottom_out);
                            // The flipper switches first and the panel is filled afterwards.
                            mainSwitcher.setDisplayedChild(panel == mainViewFollowPanel1 ? 1 : 2);
                            fillFollowUpPage(followup, panel, false);
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

	/**
	 * Only the image views are detached. The list itself keeps its entries.
	 */
	void removeAdSpacesViews(ConstraintLayout layout) {
		try {
			for (ImageView view : adSpacesViews) {
				layout.removeView(view);
			}
		} catch (Exception e) {
			Log.d("MainActivity", "addAdSpaces() adspace fehler: " + e.getMessage());
			LogUtils.e(e);
		}
	}

	/**
	 * The layout is recorded in adSpacesLayouts so that it can be found again.
	 */
	void showAlfaInterstitialAdSpace(ConstraintLayout layout, RelativeLayout adLayout, ImageView view, AppConfig.AdSpace space) {
		layout.addView(adLayout);
		adSpacesLayouts.add(adLayout);
		ImageLoadingTask task = new ImageLoadingTask(view, getContextID(), 66);
		// A moving interstitial starts invisible and the loading task is given the layout to move
		// in.
		if (space.type.equals("interstitialMove")) {
			adLayout.setVisibility(View.INVISIBLE);
			task.setMoveInMainActivity(adLayout);
		} else {
			adLayout.setVisibility(View.VISIBLE);
		}
		task.executeNowOrLater(space.image);
	}

	void onAlfaInterstitialAdSpaceClicked(View view) {
		removeInterstitialAdSpaces();
	}

	void addInterstitialAdSpacesFor(String subsection, ConstraintLayout layout) {
		ArrayList<AppConfig.AdSpace> adSpaces = dataSource.getConfig().getAdSpaces(deviceIsKindle);
		for (int i = 0; i < adSpaces.size(); i++) {
			AppConfig.AdSpace space = adSpaces.get(i);
			// An empty device class matches every device. A smartphone entry matches only the
			// phone layout, and any other class only the non-phone layout. Providers other than
			// the three named ones are ignored.
			if ((!CommonUtils.notEmpty(space.deviceclass)
					|| space.deviceclass.equals(AppConfig.deviceclass.smartphone.toString()) == PHONE_LAYOUT)
					&& space.section.equals("content") && space.subsection.equals(subsection)) {
				if (AppConfig.provider.adtech.toString().equals(space.provider)) {
					new MillennialMedia(dataSource.getConfig()).getInterstitial(instance, space.placementID);
				} else if (AppConfig.provider.adnuntius.toString().equals(space.provider)) {
					addAdnuntiusInterstitialAdSpace(layout, space);
				} else if (AppConfig.provider.alfa.toString().equals(space.provider)) {
					addAlfaInterstitialAdSpace(layout, space);
				}
			}
		}
	}

	void onBuyEditionClicked(Dialog dialog, PDFTitle.PublicationDate.PDFEdition edition, AppConfig.StoreItem item, View view) {
		// The dialog is always dismissed first. On Kindle devices no purchase is started.
		dialog.dismiss();
		if (deviceIsKindle) {
			return;
		}
		Log.d("MainActivity", "ed: " + edition);
		// Only this edition purchase passes false. The other buy handlers pass true.
		mGoogleBillingServiceConnection.purchaseStoreItem(edition, item, false);
	}

	void onBuyItemClicked(Dialog dialog, PDFTitle.PublicationDate.PDFEdition edition, AppConfig.StoreItem item, View view) {
		dialog.dismiss();
		if (deviceIsKindle) {
			return;
		}
		mGoogleBillingServiceConnection.purchaseStoreItem(edition, item, true);
	}

	void onBuyMonthClicked(Dialog dialog, PDFTitle.PublicationDate.PDFEdition edition, AppConfig.StoreItem item, View view) {
		dialog.dismiss();
		if (deviceIsKindle) {
			return;
		}
		Log.d("MainActivity", "askEditionPurchase edition: " + edition.name + " sMonth: " + item.editionName + " sMonth.duration: " + item.duration);
		mGoogleBillingServiceConnection.purchaseStoreItem(edition, item, true);
	}

	void onBuyItemClicked2(Dialog dialog, PDFTitle.PublicationDate.PDFEdition edition, AppConfig.StoreItem item, View view) {
		dialog.dismiss();
		if (deviceIsKindle) {
			return;
		}
		mGoogleBillingServiceConnection.purchaseStoreItem(edition, item, true);
	}

	void onBuyItemClicked3(Dialog dialog, PDFTitle.PublicationDate.PDFEdition edition, AppConfig.StoreItem item, View view) {
		dialog.dismiss();
		if (deviceIsKindle) {
			return;
		}
		mGoogleBillingServiceConnection.purchaseStoreItem(edition, item, true);
	}

	void onSubscriberLoginClicked(Dialog dialog, Context context, View view) {
		dialog.dismiss();
		showSubscriberLogin(context);
	}

	/**
	 * Restoring runs asynchronously; the store reports through the handler when it is done.
	 */
	void onRestorePurchasesClicked(Dialog dialog, View view) {
		dialog.dismiss();
		restoreTransactions();
	}

	void onDeleteAllPurchasesClicked(View view) {
		mGoogleBillingServiceConnection.consumeAllPurchases();
	}



    /**
     * Long press on a supplement edition: while it is downloading, offer to cancel the download,
     * otherwise offer to delete the stored edition.
     */
    boolean onSupplementEditionLongClick(PDFEdition edition, View view) {
        if (edition.downloading || isEditionDownloading(edition.id)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(instance);
            builder.setMessage(R.string.cancel_edition_download).setCancelable(true)
                    .setPositiveButton(instance.getString(R.string.yes), createSupplementCancelEditionDownload(edition))
                    .setNegativeButton(instance.getString(R.string.no), createSupplementCancelDialog1());
            builder.create().show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(instance);
            builder.setMessage(R.string.delete_edition).setCancelable(true)
                    .setPositiveButton(getString(R.string.yes), new SupplementEditionDeleteListener(this, edition))
                    .setNegativeButton(getString(R.string.no), createSupplementCancelDialog2());
            builder.create().show();
        }
        return true; // consumed
    }

    void onSupplementEditionDelete(PDFEdition edition, DialogInterface dialog, int id) {
        dialog.dismiss();
        pdfManager.deleteArchivedEdition(edition, false, true);
    }

    /**
     * Called only once the page list is loaded, so a click never sees a half-built edition.
     */
    void attachSupplementEditionListeners(ViewGroup view, PDFEdition edition) {
        view.setOnClickListener(new SupplementEditionClickListener(this, edition, view));
        view.setOnLongClickListener(new SupplementEditionLongClickListener(this, edition));
    }

    /**
     * Click on a supplement edition: opens it once two pages are in, otherwise starts the download
     * and opens it when it is ready.
     */
    void onArchiveEditionClick(PDFEdition edition, ViewGroup view, View clicked) {
        if (!supplementReadable && !getAppConf().epaperSupplementFreeAccess) {
            Tools.setInfoMessageWithCloseButton(R.string.msg_download_edition_for_supplement, instance, Tools.DEFAULT_DIALOG_THEME);
        } else if (edition.downloadedPages >= 2) {
            displayPDFReaderForEdition(edition, false);
        } else {
            notifyUser(getString(R.string.edition_downloading));
            pdfManager.startEditionDownload(edition, false, null, view, false);
            new Thread(new CreateSupplementPagesRunnable(this, edition)).start();
        }
    }

    /**
     * Runs off the UI thread because it fetches and parses the edition XML, and hands back to the
     * UI thread only to attach listeners.
     */
    void loadSupplementPagesAsync(PDFEdition edition, String edname, ViewGroup view) {
        try {
            Document doc = dataSource.retrieveXmlDocument(NetUtil.addParameterToUrl(edition.href, "guest", "true", true));
            Element itemEl = doc.getDocumentElement();
            // A missing Pages element throws here, and the catch below logs it.
            Element pagesRoot = (Element) XmlUtils.getElementByTagName(itemEl, "Pages").get(0);
            Iterator<Element> pageEls = XmlUtils.getElementByTagName(pagesRoot, "Page").iterator();
            int cnt = 0;
            while (pageEls.hasNext()) {
                Element pageEl = pageEls.next();
                // index2 is the position in document order, starting at 0, and is used for the
                // local file name. The "page" attribute goes into index instead.
                PDFEdition.PDFPage page = edition.new PDFPage();
                page.index2 = cnt;
                cnt++;
                page.hrefEmpty = edname;
                page.id = XmlUtils.getAttribute(pageEl, "id");
                page.index = XmlUtils.getAttributeInt(pageEl, "page");
                page.modified = XmlUtils.getAttribute(pageEl, "modified");
                page.name = XmlUtils.getAttribute(pageEl, "name");
                page.previewMedium = XmlUtils.getAttribute(pageEl, "previewMedium");
                page.previewSmall = XmlUtils.getAttribute(pageEl, "previewSmall");
                page.relBsnr = XmlUtils.getAttribute(pageEl, "relBsnr");
                page.url = XmlUtils.getAttribute(pageEl, "url");
                page.section = XmlUtils.getAttribute(pageEl, "section");
                page.pageType = XmlUtils.getAttributeOpt(pageEl, "pageType", "");
                page.panoSnr = XmlUtils.getAttributeInt(pageEl, "panoSnr");
                // Local page files are zero-padded to three digits. For example, index2 2 becomes
                // p_002.pdf and index2 1000 becomes p_1000.pdf.
                String fper = pdfManager.getEditionDir(edition) + File.separator + "p_" + String.format("%03d", page.index2) + ".pdf";
                if (new File(fper).exists()) {
                    edition.downloadedPages++;
                }
                edition.pages.add(page);
            }
        }
        catch (Exception e) {
            LogUtils.e("could not load pages for edition " + edition.name + "/" + edition.getOwner().name, e);
        }
        // Listeners are attached even after a parse failure, with whatever pages were added before
        // it.
        runOnUiThread(new AttachSupplementEditionListenersRunnable(this, view, edition));
    }

    void onSupplementClickExternal(Supplement supplement, View view) {
        // The supplement opens only if the edition makes it readable or the app config grants free
        // access.
        if (!supplementReadable && !getAppConf().epaperSupplementFreeAccess) {
            Tools.setInfoMessageWithCloseButton(R.string.msg_download_edition_for_supplement, instance, Tools.DEFAULT_DIALOG_THEME);
        } else {
            openExternalWebView(supplement.contentUrl);
        }
    }

    void onSupplementClickInternal(Supplement supplement, View view) {
        if (!supplementReadable && !getAppConf().epaperSupplementFreeAccess) {
            Tools.setInfoMessageWithCloseButton(R.string.msg_download_edition_for_supplement, instance, Tools.DEFAULT_DIALOG_THEME);
        } else {
            openInternalWebViewx(supplement.contentUrl, false);
        }
    }

    /**
     * Hides the indicator if there is one, logs failures that the user did not cause by
     * cancelling, and refreshes the tile only while page 6 is active.
     */
    void onPdfDownloadFinished(DownloadWorker dw, DownloadCompoundTask task) {
        if (dw.indicator != null) {
            try {
                dw.indicator.setVisibility(View.GONE);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        PDFEdition edition = dw.pdfEdition;
        if (!task.downloadedOK && !dw.userCancelled) {
            LogUtils.i("Download failed: " + dataSource.getEditionNameByID(edition.name) + ", " + pdfManager.getEditionFormattedDate(edition));
        }
        if (dw.editionUIItem != null && getActivePage() == 6) {
            pdfManager.updateEditionUIState_forEditionsPage(dw.editionUIItem, edition);
        }
        //--- this is called on UI thread
        if (!isFinishing()) {
            Tools.notifyDownloadFinished(task.pdfHref, MainActivity.this, dw.getDownloadState());
        }
    }

    /**
     * Long press on an archive tile. ht maps edition id to its grid view and list holds the grid's
     * editions. An edition missing from ht is the one shown in the main slot above the grid.
     */
    boolean onArchiveEditionLongClick(final HashMap ht, final GridLayout grid, final ArrayList<PDFEdition> list, View view) {
        final PDFEdition ed = (PDFEdition) view.getTag();
        if (ed.downloading || isEditionDownloading(ed.id)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(instance);
            builder.setMessage(R.string.cancel_edition_download).setCancelable(true)
                    .setPositiveButton(instance.getString(R.string.yes), fillArchiveCancelEditionDownload(ed))
                    .setNegativeButton(instance.getString(R.string.no), fillArchiveCancelDialog1());
            builder.create().show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(instance);
            builder.setMessage(R.string.delete_edition).setCancelable(true)
                    .setPositiveButton(getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    pdfManager.deleteArchivedEdition(ed, false, true);

                                    // Grid tile: remove only its view and list entry.
                                    if (ht.containsKey(ed.id)) {
                                        // delete complete view
                                        grid.removeView((View) ht.remove(ed.id));
                                        list.remove(ed);
                                    } else {
                                        View v = findViewById(R.id.ipaper_archive_main_ed);

                                        // The main slot was the last edition left, so show the
                                        // empty-archive text with a 700 ms fade-in.
                                        if (list.size() == 0) {
                                            findViewById(R.id.ipaper_archive_main_ed).setVisibility(View.GONE);
                                            findViewById(R.id.archive_empty_text).setVisibility(View.VISIBLE);
                                            AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
                                            alpha.setDuration(700);
                                            findViewById(R.id.archive_empty_text).startAnimation(alpha);
                                            updateUI(4);

                                        } else {
                                            PDFEdition pe = list.remove(0); // move first item of list to Main
                                            grid.removeView((View) ht.remove(pe.id));

                                            v.setVisibility(View.VISIBLE);
                                            // Use the cached title image first, load the medium
                                            // preview into a placeholder next, and fall back to
                                            // the bare placeholder.
                                            Bitmap bmp = pdfManager.getEditionTitlePageCachedImage4Archive(pe, 1);
                                            ImageView iv = (ImageView) v.findViewById(R.id.image);
                                            iv.setTag(pe);
                                            v.setTag(pe);

                                            if (bmp != null) {
                                                iv.setImageBitmap(bmp);
                                            } else if (pe.hasPreview()) {
                                                iv.setImageResource(R.drawable.dummypage_big);
                                                ImageLoadingTask task = new ImageLoadingTask(iv, false, 4);
                                                task.ipaperImage4archive = true;
                                                task.ipaperSize = 1;
                                                task.ipaperEdition = pe;
                                                // The preview is scaled toward half of the display's
                                                // shorter side.
                                                task.setScale(true, iv.getWidth(), iv.getHeight(), displayShorterSide / 2, 0);
                                                task.executeNowOrLater(dataSource.getBaseURL() + pe.getPreviewMedium());
                                            } else {
                                                iv.setImageResource(R.drawable.dummypage_big);
                                            }

                                            pdfManager.updateEditionUIState_archive(v, pe);
                                        }
                                    }
                                }
                            })
                    .setNegativeButton(getString(R.string.no), fillArchiveCancelDialog2());
            builder.create().show();
        }
        return true; // consumed
    }

    void onNavigationItemClick(Page page, LinearLayout navigationBar, TextView title, View view) {
        // Tapping the section already shown does nothing.
        if (displayedPage == page) {
            return;
        }
        // Paid sections need a subscription. Non-subscribers get the prompt and the view is not
        // changed.
        if (page.mPaidContent == Page.PaidConentType._true && !isSubscriber()) {
            askPaidContent();
            return;
        }
        int active = getActivePage();
        // On pages 1 and 2, follow-up state is reset. The landscape flag is read from
        // displayedPage before fillAndShowPage runs.
        if (active == 1 || active == 2) {
            followUpPageIndex = 0; // first page
            displayedPageIsLandscape = displayedPage.mParent.landscape;
            diplayedFollowPage = null;
        }

        // A new section starts a fresh back history.
        screenHistory.clear();
        try {
            fillAndShowPage(page, false);
        } catch (Exception e) {
            LogUtils.e("MainActivity::fillAndShowPage " + e.getMessage(), e);
            // If the page could not be shown, the navbar keeps its old highlight.
            return;
        }

        // highlight clicked item
        int size = navigationBar.getChildCount();
        // Reset every item to the normal colour. Items lose bold only when the configured style is
        // not "BOLD".
        for (int i = 0; i < size; i++) {
            View v = navigationBar.getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setTextColor(buildInfo.getColor("c_navtext"));
                String style = getResources().getString(R.string.navbar_typeface_style);
                if (!style.equals("BOLD"))
                    tv.setTypeface(title.getTypeface(),Typeface.NORMAL);
            }
        }
        TextView tv = (TextView) view;
        tv.setTextColor(buildInfo.getColor("c_navtext2"));
        int fontConf = getResources().getInteger(R.integer.ressort_bold_text);
        String style = getResources().getString(R.string.navbar_typeface_style);
        // The selected item is made bold only when ressort_bold_text is 1 and the style is not
        // already "BOLD".
        if(fontConf==1 && !style.equals("BOLD"))
            tv.setTypeface(title.getTypeface(),Typeface.BOLD);

        try {  // center the selected navbar button
            int dw = navigationScrollView.getWidth();  // scroll view width
            int iw = view.getWidth();
            // Scroll so the item's centre lands at the viewport's centre. For example, with width
            // 1000 and an item at x=1200 of width 200, the result is 1200 - (500 - 100) = 800.
            // HorizontalScrollView clamps values beyond either end.
            navigationScrollView.scrollTo((int) view.getX() - (dw / 2 - iw / 2), 0);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Section changes always return to page 0, without animation.
        if (active != 0) {
            flipToPageNoAnim(0, false);
        }
        updateFolPageInf(page, false);
    }

    /**
     * Swipes within 6000 ms of the orientation change recorded for the current
     * orientationChangeCount are ignored. Values in htHandledOrientationChanges are
     * System.currentTimeMillis() timestamps.
     */
    void onSwipeLeftLandscapeCheck(boolean landscape) {
        Long l = htHandledOrientationChanges.get(orientationChangeCount);
        LogUtils.i("handleMainSwypeLEFT - lastOrientationChangeOk = " + l);
        if (l != null && l > 0) {
            if (System.currentTimeMillis() - l < 6000) {
                return;
            }
        }
        // A swipe begun in the other orientation is dropped.
        if (landscape != isLandscape()) {
            return;
        }
        try {
            if (getActivePage() != 0) {
                setActivePage(0);
            }
            // Go to the previous page of the same parent. The first page (index 0) has no
            // predecessor, and exceptions are swallowed.
            int cnp = displayedPage.mParent.indexof(displayedPage) - 1;
            if (cnp >= 0) setContentPage(cnp, true);
        } catch (Exception exc) {
        }
    }

    /**
     * Blocks for 400 ms, so it must run off the UI thread. The delay lets a rotation settle before
     * the orientation is compared again.
     */
    void onSwipeLeftAfterDelay(boolean landscape) {
        CommonUtils.tryToSleep(400);
        LogUtils.i("landscape=" + isLandscape());
        if (landscape != isLandscape()) {
            return;
        }
        runOnUiThread(new HandleMainSwypeLeftRunnable(this, landscape));
    }

    /**
     * Parses the pages like loadSupplementPagesAsync, then deletes the edition without prompting.
     * The delete runs whether or not parsing succeeded.
     */
    void loadSupplementPagesFromUrl(String edname, PDFEdition edition) {
        try {
            InputStream is = dataSource.httpReqIS(NetUtil.addParameterToUrl(edname, "guest", "true", true), 2);
            Document doc = XmlUtils.parseXml(is);
            Element itemEl = doc.getDocumentElement();
            Element pagesRoot = (Element) XmlUtils.getElementByTagName(itemEl, "Pages").get(0);
            Iterator<Element> pageEls = XmlUtils.getElementByTagName(pagesRoot, "Page").iterator();
            int cnt = 0;
            while (pageEls.hasNext()) {
                Element pageEl = pageEls.next();
                PDFEdition.PDFPage page = edition.new PDFPage();
                page.index2 = cnt;
                cnt++;
                page.hrefEmpty = edname;
                page.id = XmlUtils.getAttribute(pageEl, "id");
                page.index = XmlUtils.getAttributeInt(pageEl, "page");
                page.modified = XmlUtils.getAttribute(pageEl, "modified");
                page.name = XmlUtils.getAttribute(pageEl, "name");
                page.previewMedium = XmlUtils.getAttribute(pageEl, "previewMedium");
                page.previewSmall = XmlUtils.getAttribute(pageEl, "previewSmall");
                page.relBsnr = XmlUtils.getAttribute(pageEl, "relBsnr");
                page.url = XmlUtils.getAttribute(pageEl, "url");
                page.section = XmlUtils.getAttribute(pageEl, "section");
                page.pageType = XmlUtils.getAttributeOpt(pageEl, "pageType", "");
                page.panoSnr = XmlUtils.getAttributeInt(pageEl, "panoSnr");
                String fper = pdfManager.getEditionDir(edition) + File.separator + "p_" + String.format("%03d", page.index2) + ".pdf";
                if (new File(fper).exists()) {
                    edition.downloadedPages++;
                }
                edition.pages.add(page);
            }
        }
        catch (Exception e) {
            LogUtils.e("could not load pages for edition " + edition.name + "/" + edition.getOwner().name, e);
        }

        // just remove it silently
        pdfManager.deleteArchivedEdition(edition, true, true);
        LogUtils.d("Supplement deleted");
    }

    /**
     * Sleeps 500 ms first, so call it off the UI thread. rl slides down from v's height above its
     * place to its place over 1000 ms. If v is not laid out yet, its height is 0 and there is no
     * visible slide.
     */
    void animateInterstitialAdIn(ImageView image, RelativeLayout frontCurtain)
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
					ViewGroup fromParent = (ViewGroup) frontCurtain.getParent();
					if (fromParent == null)
						return;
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
    }

    void onSwipeUpClick(View view) {
        handleMainSwypeUP();
    }

    void onSwipeDownClick(View view) {
        handleMainSwypeDOWN();
    }

    /**
     * The refresh spinner is cleared right away and again when reloadAll calls back.
     */
    void onRefreshLayout(SwipeRefreshLayout mSwipeRefreshLayout) {
        reloadAll(new OnCreateFinishedNotifier(mSwipeRefreshLayout));
        runOnUiThread(new OnCreateRefreshRunnable(mSwipeRefreshLayout));
    }

    void clearMainViewPanel() {
        mainViewPanel.removeAllViews();
    }

    /**
     * A null page is ignored. Any Throwable is logged so resume carries on.
     */
    void showPageOnResume(Page dp) {
        if (dp != null) {
            try {
                fillAndShowPage(dp);
            } catch (Throwable e) {
                Log.e("MainActivity", e.getMessage(), e);
            }
        }
    }

    /**
     * Searches only the first PDF title. The first publication date holding an edition named
     * ipaper4SelectedEdition is shown on page 6 and stored for showPreferredEdition. With no match
     * nothing changes. An empty title list throws and is caught.
     */
    void selectEditionOnResume() {
        try {
            ArrayList<PDFTitle> pdfTitles = MainActivity.dataSource.getPDFTitles();
            for (PublicationDate publicationDate : pdfTitles.get(0).publDates) {
                boolean found = false;
                for (PDFEdition edition : publicationDate.editions) {
                    if (edition.name.equals(ipaper4SelectedEdition)) {
                        publicationDateToDisplay = publicationDate;
                        updateUI(6, publicationDate);
                        found = true;
                        break;
                    }
                }
                if (found) {
                    return;
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Background-thread work: a 1 s delay, then today's root data is parsed. The progress bar is
     * hidden afterwards even when offline or on error.
     */
    void updateOnResumeBackground() {
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        LogUtils.i("MainActivity onResume() new ThreadID: " + Thread.currentThread().getId());

        // refresh only when the network is connected
        if (AndroidUtils.isNetworkConnected(MainActivity.instance)) {
            try {
                Thread.sleep(1000);
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based (January is 0) and is passed on unchanged.
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                dataSource.parsePDFRoot(false, year, month, day);
                // The newest-issue check is skipped while one is already in progress.
                if (!isCheckingUpdate) {
                    LogUtils.i("onResume() > 1800000 checkNewestIssue() ");
                    checkNewestIssue();
                    runOnUiThread(new RefreshNewestEditionRunnable(this));
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        runOnUiThread(() -> findViewById(R.id.initProgressBar).setVisibility(View.GONE));
    }

    /**
     * Unlike updateOnResumeBackground, this checks neither the network nor isCheckingUpdate.
     */
    void updateFirstEditionOnResume() {
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        LogUtils.i("MainActivity Update first edition new ThreadID: " + Thread.currentThread().getId());

        LogUtils.i("onResume() Update first edition -> checkNewestIssue() ");
        checkNewestIssue();
        // the refresh touches views: on the UI thread
        runOnUiThread(new RefreshNewestEditionRunnable(this));
    }


    /**
     * Sleeps 1500 ms, so run it off the UI thread. displayedPage is read after the delay.
     */
    void addAdSpacesAfterDelay() {
        CommonUtils.tryToSleep(1500);
        addInterstitialAdSpaces(displayedPage.name);
    }

    /**
     * With epaperShowEditMode on, the mark shows only while editionEditMode is set. In that state
     * a download in progress also shows it, even before the edition counts as downloaded.
     */
    void updateEditionCloseMark(View cont, PDFEdition edition) {
        ImageView imageView = (ImageView) cont.findViewById(R.id.close_mark);
        if ((getAppConf().epaperShowEditMode && !editionEditMode) ||
                isEditionDownloaded(edition.getOwner(), edition.name) == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        if ((!getAppConf().epaperShowEditMode || editionEditMode) &&
                (isEditionDownloading(edition.id) || pdfManager.isEditionDownloaded(edition))) {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    void hideInitProgressBar() {
        // INVISIBLE keeps the bar's layout space, unlike the GONE used after the background resume
        // update.
        findViewById(R.id.initProgressBar).setVisibility(View.INVISIBLE);
    }

    void hideInitProgressBarOnError() {
        findViewById(R.id.initProgressBar).setVisibility(View.INVISIBLE);
    }

    void showPreferredEdition(GlobalPurchaseUtil.NewsstandConfig newsstandConfig) {
        // Acts only once a publication date has been chosen, for example by selectEditionOnResume.
        if (publicationDateToDisplay != null) {
            try {
                findViewById(R.id.initProgressBar).setVisibility(View.INVISIBLE);
                // The preferred edition id is set before page 6 is built and filled.
                ipaper4SelectedEdition = newsstandConfig.preferedEditionId;
                ensureUI(6);
                updateUI(6, publicationDateToDisplay);
                slideForwardToPage(6);
            }
            catch(NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

	
	public interface NotifyTaskFinished
	{
		void finished();
	}
	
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
                    	runOnUiThread(new HideInitProgressBarRunnable(this));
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
                runOnUiThread(new HideInitProgressBarOnErrorRunnable(this));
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
			runOnUiThread(new ShowPreferredEditionConfigRunnable(this, config));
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
	void reloadTickerTask()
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
		SharedPreferences sharedPreferences = getSharedPreferences("", MODE_PRIVATE);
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

	public void moveInInterstitialAdSpace(RelativeLayout frontCurtain, ImageView image)
	{
		Log.i("MainActivity", "moveInInterstitialAdSpace() ads");

		// The background thread slides the curtain in from the left at once. After 10 s, unless
		// the activity is paused or the curtain was removed meanwhile, it moves the curtain into
		// constrainPopup and slides it in from the right.
		(new Thread(new AnimateInterstitialAdInRunnable(this, image, frontCurtain))).start();
	}

	/**
	 * Removes every tracked ad layout from the panel. The list itself is not cleared.
	 */
	void removeInterstitialAdSpacesTask(ConstraintLayout mainViewPanel)
	{
		for (RelativeLayout ad : adSpacesLayouts)
			mainViewPanel.removeView(ad);
	}

	void setContentPageTask(Page page, boolean forward) 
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

	void waitForOrientationTask(Page page, boolean forward)
	{
		try
		{
			// wait until the panel's layout matches the orientation
			while ((mainViewPanel.getWidth() > mainViewPanel.getHeight()) != isLandscape()) CommonUtils.tryToSleep(500);

			runOnUiThread(new SetContentPageRunnable(this, page, forward));
		}
		catch (Throwable e)
		{
			Log.e("MainActivity", e.getMessage(), e);
		}

	}

	/**
	 * Each share handler dismisses the dialog first, then shares with the matching share info,
	 * then sends the analytics hit.
	 */
	void sharePressedFacebook(Dialog dlg, QueryData data, AppConfig appConfig, Activity context, View v) 
	{
		dlg.dismiss();
		shareManager.shareFB(data, appConfig.getShareInfo(AppConfig.ShareType.facebook));
		GoogleAnalyticsUtils.sendShareClickHit(context, "facebook", data.getArticleID());
	}

	void sharePressedTwitter(Dialog dlg, QueryData data, AppConfig appConfig, Activity context, View v) 
	{
		dlg.dismiss();
		shareManager.shareTwitter(data, appConfig.getShareInfo(AppConfig.ShareType.twitter));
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
		shareManager.copyToClipboard(data, appConfig.getShareInfo(AppConfig.ShareType.copyToPasteboard));
		GoogleAnalyticsUtils.sendShareClickHit(context, "clipboard", data.getArticleID());
	}

	void sharePressedClipboardUrl(Dialog dlg, QueryData data, AppConfig appConfig, Activity context, View v)
	{
		dlg.dismiss();
		shareManager.copyUrlToClipboard(data,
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
		shareManager.shareGooglePlus(data, appConfig.getShareInfo(AppConfig.ShareType.googleplus));
		GoogleAnalyticsUtils.sendShareClickHit(context, "googleplus", data.getArticleID());
	}

	void sharePressedPrint(Dialog dlg, QueryData data, Activity context, View v) 
	{
		dlg.dismiss();
		shareManager.printArticle(data, context);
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
					.addOnCompleteListener(new ShowGlobalPurchaseLoginCompleteListener());
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
		}
		
	}
	
	void globalPurchaseLoginShownTask(Holder dialogHolder, GlobalPurchaseUtil.GlobalPurchaseUserData data, boolean isLogout, AppConfig conf, AlertDialog ad, DialogInterface di)
	{
		// The listener is replaced only when the positive button is labelled "ok". A custom button
		// listener keeps AlertDialog from dismissing on click, so the login dialog stays open
		// until the entered data is accepted.
		Button b = ((AlertDialog) di).getButton(AlertDialog.BUTTON_POSITIVE);
		if (b.getText().equals(getString(R.string.ok)))
		{
			b.setOnClickListener(new MainActivity$76(this, dialogHolder, data, isLogout, conf, ad));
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
						.addOnCompleteListener(new NewsstandEditSubscribedListener());
			}
			else
			{
				FirebaseMessaging.getInstance()
						.unsubscribeFromTopic("newsstand")
						.addOnCompleteListener(new MainActivityShowNewsstandEditListener());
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
						getSharedPreferences("", MODE_PRIVATE).edit().putString("selection", itemID).apply();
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
		// The switches the user left alone are kept as they showed (the config's defaults), and
		// the analytics choice reaches the tracking switch.
		AppConfig conf = getAppConf();
		if (!prefs.contains("showWeekli") || !prefs.contains("showAds"))
			refresh_needed[0] = true;
		SharedPreferences ds = getSharedPreferences("data_settings", MODE_PRIVATE);
		if (!ds.contains("gaTrackingEnabled"))
			ds.edit().putString("gaTrackingEnabled", String.valueOf(conf.welcomeAnalyticsLabel.defaultValue)).apply();
		if (!prefs.contains("showWeekli"))
			prefs.edit().putBoolean("showWeekli", conf.welcomeWeekliLabel.defaultValue).apply();
		if (!prefs.contains("showAds"))
			prefs.edit().putBoolean("showAds", conf.welcomeAdsLabel.defaultValue).apply();
		Tools.initTrackingIfNeeded();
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
			getSharedPreferences("data_settings", MODE_PRIVATE).getString("gaTrackingEnabled", String.valueOf(conf.welcomeAnalyticsLabel.defaultValue)).equals("true") == false)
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
				runOnUiThread(new PushedArticleRunnable(this, articleID, section));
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
					MainActivity.dataSource.initPurchases(MainActivity.this, deviceID, true);

					if (MainActivity.dataSource.isAbonent())
					{
						MainActivity.this.registerNewsstandAutomatically();
					}

					eventHandler.sendEmptyMessage(1);
				}
			}, 0);
		}
	}


	/**
	 * Sends MSG_NOTIF_ID with the text id in arg1; handleMsg handles it on the handler's thread.
	 */
	public void notifyUser(final int msgId) {
		eventHandler.sendMessage(eventHandler.obtainMessage(
				MSG_NOTIF_ID, msgId, 0));
	}

	/**
	 * Sends MSG_NOTIF_STR with the text itself as the message object.
	 */
	public void notifyUser(final String msg) {
		eventHandler.sendMessage(eventHandler.obtainMessage(
				MSG_NOTIF_STR, msg));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:// ArticleView.class
			if (resultCode == Activity.RESULT_OK && data.getExtras() != null) {
				final String storyUrl = data.getExtras().getString("u");
				final String articleId = data.getExtras().getString("ai");
				final StringBuffer articleIds = new StringBuffer();
				final StringBuffer storyUrls = new StringBuffer();
				Helper.getNavArr(data, articleIds, storyUrls);
				new Thread(new Runnable() {
					public void run() {
						// The next article view opens half a second later, from a background
						// thread.
						CommonUtils.tryToSleep(500);
						Intent intent = new Intent();
						intent.putExtra("u", storyUrl);
						intent.putExtra("ai", articleId);
						intent.putExtra("na", articleIds.toString());
						intent.putExtra("na2", storyUrls.toString());
						// The "pc" flag is sent only when the metered paywall model is off.
						if(!MeteredPaywallUtil.meteredPaywallConfigData.metered_paywall_model)
							intent.putExtra("pc", true);
						intent.setClass(MainActivity.this,
								ArticleViewActivity.class);
						MainActivity.this.startActivity(intent);
					}
				}).start();
			}
			break;
		case 2:
			if (resultCode == Activity.RESULT_OK && data.getExtras() != null) {
				// Defaults to -1 when no date was returned.
				long time = data.getLongExtra("SELECTED_DATE", -1);
				final Date date = new Date(time);
				final int year = data.getIntExtra("SELECTED_YEAR", Calendar
						.getInstance().get(Calendar.YEAR));
				final int month = data.getIntExtra("SELECTED_MONTH", Calendar
						.getInstance().get(Calendar.MONTH));
				final int day = data.getIntExtra("SELECTED_DAY", Calendar
						.getInstance().get(Calendar.DATE));
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (AndroidUtils.isNetworkConnected(instance)) {
							try {
								dataSource.parsePDFRoot(false, year, month, day);
								boolean supplementXmlSS = dataSource.getConfig().epaperSupplementType.equals("channelObjects");
								// The date string is yyyy-MM-dd with a one-based, zero-padded
								// month and day. For example, month 0 and day 5 become "-01-05".
								new SupplementUtil().parseSupplementXml(instance, dataSource.getConfig().epaperSupplementUrl, supplementXmlSS, year + "-" + ( month + 1 < 10 ? ("0" + (month + 1)) : (month + 1)) + "-" + (day < 10 ? ("0" + day) : day));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Runs even when offline, using whatever titles are already loaded.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									ArrayList<PDFTitle> pdfTitles = dataSource.getPDFTitles();
									PDFTitle pdfTitle = pdfTitles.get(0);
									boolean epaperPreferredNotFound = true;
									for(PDFTitle.PublicationDate pd: pdfTitle.publDates){
										// Takes the first date in list order that is not later
										// than the selected time and carries the selected edition.
										if(pd.date.getTime() <= time){
											for(PDFTitle.PublicationDate.PDFEdition pdfEdition: pd.editions)
												if(pdfEdition.name.equals(ipaper4SelectedEdition)){
													publicationDateToDisplay = pd;
													updateUI(6, pd);
													epaperPreferredNotFound = false;
													break;
												}
											if(epaperPreferredNotFound == false)
												break;
										}
									}
									// Fallback: a downloaded edition whose owner date equals the
									// selected date exactly.
									if(epaperPreferredNotFound){
										ArrayList<PDFTitle.PublicationDate.PDFEdition> downloadedPDFEditions = dataSource.getDownloadedPDFEditions(-1);
										for(PDFTitle.PublicationDate.PDFEdition pdfEdition: downloadedPDFEditions){
											if(pdfEdition.getOwner().date.equals(date)){
												publicationDateToDisplay = pdfEdition.getOwner();
												updateUI(6, publicationDateToDisplay);
												break;
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}).start();


			}
		default:
			break;
		}
	}

	/**
	 * Does nothing until publication titles have been loaded.
	 */
	public void onClickIpaper4Icon(View view) {
		if (dataSource.getPDFTitles() == null)
			return;
		if (view.getId() == R.id.bt_select_edition) {
			try {
				boolean showTvEditionFullNames = (!getAppConf().showAllEditions);
				final ArrayList<PDFTitle.PublicationDate.PDFEdition> editions;
				ArrayList<PDFTitle.PublicationDate> publDates = dataSource.getPDFTitles().get(0).publDates;
				int selIdx = 0, idx = 0;
				for(PDFTitle.PublicationDate eachPublDate: publDates){
					// Finds the last date equal to the one on display. If none matches, the first
					// date is used.
					if(eachPublDate.date.equals(publicationDateToDisplay.date)){
						selIdx = idx;
					}
					idx++;
				}
				editions = publDates.get(selIdx).editions;
				idx = 0;
				int cnt = !showTvEditionFullNames ? getAppConf().editions.size() : editions.size();
				// One extra slot is reserved at the end for the edit-mode entry. The dialog treats
				// its last row as that action.
				String[] entries = new String[++cnt];
				int selEditionIdx = 0;
				final ArrayList<AppConfig.Edition> shownEditions = new ArrayList<>();
				if(showTvEditionFullNames){
					for(PDFTitle.PublicationDate.PDFEdition pdfEdition: editions){
						entries[idx] = dataSource.getEditionByID(pdfEdition.name).fullname;
						if(pdfEdition.name.equals(ipaper4SelectedEdition))
							selEditionIdx = idx;
						idx++;
					}
				} else {
					for (AppConfig.Edition edition : getAppConf().editions)
						if (edition.isShown) {
							entries[idx] = edition.fullname;
							shownEditions.add(edition);
							if (edition.name.equals(ipaper4SelectedEdition))
								selEditionIdx = idx;
							idx++;
						} else {
							// Each hidden edition shrinks the array by one, so the length stays at
							// the number of shown editions plus one.
							entries = Arrays.copyOf(entries, entries.length - 1);
						}
				}
				// Without the edit mode the reserved last slot is dropped, so every row is an edition.
				final String[] items = getAppConf().epaperShowEditMode ? entries : Arrays.copyOf(entries, idx);
				final int editionRows = idx;
				if(getAppConf().epaperShowEditMode)
					items[idx] = "Ausgaben l\u00f6schen";
				final String selectedEdition = items[selEditionIdx];
				DialogInterface.OnClickListener dListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Every edition row selects an edition; the row after them (the last, shown
						// only with the edit mode) switches to edit mode.
						if (which < editionRows) {
							if(showTvEditionFullNames){
								ipaper4SelectedEdition = editions.get(which).name;
								// The chosen edition is saved under "selection" in the preferences
								// file named "".
								getSharedPreferences("", MODE_PRIVATE).edit().putString("selection", ipaper4SelectedEdition).apply();
								createIPaperDatePage(editions.get(which).getOwner());
								new Thread(new Runnable() {
									@Override
									public void run() {
										// Ticker and weather are reloaded off the UI thread after
										// an edition change.
										dataSource.loadTickerAndWeather(true);
										dataSource.loadTickerAndWeatherImages(tickerBG1, tickerBG2, weatherBG1, weatherBG2, weatherViews);
										tryPresentWeatherTicker();
									}
								}).start();
							} else {
								// The rows list the shown editions only, in config order.
								ipaper4SelectedEdition = shownEditions.get(which).name;
								getSharedPreferences("", MODE_PRIVATE).edit().putString("selection", ipaper4SelectedEdition).apply();
								new Thread(new Runnable() {
									@Override
									public void run() {
										dataSource.loadTickerAndWeather(true);
										dataSource.loadTickerAndWeatherImages(tickerBG1, tickerBG2, weatherBG1, weatherBG2, weatherViews);
										tryPresentWeatherTicker();
										// When the archive is active with an eight-character
										// minimum date, the 1 here is only a placeholder; the
										// block below replaces it with the number of days back to
										// that date. Otherwise it is the number of title
										// publications, or the general publication count if that
										// is not positive.
										int MAX_DAYS_TO_LOOK_FOR = dataSource.getConfig().epaperArchiveActive && dataSource.getConfig().epaperArchiveMinDate.length() == 8 ? 1 : dataSource.config.pdfTitlesPublicationCount > 0 ? dataSource.config.pdfTitlesPublicationCount : dataSource.config.publicationCount;
										if(dataSource.getConfig().epaperArchiveActive && dataSource.getConfig().epaperArchiveMinDate.length() == 8){
											String sMinConfigDate = dataSource.getConfig().epaperArchiveMinDate;
											Calendar nowCal = Calendar.getInstance();
											Calendar minDateCal = Calendar.getInstance();
											// The minimum date is read as yyyyMMdd: four digits of
											// year, then two of month, then two of day. The year
											// is capped at the current year.
											minDateCal.set(Calendar.YEAR, Math.min(Integer.parseInt(sMinConfigDate.substring(0, 4)), nowCal.get(Calendar.YEAR)));
											minDateCal.set(Calendar.MONTH, Math.min(Integer.parseInt(sMinConfigDate.substring(4, 6)), 12));
											minDateCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(sMinConfigDate.substring(6, 8)));
											// Integer division drops partial days. A gap of 3.5
											// days (302,400,000 ms divided by 86,400,000) gives 3.
											MAX_DAYS_TO_LOOK_FOR = (int)((nowCal.getTimeInMillis() - minDateCal.getTimeInMillis()) / (1000 * 60 * 60 * 24));
										}
										boolean sokn = true;
										int idx = 0, i = 0;
										// Repeats until the selected edition is found or idx
										// reaches MAX_DAYS_TO_LOOK_FOR.
										while(sokn){
											ArrayList<PDFTitle.PublicationDate> publDates = dataSource.pdfTitles.get(0).publDates;
											if(publDates.size() > 0){
												for(final PDFTitle.PublicationDate pub: publDates){
													for(PDFTitle.PublicationDate.PDFEdition ed: pub.editions){
														if(ed.name.equals(ipaper4SelectedEdition)){
															Calendar cal = Calendar.getInstance();
															cal.setTime(pub.date);
															// Calendar.MONTH is zero-based, as parsePDFRoot
															// takes the month.
															int y = cal.get(Calendar.YEAR), m = cal.get(Calendar.MONTH),
																	d = cal.get(Calendar.DAY_OF_MONTH);
															dataSource.parsePDFRoot(true, y, m, d);
															sokn = false;
															// i counts the publication dates scanned before the
															// match. The copy is final so the UI runnable can
															// use it to pick the same position after the
															// reparse.
															final int _i = i;
															runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	publicationDateToDisplay = pub;
																	// The list was just reparsed, so the index is
																	// bounds-checked before it is used.
																	if(dataSource.pdfTitles.size() > 0 && dataSource.pdfTitles.get(0).publDates.size() > 0 && dataSource.pdfTitles.get(0).publDates.size() > _i)
																		createIPaperDatePage(dataSource.pdfTitles.get(0).publDates.get(_i));
																}
															});
															break;
														}
													}
													if(!sokn)
														break;
													i++;
												}
											}
											if(++idx == MAX_DAYS_TO_LOOK_FOR)
												sokn = false;
										}
									}
								}).start();
							}
						} else {
							// last entry: switch to edition edit mode
							findViewById(R.id.bt_finish_edition_edit).setVisibility(View.VISIBLE);
							findViewById(R.id.bt_select_calendar).setVisibility(View.GONE);
							editionEditMode = true;
							createIPaperDatePage(publicationDateToDisplay);
							dataSource.loadTickerAndWeather(true);
							dataSource.loadTickerAndWeatherImages(tickerBG1, tickerBG2, weatherBG1, weatherBG2, weatherViews);
							tryPresentWeatherTicker();
						}
					}
				};
				ArrayAdapter<String> listAapter = new ArrayAdapter<String>(this, R.id.tvSimleNormal) {
					final LayoutInflater inflater = instance.getLayoutInflater();

					@Override
					public int getCount() {
						return items.length;
					}

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						if (convertView == null) {
							convertView = inflater.inflate(R.layout.simple_text_item, null);
						}
						TextView tvSimleNormal = (TextView) convertView.findViewById(R.id.tvSimleNormal);
						// The edit-mode row after the editions gets a smaller, bold style.
						if (position >= editionRows) {
							tvSimleNormal.setTextSize(PHONE_LAYOUT ? 13.0f : 16.0f);
							tvSimleNormal.setTypeface(tvSimleNormal.getTypeface(), Typeface.BOLD);
						} else {
							tvSimleNormal.setTextSize(PHONE_LAYOUT ? 15.0f : 18.0f);
							tvSimleNormal.setTypeface(tvSimleNormal.getTypeface(), Typeface.NORMAL);
							// The selected row is matched by its text, not by its position.
							if (items[position].equals(selectedEdition)) {
								tvSimleNormal.setTextColor(ContextCompat.getColor(instance, R.color.secondaryColor));
								tvSimleNormal.setTypeface(tvSimleNormal.getTypeface(), Typeface.BOLD);
							} else
							{
								tvSimleNormal.setTextColor(ContextCompat.getColor(instance, R.color.textdarkgray));
								tvSimleNormal.setTypeface(tvSimleNormal.getTypeface(), Typeface.NORMAL);
							}
						}
						tvSimleNormal.setText(items[position]);
						return convertView;
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setAdapter(listAapter, dListener);
				AlertDialog alertDialog = builder.create();
				alertDialog.setTitle("Ausgabe w\u00e4hlen");
				alertDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (view.getId() == R.id.bt_select_calendar){
			showCalendarActivity();
		} else if (view.getId() == R.id.bt_finish_edition_edit){
			findViewById(R.id.bt_finish_edition_edit).setVisibility(View.GONE);
			findViewById(R.id.bt_select_calendar).setVisibility(View.VISIBLE);
			editionEditMode = false;
			// Leaving edit mode returns to the first publication date.
			createIPaperDatePage(dataSource.getPDFTitles().get(0).publDates.get(0));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (ivSplashScreenAd != null && ivSplashScreenAd.getVisibility() == View.VISIBLE) {
			ImageLoadingTask imat = new ImageLoadingTask(ivSplashScreenAd, getContextID());
			AppConfig appConfig = dataSource.getConfig();

			String url;
			if (PHONE_LAYOUT)
				url = appConfig.splashscreenSmartphoneUrl;
			else
				url = isLandscape() ? appConfig.splashscreenLandscapeUrl : appConfig.splashscreenPortraitUrl;

			// the timestamp changes every 2 hours, so the cached image is refreshed then
			String timeStamp = "" + System.currentTimeMillis() / 1000 / 60 / 60 / 2;
			// Uses '&' if the URL already has a query string, and '?' otherwise.
			url += url.contains("?") ? ("&ts=" + timeStamp) : ("?ts=" + timeStamp);
			imat.executeNowOrLater(url);
		}
		
		// On page 6 the ipaper view is hidden while the orientation changes.
		if(dataSource.getConfig() != null && dataSource.getConfig().epaperViewActive && getActivePage() == 6)
			findViewById(R.id.ipaper4inc).setVisibility(View.INVISIBLE);

		LogUtils.i("MainActivity.onConfigurationChanged called:"
				+ newConfig.orientation);
		synchronized (orientationChangeCount) {
			orientationChangeCount = new Integer(orientationChangeCount + 1);

			LogUtils.i("orientationChangeCount=" + orientationChangeCount);

			// Each orientation change is stored under its running count, together with the time it
			// happened.
			htHandledOrientationChanges.put(orientationChangeCount.intValue(),
					System.currentTimeMillis());
		}
		if (!PHONE_LAYOUT) {
			// Posting from a new thread lets doRotate run on the UI thread after this callback has
			// returned. It applies only to the tablet layout.
			new Thread(new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MainActivity.this.doRotate();
						}
					});
				}
			}).start();
		}
	}


    public static class IGestureListener {
        void swypeDown() {
        }

        void swypeUp() {
        }

        void swypeLeft(final int startX) {
        }

        void swypeRight(final int startX) {
        }
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        LogUtils.i("Appstart onCreate()");
        //Firebase prihlasovaci natavenia
        try {
            FirebaseInstallations mFireInstance = FirebaseInstallations.getInstance();
            //Ziska FID app/zariadanie ID aplikacie. Je unikatne pre dane zariadenie
            try {
                Task<String> fidTask = mFireInstance.getId();
                fidTask.addOnCompleteListener(new LogInstallationIdListener());

                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new LogFcmTokenListener());
            } catch (Exception errMsg2) {
                //no firebase service in this version
            }
        } catch (Exception errMsg1) {
        }

        lastAppStop = System.currentTimeMillis();

        if (savedInstanceState != null) {
            this.ipaper4SelectedEdition = savedInstanceState.getString("selection", "");
        } else {
            SharedPreferences pref = getSharedPreferences("", MODE_PRIVATE);
            this.ipaper4SelectedEdition = pref.getString("selection", "");

        }
        GoogleAnalyticsUtils.setProperty(this, "NewsStandEdition", this.ipaper4SelectedEdition);


        // From API 33 on, the topic is subscribed here only when the notification permission was
        // denied at this point. Below 33 it is always subscribed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED)
            {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.POST_NOTIFICATIONS},1);
                try {
                    FirebaseMessaging.getInstance().subscribeToTopic("newsstand") // ziskaj topic pre vydania.
                            .addOnCompleteListener(new NewsstandSubscribedListener());
                }catch (Exception errMsg2)
                {
                }
            }
        }
        else
        {
            try {
                FirebaseMessaging.getInstance().subscribeToTopic("newsstand") // ziskaj topic pre vydania.
                        .addOnCompleteListener(new NewsstandSubscribedLegacyListener());
            }catch (Exception errMsg2)
            {
            }
        }



        // Storage permissions are checked at runtime only from API 23 on. Older versions grant
        // them at install.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                LogUtils.i("Appstart onCreate() ask for File Read/Write System Permission! PERMISSION_GRANTED");
            } else {
                allowPermissionForFile();
            }
        }
        if (usePageScaling) {
            try {
                // The scale is stored as an int and converted back. A missing or unreadable value
                // falls back to the default, and the result is rounded to one decimal.
                jsScaleOffset = getConvertedPageScaleValue(getPreferences(MODE_PRIVATE).getInt("page_scale", getConvertedPageIntScaleValue(default_jsScaleOffset)));
            } catch (Exception e) {
                jsScaleOffset = default_jsScaleOffset;
            }
            jsScaleOffset = roundFloat(jsScaleOffset, 1);
        } else {
            jsScaleOffset= 0.0f; // no scaling offset if usePageScaling = false
        }
        try {
            // logCatFile is static, so an activity recreated in the same process finds it set and
            // skips the log setup.
            if (logCatFile != null && logCatFile.exists()) {
                Log.i("MainActivity", "log file exists: size=" + logCatFile.length());
            } else {
                String pkg = getApplication().getPackageName();
                File cacheDir = new File(getFilesDir() + "/" + pkg + "/");
                cacheDir.mkdirs();
                logCatFile = new File(cacheDir, "inewsplus.%g.%u.log");
                // Removes earlier files whose names start with inewsplus and contain .log before
                // new logging begins.
                LogUtils.removeOldLogFiles(logCatFile, "inewsplus.*\\.log.*");
                LogUtils.setLogFile(logCatFile.getPath());
                LogUtils.setLogLevel(LogUtils.LogLevel.info);
            }
                lastReload = System.currentTimeMillis();
        } catch (Exception e) {
        }


        // These statics survive activity recreation in the same process, so they are reset here
        // for a fresh start.
        dataSourceInitialized = false;
        editionEditMode = false;
        if (getResources().getString(R.string.ga_tracking_active).equalsIgnoreCase("true")) {
            ga_tracking_active = true;
        }
        if (getResources().getString(R.string.ga_tracking_user_id).equalsIgnoreCase("true")) {
            ga_tracking_user_id = true;
        }
        // Every piece of code that synchronizes on syncActivities shares this static lock. The
        // instance and the static layout fields are set up while holding it.
        synchronized (syncActivities) {
            LogUtils.i("MainActivity.onCreate called");
            instance = this;

            //////////////////////////////////////////////////////////////////////////////
            ////////////////////////  configuration  for build and brand
            //////////////////////////////////////////////////////////////////////////////
            IBuildInfo buildInfoLocal = null;
            try {
                buildInfoLocal = (IBuildInfo) Class.forName("inews.build.BuildInfo").newInstance();
                buildInfo = buildInfoLocal;
                build = buildInfoLocal.getBuild();
                try {
                    // When the "enc" property is TRUE the key goes through GalrirexSecurity first.
                    // Otherwise the raw property value is used. A failure only leaves
                    // custPublicKey unset.
                    if (Boolean.TRUE == buildInfoLocal.getProp("enc"))
                        custPublicKey = GalrirexSecurity.vratSpravnyPublicKey((String) buildInfoLocal.getProp(null), this);
                    else
                        custPublicKey = (String) buildInfoLocal.getProp(null);
                } catch (Exception e) {
                    LogUtils.e(e);
                }
                Locale locale = buildInfoLocal.getDefaultLocale();
                // The locale is applied before setContentView, so the layouts inflate with the
                // build's default locale.
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            } catch (final Exception e) {
                LogUtils.e(e);
            }
            //////////////////////////////////////////////////////////////////////////////

            eventHandler = new MainHandler(this);
            // Reset first because this static may still hold the value from an earlier activity.
            XLARGE_SCR = false;
            final int screenSize = getResources().getConfiguration().screenLayout;
            final boolean isTabletLarge = Tools.isScreen(screenSize, Configuration.SCREENLAYOUT_SIZE_LARGE) || Tools.isScreen(screenSize, Configuration.SCREENLAYOUT_SIZE_XLARGE);
            final boolean isTabletSmall = Tools.isScreen(screenSize, Configuration.SCREENLAYOUT_SIZE_SMALL);
            final boolean isTabletNormal = Tools.isScreen(screenSize, Configuration.SCREENLAYOUT_SIZE_NORMAL);

            LogUtils.i("tablet large: " + isTabletLarge + " small: " + isTabletSmall + " normal: " + isTabletNormal);

            displayMetrics = getResources().getDisplayMetrics();
            pixelDensity = displayMetrics.density;
            displayShorterSide = displayMetrics.widthPixels;
            displayLongerSide = displayMetrics.heightPixels;

            LogUtils.i("tablet pixelDensity: " + pixelDensity);
            LogUtils.i("tablet displayShorterSide: " + displayShorterSide);
            LogUtils.i("tablet displayLongerSide: " + displayLongerSide);


            boolean isTablet = true;

            // SMALL or NORMAL always gives the phone layout and LARGE or XLARGE the tablet layout.
            // Only an undefined size class falls through to the pixel-based guess.
            if (isTabletSmall || isTabletNormal) {
                isTablet = false;
            } else if (isTabletLarge) {
                isTablet = true;
            } else {
                LogUtils.e("ERR: screen size undefined: " + screenSize);
                // Only in this branch are the two sides put in order. In the other branches
                // displayShorterSide and displayLongerSide hold width and height as reported.
                if (displayShorterSide > displayLongerSide) { // swap
                    displayShorterSide = displayMetrics.heightPixels;
                    displayLongerSide = displayMetrics.widthPixels;
                }
                LogUtils.i("tablet swap displayShorterSide: " + displayShorterSide);
                LogUtils.i("tablet swap displayLongerSide: " + displayLongerSide);
                // try guess by display information

                isTablet = !(displayShorterSide / pixelDensity < 550);

                if (!isTablet) {
                    final float yInches = displayMetrics.heightPixels / displayMetrics.ydpi;
                    final float xInches = displayMetrics.widthPixels / displayMetrics.xdpi;

                    LogUtils.i("tablet yInches: " + yInches);
                    LogUtils.i("tablet xInches: " + xInches);
                    LogUtils.i("tablet displayLongerSide: " + displayLongerSide);

                    final float inches = Math.min(xInches, yInches);
                    if (inches > displayLongerSide) {
                        LogUtils.i("tablet Math.min(xInches, yInches) > displayLongerSide: true");
                    }
                }
            }

            if (isTablet) {
                PHONE_LAYOUT = false;
                XLARGE_SCR = Tools.isScreen(screenSize, Configuration.SCREENLAYOUT_SIZE_XLARGE);
            } else {
                PHONE_LAYOUT = true;
                XLARGE_SCR = false;
            }


            LogUtils.i("tablet PHONE_LAYOUT: " + isTablet);
            LogUtils.i("tablet PHONE_LAYOUT = " + PHONE_LAYOUT);
            LogUtils.i("tablet XLARGE_SCR = " + XLARGE_SCR);


            // Media icon widths in dp, one range per layout class: phone 34–38, xlarge tablet
            // 52–60, other tablets 46–50.
            if (PHONE_LAYOUT) {
                MIN_MEDIAICON_W_DP = 34;
                MAX_MEDIAICON_W_DP = 38;
            } else {
                if (XLARGE_SCR) {
                    MIN_MEDIAICON_W_DP = 52;
                    MAX_MEDIAICON_W_DP = 60;
                } else {
                    MIN_MEDIAICON_W_DP = 46;
                    MAX_MEDIAICON_W_DP = 50;
                }
            }


            // The phone layout is locked to portrait. Tablets keep whatever orientation the system
            // gives them.
            if (PHONE_LAYOUT) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // Must come before any findViewById call and before correctUI, which work on the
            // inflated views.
            setContentView(R.layout.activity_main);
            buildInfo.correctUI(this, PHONE_LAYOUT);
            instance = this;
            this.helper = new Helper(this);
            dataSource = new DataSource(this);
            workIndicator = findViewById(R.id.initProgressBar);
            DeviceUuidFactory app = new DeviceUuidFactory(this);
            deviceID = app.getDeviceUuid().toString();
            LogUtils.i("deviceID = " + deviceID);
            SharedPreferences preferences = getSharedPreferences("", MODE_PRIVATE);
            String correlationID = preferences.getString("appID", "");
            // The ID is made once and kept under "appID", so later starts reuse it. If SHA-256 is
            // unavailable it stays empty and is tried again on the next start.
            if (correlationID.length() == 0)
                try {
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    digest.update((deviceID + new Date().toString()).getBytes());
                    byte[] hash = digest.digest();
                    BigInteger bi = new BigInteger(1, hash);
                    // %064x zero-pads to 64 hex digits, the full 256 bits of SHA-256, so a hash
                    // starting with zero bytes still gives a 64-character ID.
                    correlationID = String.format("%064x", bi);
                    preferences.edit().putString("appID", correlationID).apply();

                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            bgTasksIndication.clear();

            DEMO_HACK = buildInfoLocal.demoHack();


            // ticker or other popup panel
            tickerPanel = findViewById(R.id.tickerUberPanel);
            tickerLabel = findViewById(R.id.tickerLabel);
            tickerLabel.setContentDescription("tickerPanel");
            tickerText = findViewById(R.id.tickerText);
            tickerBG1 = findViewById(R.id.tickerBG1);
            tickerBG2 = findViewById(R.id.tickerBG2);
            // weather

            weatherPanel = findViewById(R.id.weatherUberPanel);
            weatherContentPanel = findViewById(R.id.weatherContent);
            weatherLabel = findViewById(R.id.weatherLabel);
            weatherLabel.setContentDescription("weatherPanel");
            weatherBG1 = findViewById(R.id.weatherBG1);
            weatherBG2 = findViewById(R.id.weatherBG2);

            prepareWeatherUI();


            // page backgound
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            // A stored color of 0 counts as unset, so the layout's own background stays.
            if (prefs.contains("PageBG")) {
                int clrPageBG = prefs.getInt("PageBG", 0);
                if (clrPageBG != 0) {
                    findViewById(R.id.mainbg).setBackgroundColor(clrPageBG);
                    findViewById(R.id.mainswitcher).setBackgroundColor(clrPageBG);
                }
            }

            // background task started at app start
            new StartupThread(this).start();

            // CACHE_DIR ends with a separator so names can be appended to it. The noSlash form is
            // used to create the directory.
            CACHE_DIR = dataSource.DATA_DIR + "imgcache" + File.separator;
            CACHE_DIR_noSlash = dataSource.DATA_DIR + "imgcache";
        // The publication and image cache directories are created only when the SD card is
        // writable.
        if (Tools.isSDCardWritable()) {
                try {
                File outDir = new File(dataSource.DATADIR_PUBLICATIONS);
                if (!outDir.exists()) {
                    outDir.mkdirs();
                }
                outDir = new File(CACHE_DIR_noSlash);
                if (!outDir.exists()) {
                    outDir.mkdirs();
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }

            pdfManager = new PDFManager(this, dataSource.DATADIR_PUBLICATIONS);
            dataSource.pdfManager = pdfManager;


            // next step to set main switcher
            mainViewPanel = findViewById(R.id.viewpanel);
            mainViewFollowPanel1 = findViewById(R.id.followuppanel1);

            mainViewFollowPanel2 = findViewById(R.id.followuppanel2);

            mainSwitcher = findViewById(R.id.mainswitcher);

            final View bgPanel = findViewById(R.id.mainbg);
            topbarbgSwitcher = findViewById(R.id.topbar_bg_switcher);
            topbarbgSwitcher.setInAnimation(this, R.anim.fade_in);
            topbarbgSwitcher.setOutAnimation(this, R.anim.fade_out);
            // Which top bar background shows comes from a resource integer, so each build can pick
            // its own.
            topbarbgSwitcher.setDisplayedChild(this.getResources().getInteger(R.integer.topbar_bg_switcher_child_no));
            mainGestureDetector = new MyGestureDetector(new IGestureListener() {

                @Override
                void swypeDown() {
                    // Swipe down acts only while child 1 or 2 of the main switcher is shown. Swipe
                    // up acts for children 0 to 2.
                    if (mainSwitcher.getDisplayedChild() >= 1 && mainSwitcher.getDisplayedChild() <= 2) {
                        handleMainSwypeDOWN();
                    }
                }

                @Override
                void swypeLeft(int startY) {
                    // Horizontal swipes that start within the header height plus 20 px are
                    // ignored, so the header keeps its own touch handling.
                    if (startY <= getHeaderPanelHeight() + 20) return;
                    handleMainSwypeLEFT();
                }

                @Override
                void swypeRight(int startY) {
                    if (startY <= getHeaderPanelHeight() + 20) return;
                    handleMainSwypeRIGHT();
                }

                @Override
                void swypeUp() {
                    if (mainSwitcher.getDisplayedChild() >= 0 && mainSwitcher.getDisplayedChild() <= 2) {
                        handleMainSwypeUP();
                    }
                }
            });

            if (PHONE_LAYOUT) {
                try {
                    final SwipeRefreshLayout swipeRefresh = findViewById(R.id.swipeRefreshLayout);
                    swipeRefresh.setColorSchemeResources(R.color.swipeRefreshColor1, R.color.swipeRefreshColor2, R.color.swipeRefreshColor3, R.color.swipeRefreshColor4);
                    swipeRefresh.setOnRefreshListener(new OnCreateRefreshListener(this, swipeRefresh));
                } catch (Throwable e) {
                    LogUtils.e("Found no SwipeRefreshLayout");
                }
            }


            // All device strings are joined, upper-cased and searched for the marker. Matching
            // devices get no billing connection, and onDestroy then skips stopService.
            if (((AndroidUtils.getDevice() + "|||" + AndroidUtils.getHardware() + "|||" + AndroidUtils
                    .getManufacturer() + "|||" + AndroidUtils.getModel() + "|||" + AndroidUtils
                    .getBranding())).toUpperCase().contains("AMAZON")) {
                deviceIsKindle = true;
            } else {
                // Kindle ma problemy s knizniceu alebo nie ma play
                try {
                    mGoogleBillingServiceConnection = new GoogleBillingApi3Util(this);
                } catch (Exception e) {
                    LogUtils.e("Could not prepare Billing API", e);
                }
            }

            // verbose logging after 5 quick clicks on the background
            bgPanel.setOnClickListener(new View.OnClickListener() {
                long lastClick = 0;
                int cnt;

                @Override
                public void onClick(final View view) {
                    // cnt counts the clicks that follow the first one, each less than 2 s after
                    // the previous click. The sixth click in such a run turns verbose logging on,
                    // and every further quick click does it again. A longer gap resets the count.
                    if (System.currentTimeMillis() - lastClick < 2000) {
                        cnt++;
                    } else {
                        cnt = 0;
                    }
                    lastClick = System.currentTimeMillis();
                    if (cnt >= 5) {
                        LogUtils.setLogLevel(LogUtils.LogLevel.verbose);
                        try {
                            Toast.makeText(MainActivity.instance, R.string.msgLogLevelVerboseOn, Toast.LENGTH_SHORT).show();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                       }
                    }
                }
            });

        }
        LogUtils.i("Appstart onCreate() done");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final int CREATE_OWN_OPTION_MENU = getResources().getInteger(R.integer.create_own_option_menu);
        // When the build asks for its own menu, the expansion options are shown instead. Returning
        // false keeps the system menu from appearing.
        if (CREATE_OWN_OPTION_MENU > 0) {
            showExpansionOptions();
            return false;
        }
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        LogUtils.i("onDestroy called");
        // While an internal view is active nothing is torn down, and instance stays set.
        if (!internalViewActive) {
            activityStopped = true;
            galleryArticlePhoto = null;
            cleanUpViews();
            dataSource.finish();
            debugFinished = true;
            cancelAllBgTasks();

            cancelAllDownloadTasks();
            if (networkCallback != null)
                ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
            if (null != mGoogleBillingServiceConnection && !deviceIsKindle)
                mGoogleBillingServiceConnection.stopService();

            // instance is cleared last so the cleanup calls above can still reach it.
            instance = null;
        }
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back key press is handled and consumed. Repeats from a held
        // key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
      try{
            handleBackKeyPress();
        }catch (NullPointerException e) {
            e.printStackTrace();
        }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The menu item id is used as an index into barExpansionItems. An id with no matching
            // item lands in the catch and goes to the default handling.
            final BarInfo.BarItem barItem = barExpansionItems.get(item.getItemId());
            if (LogUtils.isVerbose()) LogUtils.v("clicked " + barItem.label);
            clicked_bottomBarItem(barItem);
            return true;
        } catch (Exception e) {
            LogUtils.e(e);
            return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onPause() {
        GlobalPurchaseUtil.cleanStoreItems();
        LogUtils.i("onPause called");
        activityPaused = true;
        // Records when the app left the foreground. onCreate starts this at creation time.
        lastAppStop = System.currentTimeMillis();
        super.onPause();
    }


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// With its own option menu enabled, the app shows its own expansion UI and returns false
		// so the system menu stays hidden.
		if (getResources().getInteger(R.integer.create_own_option_menu) > 0) {
			showExpansionOptions();
			return false;
		}

		if (barExpansionItems.isEmpty()) return false;
		try {
			menu.clear();
			for (BarInfo.BarItem item: barExpansionItems) {
				if (item.show) {
					// The id and order of each menu item are its list index, so hidden items leave
					// gaps. indexOf returns the first equal item, so duplicate items share an id.
					int idx = barExpansionItems.indexOf(item);
					MenuItem mi = menu.add(0, idx, idx, item.label);
					if (item.imageLoaded!=null) mi.setIcon(new BitmapDrawable(getResources(), item.imageLoaded));
				}
			}
			menuCreated = true;
		} catch (Exception e) {
			LogUtils.e(e);
		}
		// Returns true even after an exception, so the menu may be partly filled.
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 101 : {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					attachLogFile = true;
					// The choice is stored under "attach_logfiles" whether it is granted or
					// denied.
					getSharedPreferences("", Context.MODE_PRIVATE).edit().putBoolean("attach_logfiles", attachLogFile).apply();
				}
				else {
					attachLogFile = false;
					getSharedPreferences("", Context.MODE_PRIVATE).edit().putBoolean("attach_logfiles", attachLogFile).apply();
					try {
						// The checkbox may not be inflated yet, so the null pointer is ignored.
						cbx_attach_log.setChecked(false);
					} catch (NullPointerException ignored) {
					}
				}
			}
		}
	}

	@Override
	protected void onRestart() {
		LogUtils.i("onRestart called");
		activityStopped = false;
		super.onRestart();

		try {
			// epaper view active and displayed: do not reload data
			if (dataSource.getConfig()!=null && dataSource.getConfig().epaperViewActive && getActivePage() == 6) {
				return;
			}

			// Coming back from an internal view within 60 minutes of the last reload only clears
			// the flag. Otherwise everything is reloaded.
			if (internalViewActive && CommonUtils.getTimeDiffInMinutess(lastReload,System.currentTimeMillis()) <= 60) {
				internalViewActive = false;
			}
			else {
				reloadAll();
			}
		} catch (NullPointerException nse){
			nse.printStackTrace();
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// This restores the edition name saved under "selection" in onSaveInstanceState.
		ipaper4SelectedEdition = savedInstanceState.getString("selection");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (instance == null) instance = this;
		// A new billing helper is created whenever none exists or the previous one is no longer
		// connected.
		if(mGoogleBillingServiceConnection == null ||
				!mGoogleBillingServiceConnection.isConnected){  // if no connection to billing service
			mGoogleBillingServiceConnection = new GoogleBillingApi3Util(this);
		}

		LogUtils.i("onResume called");
		buildInfo.updateUI(mainSwitcher.getDisplayedChild());

		activityPaused = false;

		// phones should always run only in portrait mode
		if (PHONE_LAYOUT) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else {  // only for tablets
			// On tablets with auto-rotate off, the current orientation is locked. With auto-rotate
			// on, the system decides.
			if (Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 1) {
				if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				else
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

		if (!offlineMode && dataSource.isSiteParsed()) {
			// Page 0 has separate portrait and landscape variants. The blank page is shown first,
			// and the matching variant is shown after 1000 ms.
			if (getActivePage() == 0 && isLandscape() != isLandscapePageDisplayed() && displayedPage != null) {
				Page p = dataSource.getSite().getPage(displayedPage.name, isLandscape(), true);
				mainViewPanel.post(new OnResumeRunnable(this));
				mainViewPanel.postDelayed(new OnResumePageRunnable(this, p), 1000);
			}
		}


		long currentTime = System.currentTimeMillis();
		LogUtils.i("Time check: "+currentTime+" vs "+lastAppStop);

		// After more than 30 minutes (1800000 ms) since the last stop, everything is reloaded on a
		// worker thread.
		if (currentTime - lastAppStop > 1800000L) {
			// reload all
			new Thread(new ReloadAllRunnable(this)).start();
		}

		// here the updates to google play can be checked
		else if (currentTime - lastAppStop > 60000L) {
			if (dataSource.config.globalPurchase_enabled) {
					runOnUiThread(new ReloadSubscriptionsOnResumeRunnable(this));
			}

			// The update check runs only if no check is already in progress.
			if (!isCheckingUpdate) new Thread(new CheckForUpdateOnResumeRunnable(this)).start();
		}
	}

	void reloadSubscriptionsOnResume() {
		LogUtils.i("MainActivity cleanStoreItems() reloadSubscriptions() ");
		GlobalPurchaseUtil.cleanStoreItems();
		GlobalPurchaseUtil.reloadSubscriptions();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// store selected edition in the bundle and in the prefs
		super.onSaveInstanceState(bundle);
		bundle.putString("selection", ipaper4SelectedEdition);

		// The selection is also kept in the prefs, so it survives outside the saved instance
		// state.
		SharedPreferences pref = getSharedPreferences("", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("selection", ipaper4SelectedEdition).apply();
	}

	@Override
	protected void onStart() {
		LogUtils.i("onStart called");
		activityStopped = false;
		super.onStart();
	}

	@Override
	protected void onStop() {
		LogUtils.i("onStop called");
		activityStopped = true;
		super.onStop();
	}

	@Override
	public void pdfBoxClicked(Box box, Item item) {
		// When newsstand content is present, it takes the click instead of the PDF archive.
		boolean newstandActivated = NewsstandUtils.getNewsStandContent(this, dataSource);
		if (newstandActivated) return;

		try {
			PDFTitle.PublicationDate.PDFEdition edition = dataSource.getPDFNewestEdition();
			PDFTitle.PublicationDate publicationDate = edition.getOwner();
			ensureUI(6);
			updateUI(6, publicationDate);
			slideForwardToPage(6);
		} catch (Exception e) {
			Log.e("MainActivity", "exception pdfBoxClicked", e);
		}
	}

	protected void presentNoContentNoConn() {
		// The switch runs on the UI thread. The start-up thread may call this before the switcher
		// is attached to its window, when a post to the view itself could be lost.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					switchToPage(7, false, R.anim.fade_in_long, R.anim.fade_out_long);
					if (!dataSource.config.article_list_smartphone_as_tableview || dataSource.config.toc_enable)
						findViewById(R.id.tocEarButton).setVisibility(View.INVISIBLE);
				} catch (Exception xexc) {
				}
			}
		});
	}

	/**
	 * Opens the article search
	 */
	public void pressed_searchArticles() {
		Intent intent = new Intent();
		intent.setClass(this, ArticleSearchActivity.class);
		this.startActivity(intent);
	}

	public void pressed_showArchive() {
		try {
			hideTickers(BOTH);
			// With no date chosen yet, the archive opens on the newest edition's date.
			if (publicationDateToDisplay == null) {
				PDFTitle.PublicationDate.PDFEdition edition = dataSource.getPDFNewestEdition();
				publicationDateToDisplay = edition.getOwner();
			}
	
			ensureUI(6);
			updateUI(6,publicationDateToDisplay);
			slideForwardToPage(6);	
		}
		catch (Exception e) {
			Log.e("MainActivity", "pressed_showArchive() Fehler: "+e.getMessage());
		}
	}

	/**
	 * Opens the bookmarks
	 */
	public void pressed_showFavorites() {
		Intent intent = new Intent();
		intent.setClass(this, BookmarksActivity.class);
		this.startActivity(intent);
	}

	public void pressed_showInfoHTML() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = getLayoutInflater();
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.html_info, null, false);
		dialog.setContentView(layout);

		// create a button for each info
		for (AppConfig.InfoItem infoItem : dataSource.getConfig().infos.values()) {
			Button button = (Button) inflater.inflate(R.layout.html_info_button, layout, false);
			button.setText(infoItem.label);
			layout.addView(button);
			// click
			button.setOnClickListener(pressedInfoHtmlItemClick(dialog, infoItem));
		}

		// add cancel button
		Button button = (Button) inflater.inflate(R.layout.html_info_button, layout, false);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A 20 dp gap at the given density. A density of 2 gives 40 px.
		param.topMargin = (int) (pixelDensity * 20F);
		button.setLayoutParams(param);
		button.setText(getString(R.string.cancel));
		layout.addView(button);

		// click
		button.setOnClickListener(pressedInfoHtmlDismiss(dialog));

		dialog.setCancelable(true);
		dialog.show();

	}

	/**
	 * handle click in pdf content
	 * @param page page index in pdf document
	 * @param pageView the PDFView
	 * @param motionEvent click event
	 * @return true when processed
	 */
	public boolean processClickInPDF(int page, MuPDFPageView pageView, MotionEvent motionEvent) {
		// returned when the click opens nothing
		boolean pdfShouldShowFacingPages = getResources().getInteger(R.integer.pdf_view_show_pages_on_empty_click)==1;

		if (offlineMode || !dataSource.isSiteParsed()) return pdfShouldShowFacingPages;

		// open article or ad, if clicked in a box
		if (editionInReader == null) return pdfShouldShowFacingPages;
		try {
			PDFTitle.PublicationDate.PDFEdition.PDFPage pageCurrent = editionInReader.pages.get(page);
			if (pageCurrent.boxes != null) {
				LogUtils.i("processClickInPDF editionInReader "+pageCurrent.isBoxesFetched() + " " + pageCurrent.boxes.size() + " " + pageCurrent.hasActiveBoxes()+" "+pageCurrent.pageW);
			} else LogUtils.i("processClickInPDF editionInReader "+pageCurrent.isBoxesFetched() + " null");

			// Boxes are loaded from the database lazily, on the first click on the page.
			if (!pageCurrent.isBoxesFetched()) {
				dataSource.loadPageBoxes(pageCurrent);
				LogUtils.i("processClickInPDF load boxes from DB for "+page+" fetched = " +pageCurrent.isBoxesFetched());
			}

			if (!pageCurrent.hasActiveBoxes()) return pdfShouldShowFacingPages;
			// find with current page location in the displayed pageView
			int x = (int)(-pageView.getLeft()+motionEvent.getX());
			int y = (int)(-pageView.getTop()+motionEvent.getY());
			float fractionX = (float)x / pageView.getWidth();
			float fractionY = (float)y / pageView.getHeight();
			// The tap is mapped into page units by its fraction of the view. With the view 1000 px
			// wide, a tap 250 px from its left edge gives 0.25, and on a page 600000 units wide
			// that gives pageX 150000.
			int pageX = (int) (pageCurrent.pageW*fractionX);
			int pageY = (int) (pageCurrent.pageH*fractionY);

			LogUtils.i(x+","+y+"  "+pageView.getWidth()+","+pageView.getHeight()+" || "+fractionX+" x "+fractionY+", boxcount = "+pageCurrent.getBoxes().size());

			JSONArray na = new JSONArray();
			JSONArray na2 = new JSONArray();

			// accuracy, when if multiple boxes contain the point
			int nearestLength = 0;
			PDFTitle.PublicationDate.PDFEdition.PDFPage.PageBox nearestBox = null;
			for (PDFTitle.PublicationDate.PDFEdition.PDFPage.PageBox pageBox: pageCurrent.getBoxes()) {
				if (pageBox.contains(pageX, pageY)) {
					// The distance counts from the box's top-left corner as the square root of
					// |dx| + |dy|. A length of 0 also means no candidate yet, and on equal lengths
					// the later box wins.
					int currentNearestLength = (int)Math.sqrt(Math.abs(pageX - pageBox.x) + Math.abs(pageY - pageBox.y));
					if (currentNearestLength<=nearestLength || nearestLength==0) {
						nearestLength = currentNearestLength;
						nearestBox = pageBox;
					}
				}
			}

			AsyncTask<Void, Void, Bitmap> openAD = null;
			PDFTitle.PublicationDate.PDFEdition.PDFPage.PageBox selectedBox = nearestBox;	// make selected box final

			Intent i = null; // intent to start article activity
			for (PDFTitle.PublicationDate.PDFEdition.PDFPage.PageBox box: pageCurrent.getBoxes()) {
				Log.i("MainActivity", "processClickInPDF Box: uuid="+box.uuid+" type="+box.type+" x="+box.x+" y="+box.y + " width="+box.w+" height="+box.h);

				if (Constants.boxTypesForAd.contains(box.type)) {
					// While an earlier ad is still rendering, the click is dropped and the
					// empty-click result is returned.
					if (ad_is_rendering) return pdfShouldShowFacingPages;
					LogUtils.i("ad box was clicked");
					openAD = new AsyncTask<Void, Void, Bitmap>() {

						@Override
						protected Bitmap doInBackground(Void... voids) {
							// A box with url2Ad opens its media on the UI thread (it may ask in a
							// dialog) instead of a rendered preview. onPostExecute checks the same
							// condition and does nothing.
							if (selectedBox!=null && selectedBox.url2Ad!=null) {// open ad in external web browser
								runOnUiThread(() -> MainActivity.handleOpenMedia(MainActivity.this, selectedBox));
								return null;
							}

							Bitmap adBitmap = null;
							boolean adToLarge = false;
							try {
								ad_is_rendering = true;

								int scaleFactor = 1;
								// only ads smaller than a quarter of the page are rendered
								if (pageCurrent.pageW/10000 * pageCurrent.pageH/10000 / 4 > selectedBox.w/10000 * selectedBox.h/10000) {
									scaleFactor = 100;
									// Pages 1000000 units or wider are scaled down by 1000,
									// narrower ones by 100. A 600000-wide page gives a 6000 px
									// preview.
									if ((pageCurrent.pageW/1000000)>0) scaleFactor=1000;

									adBitmap = pageView.getPageBoxPreview(pageCurrent.pageW / scaleFactor, pageCurrent.pageH / scaleFactor,
											selectedBox.x / scaleFactor, selectedBox.y / scaleFactor, selectedBox.w / scaleFactor, selectedBox.h / scaleFactor);

									try {
										if (ad_is_rendering && adBitmap != null) {
											// crop it
											adBitmap = Bitmap.createBitmap(adBitmap, (selectedBox.x/scaleFactor), (selectedBox.y/scaleFactor),
													(selectedBox.w/scaleFactor),
													(selectedBox.h/scaleFactor));
											// double the scale
											adBitmap = Bitmap.createScaledBitmap(adBitmap,
													adBitmap.getWidth()*2,
													adBitmap.getHeight()*2,
													false);
										}
									} catch (Exception ex) {
									}
								}
								else adToLarge = true;
							} catch (Exception ex){
								adToLarge = true; // cannot render
							} finally {
								ad_is_rendering = false;
							}
							if (adToLarge) {
								adBitmap = null;
							}
							return adBitmap;
						}

						@Override
						protected void onPostExecute(Bitmap bitmap) {
							if (selectedBox!=null && selectedBox.url2Ad!=null) return;

							// A null bitmap covers both boxes that are too large and boxes whose
							// rendering failed.
							if (bitmap==null) {
								Toast.makeText(instance, R.string.msg_pdf_ad_is_too_large, Toast.LENGTH_SHORT).show();
								return;
							}

							// The dialog is built on the reader activity, so nothing is shown when
							// it is absent.
							if(MuPDFActivity.instance!=null){
								AlertDialog.Builder builder = new AlertDialog.Builder(MuPDFActivity.instance);
								final LinearLayout adView = (LinearLayout) getLayoutInflater().inflate(R.layout.pdf_ad_view, null);
								builder.setView(adView);

								ImageView imageView = adView.findViewById(R.id.ivPdfAd);
								if (bitmap != null) {
									imageView.setImageBitmap(bitmap);
								}

								AlertDialog dlg = builder.create();
								dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dlg.show();

								imageView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dlg.dismiss();
									}
								});
							}
						}
					};
				}

				// Only article boxes ("AR") with a uuid that is not an ad id open articles. Ad
				// boxes above only prepare openAD.
				if (!"AR".equals(box.type)) continue;
				if (box.uuid==null || box.uuid.length()<=0 || box.uuid.contains("g-ad-")) continue;

				String articleURL = dataSource.getBaseURL()+DataSource.DATA_SRC_CHANNELOBJECTS_PDF+box.uuid;
				try {
					if (getAppConf().ecmsChannelContent.length()>0) {
						articleURL = dataSource.getBaseURL()+getAppConf().ecmsChannelContent+box.uuid;
						Log.i("MainActivity", "processClickInPDF articleURL: "+articleURL+" type: "+box.type);}
				} catch (Exception exc){}

				// na and na2 collect the unique uuids and URLs of all article boxes on the page.
				// They go into the intent as "na" and "na2".
				boolean boxExists=false;
				for (int b=0; b<na.length(); b++){
					// skip duplicates
					if (na.getString(b).equals(box.uuid)) boxExists=true;
				}
				if (!boxExists) {
					na.put(box.uuid);
					na2.put(articleURL);
				}
				// The intent always targets nearestBox. It is rebuilt on each article box, but
				// every build is the same.
				if (nearestBox==null) continue;

				articleURL = dataSource.getBaseURL()+DataSource.DATA_SRC_CHANNELOBJECTS_PDF+nearestBox.uuid;
				try {
					if (getAppConf().ecmsChannelContent.length()>0) {
						articleURL = dataSource.getBaseURL()+getAppConf().ecmsChannelContent+nearestBox.uuid;
						Log.i("MainActivity", "processClickInPDF articleURL: "+articleURL);}
				} catch (Exception exc){}

				LogUtils.d ("click in box "+nearestBox.uuid+" "+nearestBox.type+" "+nearestBox.uuid);
				String articleId = nearestBox.uuid;
				i = new Intent();	// becomes the ArticleViewActivity launching intent
				i.putExtra("u", articleURL);
				i.putExtra("ai", articleId);
				i.putExtra("sc", true);
				i.putExtra("f", true);
				i.setClass(this, ArticleViewActivity.class);

				// add all boxes with medias to the intent extras
				if (getResources().getInteger(R.integer.handle_allmedianodes_equals) == 0) {
					if (nearestBox.hasMedias()) {
						i.putExtra("em", nearestBox.getMediaJSON());
					}
					for (PDFTitle.PublicationDate.PDFEdition.PDFPage.PageBox b : pageCurrent.getBoxes()) {
						if (b.hasMedias()) {
							i.putExtra("em_" + b.uuid, b.getMediaJSON());
						}
					}
				}

			} // eo for

			if (nearestBox!=null) {
				boolean isAdOpenEnable = false;
				if (Constants.boxTypesForAd.contains(nearestBox.type))
					isAdOpenEnable = true;
				else {
					// A non-ad box opens as an ad only when it has media and its uuid is empty or
					// an ad id.
					isAdOpenEnable = nearestBox.hasMedias() && (nearestBox.uuid.contains("g-ad-") || nearestBox.uuid.length() == 0);
				}

				// openAD exists only if some box on the page has an ad type.
				if (openAD != null  && isAdOpenEnable) {
					openAD.execute();
					return pdfShouldShowFacingPages;
				}

				if (i != null && nearestBox.uuid.length()!=0 && !nearestBox.uuid.contains("g-ad-")) {
					try {
						// When generateSingleClicks rejects the click, it is still reported as
						// handled, so the facing-pages view does not open.
						if (!generateSingleClicks("pdfPageArticle", 1500)) return true;
						i.putExtra("na", na.toString());
						i.putExtra("na2", na2.toString());
					} catch (Exception e) {
						LogUtils.e(e);
					}
					startActivity(i);
					return true;
				}

			}

		} catch (Exception ex) {
			LogUtils.e(ex);
		}

		return pdfShouldShowFacingPages;
	}

	public void refreshNewestEdition() {
		try {
			LogUtils.i("refreshNewestEdition() ");

			if (dataSource == null) dataSource = new DataSource(this);

			// The first edition is the default. An edition whose name matches
			// ipaper4SelectedEdition replaces it.
			PDFTitle.PublicationDate.PDFEdition newest = publicationDateToDisplay.editions.get(0);
			
			try {
				LogUtils.i("refreshNewestEdition() bevore newest: "+newest.getPublicationDate());
			} catch (Exception sthex){}
			
			for (PDFTitle.PublicationDate.PDFEdition currentEdition: publicationDateToDisplay.editions)
				if (currentEdition.name.equals(ipaper4SelectedEdition)) {
					newest = currentEdition;
					break;
				}

			try {
				LogUtils.i("refreshNewestEdition() newest: "+newest.getPublicationDate());
			} catch (Exception sthex){}
			
			View panel = findViewById(R.id.left);
			ConstraintLayout includeLayout = panel.findViewById(R.id.include);
			ImageView image = includeLayout.findViewById(R.id.image);
			ImageLoadingTask task = new ImageLoadingTask(image, false, 6);
			task.ipaperImage = true;	// extra setup for ipaper
			task.ipaperSize = 1;
			task.ipaperEdition = newest;
			task.executeNowOrLater(dataSource.getBaseURL()+newest.getPreviewMedium());
			pdfManager.updateEditionUIState_forDatessPage(panel, getDownloadingEditionOrSelf(newest));
			// The close mark is updated on the UI thread because this method may run elsewhere.
			runOnUiThread(new UpdateEditionCloseMarkRunnable(this, panel, newest));
		} catch (NullPointerException px) {
			px.printStackTrace();
		}
	}

	/**
	 * Updates UI
	 */
	public void refreshUI() {
		updateUI(getActivePage());
		System.out.println("Update UI " + getActivePage());
	}

	/** set registered =true
	 */
	public void registerForTrialPeriod(){
		MeteredPaywallUtil.setRegistered(this, true);
	}


	/**
	 * Registers automatically for the Newsstand content
	 **/
	public void registerNewsstandAutomatically() {
		if (getResources().getInteger(R.integer.register_newsstand_automatically) == 1) {
			try {
				// show progress while registering
				findViewById(R.id.initProgressBar).setVisibility(View.VISIBLE);
			} catch (NullPointerException nex){
				nex.printStackTrace();
			}
			// Registration runs off the UI thread, while the progress bar stays visible.
			new Thread(new RegisterNewsstandAutomaticallyRunnable(this)).start();
		}
	}

	/**
	 *	Reloads all content
	 */
	public void reloadAll() {
		reloadAll(null);
	}

    
    protected void reloadAll(final NotifyTaskFinished notifyTaskFinished) {
        NetworkInfo ni = AndroidUtils.getNetworkInfo(this);
        // A null NetworkInfo means there is no active network. This path returns before any work
        // starts, so notifyTaskFinished is never called and callers must not wait on it.
        if (ni == null || !ni.isConnected()) {
            // no network connection !
            Toast toast = Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        
        showWorkIndicator();
        lastReload = System.currentTimeMillis();
        
        // The index is captured before the reload starts, so it reflects the page shown when the
        // reload was requested. -1 means no page was shown.
        final int selectedPageIndex = displayedPage == null ? -1 : getPageIndex(displayedPage);
        final Runnable updateUi = new ReloadAllTaskRunnable(this, selectedPageIndex, notifyTaskFinished);
        
        runWorkerThread(new BgRunnable("initApp") {
            @Override
            public void doWork() {
                try {
                    initApp(true);
                    // the shown pages' content is asked for again, not taken from the cache
                    dataSource.forceDataUpdates(selectedPageIndex + 1);
                    if (getAppConf().ticker != null)
                        dataSource.tickerGuiInitalized = false;
                    // The weather state is only reset when a reload URL was kept; otherwise the current
                    // weather GUI state stays as it is.
                    if (getAppConf().weather != null && dataSource.weatherUrlForLaterReload != null)
                        dataSource.weatherGuiInitalized = false;
                    // updateUi is only posted to the UI thread, so it can run before, during or
                    // after the ticker and weather load below.
                    runOnUI(updateUi);

                    // prevent weather from beeing loaded twice
                    if (!weatherInAmination && !weatherShown && !tickerInAmination && !tickerShown) {
                        dataSource.loadTickerAndWeather(false);
                        tickerData = dataSource.getTickerData();
                        // tickerData and weatherIsReloaded are set before MSG_SHOW_TICWEA is sent, so whatever
                        // handles that message already sees the new values.
                        weatherIsReloaded = true;
                        sendMsg(MSG_SHOW_TICWEA);
                    }

                } catch (Exception e) {
                    LogUtils.e("reloadAll failed", e);
                }
            }
        }, 0);

    }
    
    public void removeArticleFromFavorites(final QueryData queryData)
    {
        dataSource.removeFromSaved(queryData.getArticleID());
        
        if (favoritesAdapter != null)
        {
            List<SavedArticleInfo> dataObjs = favoritesAdapter.objs;
            SavedArticleInfo currentObject = null;
            for (SavedArticleInfo foundSavedArc : dataObjs)
            {
                // The adapter entry is matched by nodeXmlId, while the database row is removed by
                // getArticleID(). Only the first matching entry is removed.
                if (queryData.nodeXmlId.equals(foundSavedArc.articleID)) {
                    currentObject = foundSavedArc;
                    break;
                }
            }
            
            if (currentObject != null)
            { 
                dataObjs.remove(currentObject);
                favoritesAdapter.notifyDataSetChanged();
            } 
        }      
    }
    
    public void removeCachedNetUrl(String netUrl)
    {
        // A null or empty URL does nothing.
        if (netUrl == null)
            return;
        if (netUrl.length() <= 0)
            return;
        // The literal "" is interned, so every block in the process that locks on "" shares this
        // one lock, including removeEdition.
        synchronized ("") {
            try {
                final SQLiteDatabase sqLiteDb = (new DatabaseHelper(this)).getWritableDatabase();
                
                sqLiteDb.execSQL("DELETE from NetCache WHERE url=?", new String[] { netUrl });
            } catch (final Exception e) {
                LogUtils.e("MainActivity removeCachedNetUrl Fehler: " + e.getMessage());
            }
        }
    }
    
    public void removeEdition(final String editionStr, final String pubdateStr) 
    {
        synchronized ("") {
            try {
                final SQLiteDatabase sqLiteDb = (new DatabaseHelper(this)).getWritableDatabase();
                
                sqLiteDb.execSQL("DELETE from PDFINF WHERE editionStr=? and pubdateStr=?", new String[] { editionStr, pubdateStr });
            } catch (Exception e) {
                LogUtils.e("removeEdition", e);
            }
        }
    }
    
    public void restoreTransactions() {
        // Outside deviceIsKindle, mGoogleBillingServiceConnection must already be set, since it
        // starts as null.
        if (deviceIsKindle)
            return;
        mGoogleBillingServiceConnection.restoreAllPurchases();
    }
    
    public void runTask(final Runnable r, final boolean daemonThread) {
        final Thread thread = new Thread(r);
        // A daemon thread does not keep the process alive once only daemon threads remain.
        thread.setDaemon(daemonThread);
        thread.start();
    }
    
    public void runWorkerThread(BgRunnable r, final int contextId) {
        runWorkerThread(r, contextId, null);
    }
    
    public void runWorkerThread(BgRunnable r, final int contextId, Object userFlag) {
        WorkerThread thr = new BgRunnableWorkerThread(this, contextId, r);
        
        thr.setDaemon(r.isDaemon());
        thr.start();
        
        // userFlag is assigned after start(), so doWork() may run before the flag is set.
        thr.userFlag = userFlag;
        if (r.workIndicator())
            showWorkIndicator();
        
        LogUtils.i("Started: " + r.getTaskName());
    }
    
    void setActivePage(int num) {
        mainSwitcher.setDisplayedChild(num);
    }

    protected void setContentPage(final int num, final boolean doSlide) {
        // Page switches lock on the activity, so two calls cannot interleave their view changes
        // here.
        synchronized (MainActivity.this)
        {
            // When no page has been shown yet, num and doSlide are ignored.
            if (displayedPage == null)
            {
                // No page shown yet: initialise the app in a background thread
                Runnable runnable = new InitAppRunnable();
                Thread thr = new Thread(runnable);
                thr.start();
            } else {
                // num indexes the sibling pages of the page currently shown and must be within 0
                // and pages.size() - 1. This lookup is outside the try block, so a bad index is
                // not caught here.
                final Page page=displayedPage.mParent.pages.get(num);
                mainViewPanel.removeAllViews();
                mainSwitcher.setDisplayedChild(0);
                // A paid page for a non-subscriber only triggers askPaidContent(). displayedPage
                // stays unchanged, but the panel has already been cleared and child 0 is shown.
                if (page.mPaidContent==Page.PaidConentType._true&&!isSubscriber()) {
                    askPaidContent();
                } else {
                    try {
                        screenHistory.clear();
                        highlightNavbar(page);
                        // displayedPage is assigned on a separate thread, once the panel matches the
                        // orientation, so right after setContentPage returns it may still hold the
                        // previous page.
                        final Thread thread = new Thread(new WaitForOrientationRunnable(this, page, doSlide));
                        thread.start();
                    } catch (final Exception e) {
                        LogUtils.e(e);
                    }
                }
            }
        }
    }

    public void sharePressed(final QueryData currentArticle, final Activity where) {
        final Dialog dialog = new Dialog(where, R.style.Dialog);
        
        dialog.setContentView(R.layout.share_dialog);
        
        // Share actions run against the calling activity, not necessarily this one.
        shareManager.activity = where;
        final AppConfig appConfig = getAppConf();
        
        final Button fbBtn = (Button) dialog.findViewById(R.id.button_share_facebook);
        if (appConfig.getShareEnabled(AppConfig.ShareType.facebook)) {
            // The facebook button needs the share type enabled and a non-empty URL; the other
            // buttons only need the share type enabled.
            if (CommonUtils.notEmpty(appConfig.getShareInfo(AppConfig.ShareType.facebook).url)) {
                fbBtn.setText(appConfig.getShareInfo(AppConfig.ShareType.facebook).label);
                fbBtn.setOnClickListener(new ShareFacebookClickListener(this, dialog, currentArticle, appConfig, where));
            } else {
                fbBtn.setVisibility(View.GONE);
            }
        } else {
            fbBtn.setVisibility(View.GONE);
        }

        // Twitter Button
        final Button twitterBtn = (Button) dialog.findViewById(R.id.button_share_twitter);
        if (appConfig.getShareEnabled(AppConfig.ShareType.twitter)) {
            twitterBtn.setText(appConfig.getShareInfo(AppConfig.ShareType.twitter).label);
            twitterBtn.setOnClickListener(new ShareTwitterClickListener(this, dialog, currentArticle, appConfig, where));
        } else {
            twitterBtn.setVisibility(View.GONE);
        }

        // Email button
        final Button emailBtn = (Button) dialog.findViewById(R.id.button_share_email);
        if (appConfig.getShareEnabled(AppConfig.ShareType.email)) {
            emailBtn.setText(appConfig.getShareInfo(AppConfig.ShareType.email).label);
            emailBtn.setOnClickListener(new ShareEmailClickListener(this, dialog, currentArticle, appConfig, where));
        } else {
            emailBtn.setVisibility(View.GONE);
        }

        // Clipboard Button
        final Button clipboardBtn = (Button) dialog.findViewById(R.id.button_share_clipboard);
        if (appConfig.getShareEnabled(AppConfig.ShareType.copyToPasteboard)) {
            clipboardBtn.setOnClickListener(new ShareClipboardClickListener(this, dialog, currentArticle, appConfig, where));
        } else {
            clipboardBtn.setVisibility(View.GONE);
        }

        // ClipboardURL Button
        final Button clipboardUrlBtn = (Button) dialog.findViewById(R.id.button_share_clipboard_url);
        if (appConfig.getShareEnabled(AppConfig.ShareType.copyUrlToPasteboard)) {
            clipboardUrlBtn.setOnClickListener(new ShareClipboardUrlClickListener(this, dialog, currentArticle, appConfig, where));
        } else {
            clipboardUrlBtn.setVisibility(View.GONE);
        }

        // Whats App Button
        final Button whatsappBtn = (Button) dialog.findViewById(R.id.button_share_whatsapp);
        // WhatsApp is offered only when it is enabled and found installed on the device.
        if (appConfig.getShareEnabled(AppConfig.ShareType.whatsapp) && ShareManager.isWhatsAppIntsalled(instance)) {
            whatsappBtn.setOnClickListener(new ShareWhatsAppClickListener(this, dialog, currentArticle, appConfig, where));
        } else {
            whatsappBtn.setVisibility(View.GONE);
        }

        // Google+ Button
        final Button gplusBtn = (Button) dialog.findViewById(R.id.button_share_googleplus);
        if (appConfig.getShareEnabled(AppConfig.ShareType.googleplus)) {
            gplusBtn.setOnClickListener(new ShareGooglePlusClickListener(this, dialog, currentArticle, appConfig, where));
        } else {
            gplusBtn.setVisibility(View.GONE);
        }

        // Threema Button
        final Button threemaBtn = (Button) dialog.findViewById(R.id.button_share_threema);
        if (appConfig.getShareEnabled(AppConfig.ShareType.threema)) {
            threemaBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    shareManager.shareWhatsApp(currentArticle, appConfig.getShareInfo(AppConfig.ShareType.threema));
                    GoogleAnalyticsUtils.sendShareClickHit(where,"threema",currentArticle.getArticleID());
                }
            });
        } else {
            threemaBtn.setVisibility(View.GONE);
        }

        final Button printBtn = (Button) dialog.findViewById(R.id.button_share_print);
        if (appConfig.getShareEnabled(AppConfig.ShareType.print)) {
            printBtn.setOnClickListener(new SharePrintClickListener(this, dialog, currentArticle, where));
        } else {
            printBtn.setVisibility(View.GONE);
        }
        
        // Others Button
        final Button othersBtn = (Button) dialog.findViewById(R.id.button_share_others);
        // This button is always hidden.
        othersBtn.setVisibility(View.GONE);

        final Button cancelBtn = (Button) dialog.findViewById(R.id.button_cancel);
        // The cancel button is optional in the layout.
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(sharePressedDismiss(dialog));
        }

        
        dialog.show();
    }

    void showCalendarActivity() {
        try {
            final Intent newIntent = new Intent();
            newIntent.setClass(instance, CalendarActivity.class);
            // Request code 2 identifies the calendar result in onActivityResult.
            startActivityForResult(newIntent, 2);
        } catch (final NullPointerException e) {
            Toast.makeText(instance, R.string.error, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Shows the login dialog.
     * 
     * This dialog asks for user data and executes the login with it.
     *
     */
    protected void showGlobalPurchaseLogin(Context parentContext, final boolean downloadEditionAfterCorrectEntry)
    {        
        AlertDialog.Builder builder = new AlertDialog.Builder(parentContext);
        LayoutInflater inflater = getLayoutInflater();

        // The Holder gives the lambdas a final reference. It is filled before show(), so get()
        // inside the listeners is never null.
        final Holder<AlertDialog> dialog  = new Holder<AlertDialog>();
        AppConfig appconfig = dataSource.getConfig();
        GlobalPurchaseUtil.GlobalPurchaseUserData gpUserData = GlobalPurchaseUtil.getSubscriberData();
        
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.user_login, null);
        // OK and Cancel are offered when no complete stored credentials exist or the user is not a
        // subscriber; otherwise only Logout and Cancel are offered.
        if (gpUserData.userName.length() <= 0 || gpUserData.password.length() <= 0 || !isSubscriber())
        {
            // the login itself is handled by the positive button listener set in the show listener
            builder.setView(layout).setPositiveButton(R.string.ok, showGlobalPurchaseNoop())
                    .setNegativeButton(R.string.cancel, showGlobalPurchaseCancel2());
        }
        else
        {
            builder.setView(layout).setPositiveButton(R.string.logout, new ShowGlobalPurchaseLoginClickListener(this, gpUserData))
                    .setNegativeButton(R.string.cancel, showGlobalPurchaseCancel1());
        }
        
        // Try to add the normal title
        String titleText = getResources().getString(R.string.lbl_User);
        // The user and password labels are only made visible when the lbl_User string is not
        // empty.
        if (!CommonUtils.isEmpty(titleText))
        {
            TextView txtTitle = (TextView) layout.findViewById(R.id.lblUser);
            txtTitle.setText(titleText);
            txtTitle.setVisibility(View.VISIBLE);
            titleText = getResources().getString(R.string.lbl_Password);
            txtTitle = (TextView) layout.findViewById(R.id.lblPassword);
            txtTitle.setText(titleText);
            txtTitle.setVisibility(View.VISIBLE);
        }

        if (CommonUtils.notEmpty(appconfig.globalPurchase_ForgotPwdUrl))
        {
            TextView txtView = (TextView) layout.findViewById(R.id.lblRequestPassword);
            txtView.setVisibility(View.VISIBLE);
            SpannableString content = new SpannableString(appconfig.globalPurchase_ForgotPwdText);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            txtView.setText(content);
            txtView.setOnClickListener(showGlobalPurchaseForgotPassword(appconfig));
        }
        
        final AlertDialog alertDialog = builder.create();
        // A listener set on the shown OK button replaces the builder's one, so the dialog no
        // longer closes on its own; a logged in subscriber only gets the logout button.
        alertDialog.setOnShowListener(new ShowGlobalPurchaseLoginShowListener(this, dialog, gpUserData, downloadEditionAfterCorrectEntry, appconfig, alertDialog));
        dialog.set(alertDialog);
        dialog.get().setOnDismissListener(null);
        dialog.get().setCancelable(false);
        dialog.get().show();

        // The check runs against the stored user name, and only when a wrong-name message is
        // configured. The button labelled OK clears the name field for another try. The button
        // labelled cancel still logs in with the stored data.
        if (appconfig.accountWrongNameMessage.length() > 0) {
            if (!gpUserData.userName.matches(appconfig.accountCheckPattern)) {
                AlertDialog.Builder wrongNameDialog = new AlertDialog.Builder(this);
                wrongNameDialog.setMessage(appconfig.accountWrongNameMessage);
                wrongNameDialog.setNegativeButton(getString(R.string.ok), showGlobalPurchaseClearUsername(dialog));
                wrongNameDialog.setPositiveButton(getString(R.string.cancel), new ShowGlobalPurchaseLoginConfirmListener(this, gpUserData, alertDialog));
                wrongNameDialog.show();
            }
        }

        ((TextView) dialog.get().findViewById(R.id.username)).setText(gpUserData.userName);
        ((TextView) dialog.get().findViewById(R.id.subscriberno)).setText(gpUserData.subscriberNo);
        ((TextView) dialog.get().findViewById(R.id.password)).setText(gpUserData.password);
    }
    
    public void showIPaperPage() {
        final PDFTitle.PublicationDate todayTitle = dataSource.getPDFNewestEdition().getOwner();
        // The same index 6 is used for ensureUI, updateUI and the slide, so they all address the
        // same screen.
        ensureUI(6);
        updateUI(6,todayTitle);
        slideForwardToPage(6);
    }
    
    /**
     * @param page The page that should be loaded in the top bar background view switcher.
     */
    public void showNavbar(int page) {
        topbarbgSwitcher.setVisibility(View.VISIBLE);
        // The child is only switched when it differs, so showing the current one again does
        // nothing.
        if (topbarbgSwitcher.getDisplayedChild() != page)
            topbarbgSwitcher.setDisplayedChild(page);
    }
    
    /**
     * The subscribed editions the newsstand can download, names and ids at the same index.
     */
    void getSituatedNewsstandEditions(List<String> subscribedEditionNames, List<String> subscribedEditionIds) {
        // subscribedEditionNames and subscribedEditionIds are filled in step, so the same index
        // refers to the same edition. The selection dialog relies on this when it maps the chosen
        // name to its id.
        if (dataSource.activeAbos.size() > 0) {
        	String[] actAbos = dataSource.activeAbos2.toArray(new String[]{});
        	Arrays.sort(actAbos);
            for (String editionId : Arrays.asList(actAbos)) {
                AppConfig.Edition edition = dataSource.getEditionByID(editionId);
                if (!subscribedEditionIds.contains(editionId) && edition.isShown) {
                    subscribedEditionIds.add(editionId);
                    subscribedEditionNames.add(edition.fullname);
                }
            }
        } else {
            List<GlobalPurchaseUtil.GlobalPurchase> pList = GlobalPurchaseUtil.getPurchases();
            if (pList.size() > 0) {
                AppConfig.Edition edition;
                for (GlobalPurchaseUtil.GlobalPurchase purchase : pList) {
                    AppConfig.StoreItem sItem = GlobalPurchaseUtil.getAnyStoreItemForGlobalPurchaseName(purchase.edition);
                    if (sItem == null)
                        continue;
                    edition = dataSource.getEditionByID(sItem.editionName);  
                    if (edition != null && edition.isShown) {
                        // A missing fullname falls back to title. Duplicates are detected by name
                        // in this branch and by id in the other.
                        String editionName = edition.fullname == null ? edition.title : edition.fullname; 
                        if (!subscribedEditionNames.contains(editionName)) {
                            subscribedEditionNames.add(editionName);
                            subscribedEditionIds.add(sItem.editionName);
                        }
                    }
                }
            }            
        }
    }

    protected void showNewsstandEdit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();

        final GlobalPurchaseUtil.NewsstandConfig newsstandConfig = GlobalPurchaseUtil.getNewsstandConfig(this);
        final boolean activeBefore = newsstandConfig.active;
        
        final Holder<AlertDialog> dialog  = new Holder<AlertDialog>();
        final Holder<AlertDialog> selectDialog  = new Holder<AlertDialog>();

        List<String> subscribedEditionNames = new ArrayList<String>();
        List<String> subscribedEditionIds = new ArrayList<String>();
        getSituatedNewsstandEditions(subscribedEditionNames, subscribedEditionIds);

        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.newsstand_setting_panel, null);

        final CheckBox cbActive = (CheckBox) layout.findViewById(R.id.cbNewsstandActive);
        final LinearLayout llNewsstandCfg = (LinearLayout) layout.findViewById(R.id.llNewsstandCfg);
        final CheckBox cbMobile = (CheckBox) layout.findViewById(R.id.cbMobile);
        final CheckBox cbWifi = (CheckBox) layout.findViewById(R.id.cbWifi);
        final CheckBox cbBluetooth = (CheckBox) layout.findViewById(R.id.cbBluetooth);
        final CheckBox cbRoaming = (CheckBox) layout.findViewById(R.id.cbRoaming);
        final TextView tvPrefEdition = (TextView) layout.findViewById(R.id.tvPreferedEdition);
        final Button btPrefEdition = (Button) layout.findViewById(R.id.btPreferedEdition);

        // The same condition also picks the dialog title below. When it holds, the stored active
        // value is still shown in the hidden box and saved back on OK.
        if (deviceIsKindle || 
            	getResources().getInteger(R.integer.show_newsstand_edit_for_subscribers) > 0) {
            cbActive.setVisibility(View.GONE); // is always on for kindle
        }
        
        cbActive.setChecked(newsstandConfig.active);
        if (newsstandConfig.active) 
            llNewsstandCfg.setVisibility(View.VISIBLE);
        else 
            llNewsstandCfg.setVisibility(View.GONE);
            
        // With no subscribed editions the box is unchecked and disabled, so confirming with OK
        // stores active = false.
        if (subscribedEditionNames.size() == 0) {
            cbActive.setChecked(false);
            cbActive.setEnabled(false);
        }
        cbActive.setOnCheckedChangeListener(new NewsstandAlarmCheckListener(this, llNewsstandCfg));
        cbMobile.setChecked(newsstandConfig.mobile);
        cbWifi.setChecked(newsstandConfig.wifi);
        cbBluetooth.setChecked(newsstandConfig.bluetooth);
        cbRoaming.setChecked(newsstandConfig.roaming);
        if (CommonUtils.notEmpty(newsstandConfig.preferedEditionName))
            tvPrefEdition.setText(newsstandConfig.preferedEditionName);

        int titleRes = deviceIsKindle || getResources()
        		.getInteger(R.integer.show_newsstand_edit_for_subscribers) > 0 ? R.string.settings_newsstand_kindle 
                                                 : R.string.titleNewsstandConfigDialog;

        builder.setView(layout).setTitle(titleRes).setPositiveButton(R.string.ok,
                new NewsstandEditSaveListener(this, cbActive, newsstandConfig, cbMobile, cbWifi, cbBluetooth, cbRoaming, activeBefore)
        ).setNegativeButton(R.string.cancel, (dialog12, id) -> {  
        });
        
        // available editions for selection
        View.OnClickListener clPrefEdition = new NewsstandChooseEditionListener(this, subscribedEditionNames, tvPrefEdition, newsstandConfig, subscribedEditionIds, selectDialog);
        tvPrefEdition.setOnClickListener(clPrefEdition);
        btPrefEdition.setOnClickListener(clPrefEdition);
        
        dialog.set(builder.create());
        dialog.get().setOnDismissListener(null);
        // Back and outside touches do not close the dialog; only its buttons do.
        dialog.get().setCancelable(false);
        dialog.get().show();
    }
    
   void showPDFInf() {
       Log.i("MainActivity", "showPDFInf()");
       Cursor cursor = null;
       try {
           final SQLiteDatabase sqLiteDb = (new DatabaseHelper(this)).getWritableDatabase();
           // Newest editions are listed first. Because of SELECT *, the indices 0 to 5 below
           // depend on the table's column order.
           cursor = sqLiteDb.rawQuery("SELECT * FROM PDFINF ORDER BY pubdate DESC, editionStr ASC", null);
            if (cursor.moveToFirst()) {
                do {
                	Log.i("MainActivity", "showPDFInf titleID: " + cursor.getString(0) + " pubdateID: " + cursor.getString(1) + " editionID: " + cursor.getString(2) +" titleStr: " + cursor.getString(3) + " pubdateStr: "  + cursor.getString(4) + " editionStr: "  + cursor.getString(5));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        	LogUtils.e("showPDFInf fehler: " + e.getMessage());
        } finally {
        	try {
        		// cursor is still null if opening the database or the query throws, and that case
        		// is absorbed here.
        		cursor.close();
        	} catch (NullPointerException e) {}
        }
    }


	public String showPreferedEdition(final PDFTitle.PublicationDate.PDFEdition edition)
	{
		// Proceeds only when no download is running; while one is, an edition already being
		// fetched opens in the reader once at least two of its pages are in, counted either on the
		// edition or in pageNumberDownloadIndication.
		if(newsStandDownloading || isEditionDownloading(edition.id)) {
			if(edition.downloading || isEditionDownloading(edition.id)){
				Integer integer = MainActivity.pageNumberDownloadIndication.get(edition.id);
				if (edition.downloadedPages >=2 || (integer!=null && integer >=2))
				{
					displayPDFReaderForEdition(edition, false);
					return "";
				}
			}
			LogUtils.i("newsstand download in progress, stop this task");
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(instance, R.string.ns_msg_in_progress, Toast.LENGTH_LONG).show();
				}
			});
			return "";
		}

		// Set before the download and page fetch start and cleared by the worker only after the
		// page boxes are loaded, so a second request in between gets the in-progress toast.
		newsStandDownloading = true;

		pdfManager.startEditionDownload(edition, false, null, null, false);

		new Thread(new ShowPreferredEditionRunnable(this, edition)).start();

		return "";
	}

	void fetchEditionPages(final PDFTitle.PublicationDate.PDFEdition edition)
	{

				dataSource.fetchAllPages(edition);
				dataSource.loadPageBoxes(edition);

				newsStandDownloading = false;
	}
    void showUserMessagePopup()
    {
    	if ( ! AndroidUtils.isNetworkConnected(instance))
    		return;

    	messagesShown = true;

    	SharedPreferences sharedPreferences = instance.getSharedPreferences("", MODE_PRIVATE);
        String lastIdTxt = sharedPreferences.getString("LAST_SHOWN", "0");
    	
        final ArrayList<AppConfig.UserMessage> myUserMessages = new ArrayList<AppConfig.UserMessage>();
        
        for (AppConfig.UserMessage message: dataSource.getConfig().userMessages) {
        	// Unsuppressed messages always show; suppressed ones only when their number is above
        	// the stored LAST_SHOWN value, which defaults to "0". A non-numeric stored value makes
        	// parseInt throw.
        	if (!message.suppress || message.no > Integer.parseInt(lastIdTxt))
        		myUserMessages.add(message);
		}

    	DialogInterface.OnDismissListener dialogDismissListener = new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
		        // Each dismissal removes and shows the head of the list, then returns before the
		        // iterator advances again, so removing during the loop is never followed by
		        // another step. The listener passes itself on to the next dialog until the list is
		        // empty.
		        for (AppConfig.UserMessage message: myUserMessages) 
		        {
					myUserMessages.remove(0);
					Dialog dialog2 = showMessageDialog(message);
					dialog2.setOnDismissListener(this);
					return;
				}
			}
    	};
    	
    	// Shows only the first message; the rest are chained through the dismiss listener. An
    	// empty list shows nothing.
    	for (AppConfig.UserMessage message: myUserMessages) 
        {
			myUserMessages.remove(0);
			Dialog dialog2 = showMessageDialog(message);
			dialog2.setOnDismissListener(dialogDismissListener);
			break;
		}
	}

	void showWorkIndicator()
    {
    	Tools.setVisibilityFromBG(this, workIndicator, View.VISIBLE);
    }

    public static enum PUBL_DATE_STATE
    {
    	empty,
    	available,
    	download,
    	readable
    }

	public static class ACTIVITY_REQUEST_CODE {

        public static final int notUsed = 0;
		public static final int tocActivity = 1;
		public static final int calendarActivity = 2;
		public static final int googleBillingApi3 = 3;
	}

	public static class MyGestureDetector implements View.OnTouchListener
	{
		private final IGestureListener listener;

		public MyGestureDetector(IGestureListener listener)
		{
			this.listener = listener;
		}

		static final int SWIPE_MIN_DISTANCE = 100;
		static final int DOUBLE_TAP_DURATION = 250;
		private float downX, downY;
		private float upX, upY;
		private long touchStartTime;
		boolean doubleClicked = false;
		
		@Override
		public boolean onTouch(View v, MotionEvent e)
		{
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX 			= 	upX 				= e.getX();
				downY 			= 	upY 				= e.getY();
				doubleClicked	= false;
				touchStartTime 	= System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// A second pointer lifting marks the gesture as multi-touch, and no swipe is
				// reported for it.
				doubleClicked	= true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				upX = e.getX();
				upY = e.getY();
				float deltaX = downX - upX;
				float deltaY = downY - upY;
				long touchTime = System.currentTimeMillis() - touchStartTime;
				if (!doubleClicked) {
				// A swipe must travel over SWIPE_MIN_DISTANCE along its dominant axis within 500
				// ms. Example: down x=300, up x=150 after 300 ms with a y change of 20 gives
				// deltaX=150, so swypeRight is called. A finger moving right makes deltaX negative
				// and calls swypeLeft.
				if (Math.abs(deltaX) > SWIPE_MIN_DISTANCE && Math.abs(deltaX) > Math.abs(deltaY) && touchTime<500) {
					// left or right
					if (deltaX < 0) {
						listener.swypeLeft((int)upY);
						return false;
					}

					listener.swypeRight((int)upY);
					return false;
				}
				if (Math.abs(deltaY) > SWIPE_MIN_DISTANCE && Math.abs(deltaY) > Math.abs(deltaX) && touchTime<500) {
					// up or down
					if (deltaY < 0) {
						listener.swypeDown();
						return false;
					}

					listener.swypeUp();
					return false;
				}
				}
				break;
			}

			// Always false, so the touch is never consumed and the view keeps handling it.
			return false;
		}
	}

	public void showPushedArticle()
	{
		Log.i("MainActivity", "showPushedArticle");
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			final String articleId = extras.getString("id");
			final String articleTitle = extras.getString("title");
			Thread workerThread = new Thread(new PushedArticleWaitRunnable(this, articleId, articleTitle));
			workerThread.start();
			
			// Replacing the intent drops the extras, so the same push is not opened again on a
			// later call.
			setIntent(new Intent());
		}
	}
	
	public void showPushedArticle(String articleId, String articleTitle)
	{
		if (articleTitle != null)
    	{
            Toast toast = Toast.makeText(this, articleTitle, Toast.LENGTH_LONG);
            toast.show();
    	}
    	JSONArray	articleIds		= new JSONArray();
		JSONArray	articleUrls		= new JSONArray();
		
		String articleUrl = dataSource.getBaseURL() + DataSource.DATA_SRC_CHANNELOBJECTS_PDF + articleId;
		try {
			// A non-empty ecmsChannelContent replaces the default path; if reading the config
			// throws, the default URL stays.
			if (getAppConf().ecmsChannelContent.length() > 0) {
				articleUrl = dataSource.getBaseURL() + getAppConf().ecmsChannelContent + articleId;
				Log.i("MainActivity", "showPushedArticle articleUrl: " + articleUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
    	
    	articleIds.put(articleId);
    	articleUrls.put(articleUrl);
    	
    	Intent pdfArticleViewIntent = new Intent();    
        pdfArticleViewIntent.putExtra("u",        articleUrl);
        pdfArticleViewIntent.putExtra("ai",    articleId);
        pdfArticleViewIntent.putExtra("sc", true);
        pdfArticleViewIntent.putExtra("f", false);
                    
        pdfArticleViewIntent.setClass(this, ArticleViewActivity.class);

        if (MainActivity.instance == null)
        	MainActivity.instance = this;

        try {
			// The article opens only when global purchase is enabled and the user check passes;
			// otherwise the paid-content prompt is shown.
			if(dataSource.config.globalPurchase_enabled && GlobalPurchaseUtil.checkUser()) {
			startActivity(pdfArticleViewIntent);
			} else {
				askPaidContent();
			}
		} catch(NullPointerException ex) {
        	ex.printStackTrace();
        }
	}
	
	protected void showSubscriberLogin(Context ctx) {
		if(dataSource.config.globalPurchase_enabled) {
			showGlobalPurchaseLogin(ctx, false);
		} else if (!PHONE_LAYOUT)
		{
			String url = dataSource.getBaseURL() + dataSource.getCheckRedirect(deviceID);
	        Intent intent = new Intent(url);
	        intent.setClass(this, WebViewPopupActivity.class);
	        
	        intent.putExtra("directLoad", true);
	        intent.putExtra("PURCHASE", true);
			
	        if (XLARGE_SCR)
	        	intent.putExtra("m", 20);
	        startActivity(intent);
		}
		else
		{
			String url = dataSource.getBaseURL() + dataSource.getCheckRedirect(deviceID);
	        Intent intent = new Intent(url);
	        intent.setClass(this, WebViewActivity.class);
	        
	        intent.putExtra("directLoad", true);
	        intent.putExtra("fs", true);
	        intent.putExtra("PURCHASE",		true);
	        intent.putExtra("sf", true);
	        
	        startActivity(intent);
		}
	}

	public void slideBackwardToPage(int screenId) 
	{
		mainSwitcher.setInAnimation(this, R.anim.push_right_in);
		mainSwitcher.setOutAnimation(this, R.anim.push_right_out);
		mainSwitcher.setDisplayedChild(screenId);
    	// History is cleared only on reaching the root screen; other backward moves keep it.
    	if (screenId == getRootScreen())
			screenHistory.clear();
		updateToolbars(screenId);
	}

	public void slideForwardToPage(int screenId) 
	{
    	// The current child is pushed before switching, so the history holds the screen being
    	// left.
    	screenHistory.add(mainSwitcher.getDisplayedChild());
		mainSwitcher.setInAnimation(this, R.anim.push_left_in);
		mainSwitcher.setOutAnimation(this, R.anim.push_left_out);
		mainSwitcher.setDisplayedChild(screenId);
		updateToolbars(screenId);
	}

	
	public void switchToPage(int screenId, boolean forward, int in, int out) 
	{
		if (forward) 
			screenHistory.add(mainSwitcher.getDisplayedChild());
		
		mainSwitcher.setInAnimation(this, in);
		mainSwitcher.setOutAnimation(this, out);
		mainSwitcher.setDisplayedChild(screenId);
		updateToolbars(screenId);
	}
	
	protected void startSilentEditionDownload(final PDFTitle.PublicationDate.PDFEdition ed) 
	{
		// Skipped entirely when offline or when storage is not writable.
		if ( offlineMode || ! Tools.isSDCardWritable() ) return ;
		
		runWorkerThread(new BgRunnable(ed.getOwner().name + "->" + ed.name, false, false, true) 
		{
			boolean success;
			
			@Override
			public void doWork() throws Throwable 
			{
				// The edition id stays in duplicityControl while this task runs and is removed on
				// both the success and failure paths.
				duplicityControl.add(ed.id);
				
				Thread.sleep(1250);
				
				if (ed.pages.size() == 0)
				{
					LogUtils.e("ipap_ed_down: SERVER page fetch needed, should not happen!!!");
					dataSource.fetchAllPages(ed);
					dataSource.loadPageBoxes(ed);
				}
				
				// Success needs at least one page, fetched here if the edition had none.
				success = ed.pages.size() > 0;
			}

			@Override
			public void runPostUI() 
			{
				duplicityControl.remove(ed.id);
				if (success)
				{
					pdfManager.startEditionDownload(ed, false, null, null, true);
					// Keeps only the first edition downloaded this way.
					if (firstDownloadedEdition==null)
						firstDownloadedEdition = ed;
				}
				else
					LogUtils.e("NO silent download, pages count = " + ed.pages.size());
			}

			@Override
			public void runPostUIOnFail(Throwable e)
			{
				duplicityControl.remove(ed.id);
				super.runPostUIOnFail(e);
			}
			
		}, 0);
	}
	
	protected void startStopTickerUpdateThread(boolean start) 
	{
		// With fewer than two entries there is nothing to rotate, so both start and stop do
		// nothing.
		if (tickerData == null || tickerData.size() < 2) return ;
		
		if (start)	// start worker
		{
			reloadedTickerData.clear();
			// Brings an old index back into range. Example: index 7 with 5 entries becomes 2.
			tickerIndex %= tickerData.size();
			TickerEntry te = tickerData.get(tickerIndex);
			tickerText.setText(te.title.trim());
			tickerText.setTag(te);
			
			runTask(new ReloadTickerRunnable(this), true);
			
			tickerWorker = new Thread()
			{
				@Override
				public void run() 
				{
					try
					{
						// Advances once every tickerTime ms (3000) while the ticker is shown.
						// interrupt() cuts the sleep short, and the flag is checked again before
						// any update.
						while (tickerShown)
						{
							try {sleep(tickerTime);} catch (Exception e)	{}
							if (!tickerShown) return ;
							if (reloadedTickerData.size() > 0)
							{
								// A non-empty reloaded list replaces the current one under the
								// same lock the UI update takes, and a fresh list replaces it for
								// the next reload.
								synchronized (reloadedTickerData)
								{
									tickerIndex %= tickerData.size();
									
									 tickerData = reloadedTickerData;  
									 reloadedTickerData = new ArrayList<TickerEntry>();
								}
							}
							tickerIndex++;
							tickerIndex %= tickerData.size();
							
							// The text is set through post() so that it changes on the view's
							// thread.
							tickerText.post(new Runnable() 
							{
								@Override
								public void run() 
								{
									updateTickerText();
								}
							});
						}
					} 
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				void updateTickerText()
				{
					synchronized (reloadedTickerData)
					{
						TickerEntry te = tickerData.get(tickerIndex);
						tickerText.setText(te.title.trim());
						tickerText.setTag(te);
					}
				}
			};
			// As a daemon thread, the worker does not keep the process alive.
			tickerWorker.setDaemon(true);
			tickerWorker.start();
		}
		else	// stop worker
		{
			try	{	tickerWorker.interrupt();	} catch (Exception e) {}
			tickerWorker = null;
		}
	}
	
    public void tickerClicked(View v) 
    {
    	// Clicks during a running slide are ignored, so the panel cannot be moved twice by one
    	// state.
    	if (tickerInAmination) return;
    	
    	float delta = tickerText.getHeight();
    	ViewPropertyAnimator tickerAnimator = tickerPanel.animate();
    	
    	// The panel slides by the text height: down when it is shown, up when it is hidden.
    	if (tickerShown)	tickerAnimator.translationYBy(delta).setDuration(400);
    	else				tickerAnimator.translationYBy(-delta).setDuration(400);
    	
    	tickerAnimator.setListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				tickerInAmination = true;
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation)
			{
				// The state flips only when the animation ends, and the worker is started or
				// stopped to match.
				tickerShown	= !tickerShown;
				tickerInAmination = false;
				
				if (tickerShown)
					hideTickers(WEATHER);
        		else
        			if (weatherPanel != null)
        				weatherPanel.setVisibility(View.VISIBLE);
				
				startStopTickerUpdateThread(tickerShown);
        	}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
    }

    public void tickerTextClicked(View v) 
    {
    	if (!(v.getTag() instanceof TickerEntry)) return ;
    	
    	TickerEntry te = (TickerEntry) v.getTag();
    	String link;
    	// Adds the parameter with "&" when the link already has a query. Example: "a?x=1" plus
    	// "p=2" gives "a?x=1&p=2".
    	if (te.link.contains("?"))
    		link = te.link + "&" + te.parameter;
    	else
    		link = te.link + "?" + te.parameter;
    			
		openExternalWebView(link);
    }
    
    public void updateEPaperHeader(int todayVersionFlag2) 
	{
		try
		{
			// Flags 0, 1 and 2 hide all three header buttons.
			if (todayVersionFlag2 == 0 || todayVersionFlag2 == 1 || todayVersionFlag2 == 2)
			{
				findViewById(R.id.bt_select_calendar).setVisibility(View.INVISIBLE);
		        findViewById(R.id.bt_finish_edition_edit).setVisibility(View.INVISIBLE);
		        findViewById(R.id.bt_select_edition).setVisibility(View.INVISIBLE);
		    } else
		    {
				findViewById(R.id.bt_select_calendar).setVisibility(View.VISIBLE);
				if (getAppConf().epaperViewActive)
				{
					findViewById(R.id.bt_select_edition).setVisibility(View.VISIBLE);
				    // The edition selector shows only with more than one edition, at least one of
				    // which isShown.
				    if (getAppConf().editions.size() > 1)
				    {
						int count = 0;
						for (AppConfig.Edition edition : getAppConf().editions) 
						{
							if (edition.isShown) 
								count++;
						}
						if (count > 0)
							findViewById(R.id.bt_select_edition).setVisibility(View.VISIBLE);
						else
					        findViewById(R.id.bt_select_edition).setVisibility(View.INVISIBLE);
				    } else
				    	findViewById(R.id.bt_select_edition).setVisibility(View.INVISIBLE);
				
			        
			        // In edit mode the finish button takes the calendar button's place.
			        if (MainActivity.editionEditMode)
			        {
				        findViewById(R.id.bt_select_calendar).setVisibility(View.INVISIBLE);
				        findViewById(R.id.bt_finish_edition_edit).setVisibility(View.VISIBLE);
			        } else
			        {
			        	findViewById(R.id.bt_select_calendar).setVisibility(View.VISIBLE);
			        	findViewById(R.id.bt_finish_edition_edit).setVisibility(View.INVISIBLE);
			        }
			        
			    } 
		    }
	    } catch (NullPointerException e)
	    {
	    	e.printStackTrace();
	    }
	}
    
    public void weatherClicked(View v) 
    {
    	if (weatherInAmination) return;
    	
    	// The slide distance adds the weather_ticker_anim_correction dimension to the content
    	// height.
    	float delta =  weatherContentPanel.getHeight() + getResources().getDimensionPixelSize(R.dimen.weather_ticker_anim_correction);
    	ViewPropertyAnimator weatherAnimator = weatherPanel.animate();
    	
    	if (weatherShown)
    	{
    		weatherAnimator.translationYBy(delta).setDuration(400);
    	}
    	else
    	{
        	ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)weatherPanel.getLayoutParams();
    		weatherAnimator.translationYBy(-delta).setDuration(400);
    	}
    	
    	weatherAnimator.setListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				weatherInAmination = true;
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation)
			{
				weatherShown	= !weatherShown;
				weatherInAmination = false;
        	}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
    }
}
