package cz.galrirex.inewshd;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import cz.galrirex.security.GalrirexSecurity;

import de.zalrevex.inews.util.AndroidUtils;
import de.zalrevex.inews.util.GlobalPurchaseUtil;
import de.zalrevex.inews.util.GoogleAnalyticsUtils;
import de.zalrevex.inews.util.GoogleBillingApi3Util;
import de.zalrevex.inews.util.LogUtils;

import inews.IBuildInfo;
import inews.model.BarInfo;
import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Main screen of the app. Most layout and device state sits in static fields, so it outlives this
 * activity and other code reads it through instance.
 */
public class MainActivity extends Activity implements IDebug, IActionDelegate, Constants {
    public static ABuild build;
    public static MainActivity instance;
    public static boolean XLARGE_SCR;

    public static IBuildInfo buildInfo;

    public static Bitmap galleryArticlePhoto;
    public static boolean PHONE_LAYOUT;
    public static int MIN_MEDIAICON_W_DP;
    public static int MAX_MEDIAICON_W_DP;

    public static int displayShorterSide;
    public static int displayLongerSide;
    public static float pixelDensity;

    public static Boolean usePageScaling = true;
    public static float default_jsScaleOffset=0f;
    public static float jsScaleOffset=0f;


    public static Object syncActivities = new Object();
    private boolean activityPaused;
    private long lastAppStop;
    private boolean activityStopped;
    private long lastReload;
    public Helper helper;
    public PDFManager pdfManager;
    private ViewFlipper mainSwitcher;
    private ViewFlipper topbarbgSwitcher;

    private LinearLayout mainViewPanel;

    public static boolean dataSourceInitialized = false;

    public static boolean internalViewActive = false;// true if some internal view is active




    public static boolean DEMO_HACK;
    public static boolean deviceIsKindle;


    private static String CACHE_DIR, CACHE_DIR_noSlash;


    protected boolean debugFinished;

    MainHandler eventHandler;

    private static String deviceID;

    private ViewGroup tickerPanel;
    private TextView tickerLabel, tickerText;
    private View tickerBG1, tickerBG2;
    private ViewGroup weatherPanel;
    private LinearLayout weatherContentPanel;
    private TextView weatherLabel;
    private View weatherBG1, weatherBG2;
    public static DataSource dataSource;
    private LinearLayout mainViewFollowPanel1;
    private LinearLayout mainViewFollowPanel2;
    public static File logCatFile = null;

    public GoogleBillingApi3Util mGoogleBillingServiceConnection = null;

    private MyGestureDetector mainGestureDetector;

    public ArrayList<Object> bgTasksIndication = new ArrayList<Object>();

    public static boolean editionEditMode = false;

    public String ipaper4SelectedEdition;

    private String custPublicKey;

    public DisplayMetrics displayMetrics;
    private View workIndicator;
    public static boolean ga_tracking_active = false;
    public static boolean ga_tracking_user_id = false;
    private final ArrayList<BarInfo.BarItem> barExpansionItems;


    // forwards messages to the activity without keeping it alive
    static class MainHandler extends Handler {
        WeakReference<MainActivity> reference;

        MainHandler(MainActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            try {
                // Once the activity has been collected, get() returns null and the resulting
                // exception is swallowed, so late messages are simply dropped.
                reference.get().handleMsg(message);
            } catch (Exception e) {
            }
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
                fidTask.addOnCompleteListener(task -> {
                });

                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(task -> {
                        });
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
                            .addOnCompleteListener(task -> {
                            });
                }catch (Exception errMsg2)
                {
                }
            }
        }
        else
        {
            try {
                FirebaseMessaging.getInstance().subscribeToTopic("newsstand") // ziskaj topic pre vydania.
                        .addOnCompleteListener(task -> {
                        });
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
            new Thread() {
                @Override
                public void run() {
                }
            }.start();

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
                    swipeRefresh.setOnRefreshListener(() -> {
                        // In the activity and collage views the gesture is turned off and nothing
                        // is reloaded.
                        if (mainSwitcher.getDisplayedChild() == VIEW_ACTIVITY || mainSwitcher.getDisplayedChild() == VIEW_COLLAGES) {
                            swipeRefresh.setEnabled(false);
                            return;
                        }
                        swipeRefresh.setEnabled(true);
                        swipeRefresh.setRefreshing(false);
                        if (mainSwitcher.getDisplayedChild() == VIEW_INTERNAL) {
                            WebViewGl webView = (WebViewGl) findViewByIdNs(R.id.webViewInG);
                            if (Tools.isNetwork()) {
                                webView.clearCache(true);
                                InietApp.onCreate(webView);
                            } else
                                Toast.makeText(MainActivity.this, "Chyba pripojenia", Toast.LENGTH_SHORT).show();
                        } else {
                            // Data update numbers run one above the switcher child index, so child
                            // 0 asks for update 1.
                            dataSource.forceDataUpdates(mainSwitcher.getDisplayedChild() + 1);
                        }
                    });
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


}
