/*
 * Shows one news article full screen, with a portrait layout and a landscape layout held side by
 * side in a ViewSwitcher, so a rotation mostly flips the displayed child instead of reloading.
 * onCreate reads the intent, applies the metered-paywall gate, builds the page indicator, and sets
 * up both WebViews, the fonts and the text sizes. It then hands a LoadArticleInBackgroundRunnable
 * to MainActivity.runTask. The loader methods fill the volatile currentArticle and post a show
 * method back with runOnUiThread, and the progress bar stays up until that method hides it. Swipes
 * go through loadArticle, which moves currentNavigationIndex, repeats the access check, reports
 * reading time and reloads through loadArticleData and showArticleContent. Letter size, bookmarks,
 * sharing, media icons and read-aloud act on whatever currentArticle holds at that moment.
 */
package cz.galrirex.inewshd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.content.res.ResourcesCompat;

import com.adnuntius.android.sdk.AdnuntiusAdWebView;
import com.adnuntius.android.sdk.CompletionHandler;

import de.zalrevex.inews.util.AndroidUtils;
import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.GoogleAnalyticsUtils;
import de.zalrevex.inews.util.LogUtils;
import de.zalrevex.inews.util.MeteredPaywallUtil;
import de.zalrevex.inews.util.NewsstandUtils;
import de.zalrevex.inews.util.Text2SpeechUtils;

import inews.model.AppConfig;
import inews.model.PDFTitle;
import inews.model.QueryData;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;

/**
 * Each screen element is held twice: one field for the portrait child and one suffixed _landscape
 * for the landscape child of the ViewSwitcher. Most update paths write both fields, so the
 * switcher can flip without new data.
 */
public  class ArticleViewActivity extends Activity implements IDebug {

    /**
     * Taken from the static MainActivity.instance in onCreate. The data source, configuration,
     * paywall checks, sharing, favorites, media opening and task running all go through it, so
     * this screen cannot work without that instance.
     */
    private MainActivity mainActivity;

    /**
     * Set from the EXTRA_fromPDF extra. When true, the paywall gate is skipped, and the loaders
     * first try the article XML files of MainActivity.pdfEditionDisplayed before the story URL.
     */
    public boolean fromPDF;
    /**
     * When true, onCreate and loadArticle skip the metered-paywall gate entirely. It is read once
     * from EXTRA_Payment_Checked.
     */
    private boolean paymentChecked;
    /**
     * Id of the article on screen. It keys the cached query data for the paywall check, the h./a.
     * XML file names and the bookmark icon, and loadArticle rewrites it on every swipe.
     */
    private String articleID;
    /**
     * Non-null only when the screen was opened on a saved article. It then equals articleID, and
     * loading switches to dataManager.getSavedArticleData instead of file or URL lookups.
     */
    private String savedArticleId;
    /**
     * Written by the loader methods and read by the UI runnables they post, hence volatile, so the
     * reader sees the newest reference. It is null until the first load succeeds, and the button
     * handlers check for that.
     */
    private volatile QueryData currentArticle;
    /**
     * Address for network loading. Set from EXTRA_URL, then taken from navArr2 at the new index on
     * each swipe. It is null in saved-article mode.
     */
    private String storyURL;
    /**
     * Article ids the swipes step through, parsed from the EXTRA_NavArr JSON array. It is null
     * when the extra is missing or fails to parse, which turns off both swiping and the page
     * indicator.
     */
    private ArrayList<String> navigationArray;
    /**
     * Story URLs parallel to navigationArray: the same index gives the URL of the same article. It
     * is only parsed and read outside saved-article mode.
     */
    private JSONArray navArr2;

    /**
     * Position of articleID inside navigationArray. It is clamped to 0 when the id is not found,
     * and loadArticle wraps it around at both ends.
     */
    private int currentNavigationIndex;
    private TextView pageIndicator;
    private MainActivity.MyGestureDetector swypeHandler;
    /**
     * Portrait HTML story view. showArticleContent and applyOrientationLayout replace this field
     * with a brand-new WebView, so no other code should hold on to the old instance across a
     * reload.
     */
    private WebView storyHtmlUi;
    private WebView storyHtmlUi_landscape;
    private TextView storyUI;
    private TextView storyUI_landscape;
    private TextView titleUI;
    private TextView titleUI_landscape;
    private TextView pubDateUI;
    private TextView pubDateUI_landscape;
    private TextView subtitleUI;
    private TextView subtitleUI_landscape;
    private ImageView btsaved;
    /**
     * Shared by every story WebView, including the replacements created later, so link handling
     * stays the same whichever view is on screen.
     */
    private WebViewClient client;
    private ImageView imgPortrait;
    private ImageView imgLandscape;
    /**
     * Child 0 holds the portrait layout and child 1 the landscape one, matching the result of
     * isLandscape.
     */
    private ViewSwitcher switcher;


    /**
     * Landscape spacer. It is removed from layout when the article has no image and set INVISIBLE,
     * so it still takes space, when an image is loading.
     */
    private View centeredLandscapeView;
    private DataSource dataManager;
    /**
     * Non-null only while a read-aloud session exists. stopText2SpeechUtil and the read button
     * both set it back to null after stopping it.
     */
    Text2SpeechUtils text2SpeechUtil;
    /**
     * Story text size in dp. It is the base for the HTML zoom and for the limits of the
     * letter-size buttons. The three sizes below keep their own dp values, but every resize scales
     * all four by the same factor, so their ratios hold.
     */
    private float textSize;
    private float textSizeSubtitle;
    private float textSizeTitle;
    private float textSizePubDate;


    final String regex_www = "(?<!https://)(?<!http://)(?<!https%3A%2F%2F)(www)";
    /**
     * Matches an http or https address: host labels of letters, digits, _ and -, path segments
     * that may carry ?, = and _, and one optional final dot part. It skips a match that comes
     * right after =" or href=, which is one already used as an attribute value. The replacement
     * wraps each match as an anchor whose text is the address itself. It runs after regex_www, so
     * freshly prefixed addresses get linked too.
     */
    final String regex_link = "(?<!=\")(?<!href=)(http(s)?://)[a-zA-Z0-9_-]*((\\.)[a-zA-Z0-9_-]+){1,}((\\/)[a-zA-Z0-9\\?=_-]*)*((\\.)[a-zA-Z0-9\\?=_-]+){0,1}";
    /**
     * Base URL for every loadDataWithBaseURL call, so relative references in the story HTML
     * resolve against the app's font resources. onCreate switches it to the ad server's root when
     * ads are on.
     */
    private String baseURL = "file:///android_res/font/";

    /**
     * Unmarked page-indicator template with two characters per article. positionStringBuffer is
     * the working copy in which one slot is replaced by the mark for the current article.
     */
    private String positionString = "";
    private final StringBuffer positionStringBuffer = new StringBuffer();

    /**
     * Keys for the intent extras this screen reads. EXTRA_MEDIA is used both on its own and as a
     * prefix followed by "_" and an article id.
     */
    public static final String EXTRA_fromPDF = "f";
    public static final String EXTRA_Payment_Checked = "pc";
    public static final String EXTRA_URL = "u";
    public static final String EXTRA_ART_ID = "ai";
    public static final String EXTRA_NavArr = "na";
    public static final String EXTRA_NavArr2 = "na2";
    public static final String EXTRA_MEDIA = "em";
    public static final String EXTRA_SAVED_ART_ID = "sai";
    public static final String EXTRA_SCALE = "sc";

    /**
     * Builds the whole screen inside one try block. An exception that escapes the inner handlers
     * is logged and finishes the activity, so a half-built screen does not stay open.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            LogUtils.i("ArticleViewActivity.onCreate called");
            try {
                // Follows the system auto-rotate setting. When it is on (value 1), the activity
                // may rotate freely; otherwise it is locked to the orientation it started in. An
                // IllegalStateException from the request is only printed, and the screen keeps its
                // default orientation handling.
                if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                } else {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            } catch (IllegalStateException exip) {
                exip.printStackTrace();
            }

            // Depends on the static MainActivity.instance. If it is not set, the
            // NullPointerException falls to the outer catch and the screen closes.
            mainActivity = MainActivity.instance;
            dataManager = mainActivity.getDataSource();

            AppConfig config = dataManager.getConfig();
            // Nothing below can be built without configuration, so the screen closes at once.
            if (dataManager.getConfig() == null) {
                finish();
                return;
            }

            // A swipe must be longer than 60 dp (60 times pixelDensity in pixels) and needs a
            // navigation list. A left swipe steps back one article and a right swipe steps forward
            // one, both through loadArticle.
            swypeHandler = new MainActivity.MyGestureDetector(new MainActivity.IGestureListener() {


                @Override
                void swypeLeft(int val) {
                    if (val > 60 * MainActivity.pixelDensity && navigationArray != null && currentNavigationIndex >= 0) {
                        loadArticle(-1);
                    }
                }

                @Override
                void swypeRight(int val) {
                    if (val > 60 * MainActivity.pixelDensity && navigationArray != null && currentNavigationIndex >= 0) {
                        loadArticle(1);
                    }
                }
            });

            // Must come before every findViewById below, because they all search this layout.
            setContentView(R.layout.activity_article);

            // The read-aloud button is hidden when no text-to-speech language is configured, or
            // when the device is flagged as a Kindle.
            if(CommonUtils.isEmpty(config.text2SpeechLanguage) || MainActivity.deviceIsKindle){
                findViewById(R.id.btReadArticle).setVisibility(View.GONE);
            }

            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            MainActivity.buildInfo.applyCorners(mainActivity, findViewById(R.id.imageView00));

            switcher = (ViewSwitcher) findViewById(R.id.article_o_viewswitcher);
            // Show the child that matches the current screen shape before any content arrives.
            switcher.setDisplayedChild(isLandscape() ? 1 : 0);

            // true from the e-paper reader; a pushed article sends false
            fromPDF = getIntent().getBooleanExtra(EXTRA_fromPDF, false);
            // When true, this gate and the one in loadArticle are both skipped.
            paymentChecked = getIntent().getBooleanExtra(EXTRA_Payment_Checked, false);


            // Two intent shapes are handled. EXTRA_URL with EXTRA_ART_ID opens a story by address;
            // EXTRA_SAVED_ART_ID opens a saved article, with both ids equal. With neither extra,
            // all three fields stay null.
            if (getIntent().hasExtra(ArticleViewActivity.EXTRA_URL)) {
                storyURL = getIntent().getStringExtra(ArticleViewActivity.EXTRA_URL);
                articleID = getIntent().getStringExtra(ArticleViewActivity.EXTRA_ART_ID);
                savedArticleId = null;
            } else if (getIntent().hasExtra(ArticleViewActivity.EXTRA_SAVED_ART_ID)) {
                savedArticleId = getIntent().getStringExtra(ArticleViewActivity.EXTRA_SAVED_ART_ID);
                articleID = savedArticleId;
                storyURL = null;
            }
            LogUtils.i("ArticleViewActivity.onCreate storyURL: "+storyURL);
            LogUtils.i("ArticleViewActivity.onCreate articleID: "+articleID);

            // Metered-paywall gate for articles that are not from the e-paper and were not
            // pre-checked. A result of "no" closes this screen and asks MainActivity to offer paid
            // content; "register" only closes it. Any other result lets the screen open.
            if (!paymentChecked && !(fromPDF)) {
                QueryData cachedQueryData = this.dataManager.getCachedQueryData(articleID);
                MeteredPaywallUtil.DynamicContentAccess contentAccess = mainActivity.isDynamicContentAvailable(false, cachedQueryData);
                if( !fromPDF && contentAccess == MeteredPaywallUtil.DynamicContentAccess.no) {
                    finish();
                    mainActivity.askPaidContent();
                    return;
                }
                if (contentAccess == MeteredPaywallUtil.DynamicContentAccess.register) {
                    finish();
                    return;
                }
            }

            // Builds navigationArray from the EXTRA_NavArr JSON and finds the current article in
            // it. Any parse error is swallowed, which can leave the list null or only partly
            // filled.
            try {
                if (getIntent().hasExtra(ArticleViewActivity.EXTRA_NavArr)) {
                    String eNA = getIntent().getStringExtra(ArticleViewActivity.EXTRA_NavArr);
                    JSONArray na = new JSONArray(eNA);
                    navigationArray = new ArrayList<String>();
                    for (int i = 0; i < na.length(); i++)
                        navigationArray.add(na.getString(i));
                    if(savedArticleId!=null){
                        currentNavigationIndex = navigationArray.indexOf(savedArticleId);
                    }
                    else {
                        currentNavigationIndex = navigationArray.indexOf(articleID);
                        navArr2 = new JSONArray(getIntent().getStringExtra(ArticleViewActivity.EXTRA_NavArr2));
                    }
                    // An id that is not in the list makes indexOf return -1, which is clamped to
                    // the first article.
                    if (currentNavigationIndex < 0)
                        currentNavigationIndex = 0;
                }
            } catch (Exception exip) {
                // ignore
            }

            pageIndicator = (TextView) findViewById(R.id.tvPageIndicator);
            // The indicator only appears with two or more articles. The template grows by a space
            // plus another position string until it has at least two characters per article, then
            // is cut to exactly twice the count, so article i sits at index 2i. With a
            // one-character position string and three articles, it ends as glyph, space, glyph,
            // space, glyph, space.
            if (navigationArray != null && navigationArray.size() > 1) {
                positionString = getResources().getString(R.string.page_indicator_pos);
                while (positionString.length() < 2 * navigationArray.size())
                    positionString += " " + getResources().getString(R.string.page_indicator_pos);
                positionString = positionString.substring(0, 2 * navigationArray.size());
                positionStringBuffer.append(positionString);
                // The current article's slot is replaced by the mark string and coloured with
                // primaryColor. The span covers one character, so the mark must be one character
                // wide for the later slots to stay at 2i.
                Spannable spannablePositionString = new SpannableString(
                        positionStringBuffer
                                .replace(currentNavigationIndex * 2, currentNavigationIndex * 2 + 1,
                                        getResources().getString(R.string.page_indicator_mark))
                                .toString());
                spannablePositionString.setSpan(
                        new ForegroundColorSpan(
                                getResources().getColor(R.color.primaryColor)),
                        currentNavigationIndex * 2,
                        currentNavigationIndex * 2 + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                pageIndicator.setText(spannablePositionString);
            } else {
                pageIndicator.setText("");
            }

            // The two content layouts reuse the same child ids, so each lookup is scoped to its
            // own parent: articlecontent_p for the portrait fields and articlecontent_l for the
            // _landscape fields.
            View articlecontentLayout = findViewById(R.id.articlecontent_l);
            View articlecontentLayout_p = findViewById(R.id.articlecontent_p);
            pubDateUI = (TextView) articlecontentLayout_p.findViewById(R.id.article_pubdate);
            titleUI = (TextView) articlecontentLayout_p.findViewById(R.id.article_title);
            subtitleUI = (TextView) articlecontentLayout_p.findViewById(R.id.article_imgtitle);
            storyUI = (TextView) articlecontentLayout_p.findViewById(R.id.article_content);
            imgPortrait = (ImageView) articlecontentLayout_p.findViewById(R.id.article_image);
            storyHtmlUi = (WebView) articlecontentLayout_p.findViewById(R.id.art_webview);
            // The story WebView gets JavaScript, file access, overview mode and a plain "Android"
            // user agent. clearCache(true) empties the WebView cache, disk files included, each
            // time the screen opens.
            storyHtmlUi.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            storyHtmlUi.getSettings().setLoadWithOverviewMode(true);
            storyHtmlUi.getSettings().setJavaScriptEnabled(true);
            storyHtmlUi.getSettings().setAllowFileAccess(true);
            storyHtmlUi.getSettings().setUserAgentString("Android");
            storyHtmlUi.clearCache(true);
            storyHtmlUi.setOnLongClickListener(new ConsumeLongClickListener());
            storyHtmlUi.setLongClickable(false);


            pubDateUI_landscape = (TextView) articlecontentLayout.findViewById(R.id.article_pubdate);
            titleUI_landscape = (TextView) articlecontentLayout.findViewById(R.id.article_title);
            subtitleUI_landscape = (TextView) articlecontentLayout.findViewById(R.id.article_imgtitle);
            storyUI_landscape = (TextView) articlecontentLayout.findViewById(R.id.article_content);
            imgLandscape = (ImageView) articlecontentLayout.findViewById(R.id.article_image);
            storyHtmlUi_landscape = (WebView) articlecontentLayout.findViewById(R.id.art_webview);
            storyHtmlUi_landscape.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            storyHtmlUi_landscape.getSettings().setLoadWithOverviewMode(true);
            storyHtmlUi_landscape.getSettings().setJavaScriptEnabled(true);
            storyHtmlUi_landscape.getSettings().setAllowFileAccess(true);
            storyHtmlUi_landscape.getSettings().setUserAgentString("Android");
            storyHtmlUi_landscape.clearCache(true);


            // DOM storage is turned on for both views. The replacement WebViews created later set
            // this again themselves, since new views start with default settings.
            storyHtmlUi_landscape.getSettings().setDomStorageEnabled(true);
            storyHtmlUi_landscape.getSettings().setLoadWithOverviewMode(true);
            storyHtmlUi.getSettings().setDomStorageEnabled(true);
            storyHtmlUi.getSettings().setLoadWithOverviewMode(true);


            storyHtmlUi_landscape.setOnLongClickListener(new ConsumeLandscapeLongClickListener());
            storyHtmlUi_landscape.setLongClickable(false);

            // Every navigation inside a story is handed to MainActivity.openExternalWebView, and
            // returning true tells WebView not to load the page itself. The request-based override
            // serves newer Android versions, and the String-based one serves older versions.
            client = new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    MainActivity.openExternalWebView(request.getUrl().toString());
                    return true;
                }

                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    MainActivity.openExternalWebView(url);
                    return true;
                }
            };

            storyHtmlUi_landscape.setWebViewClient(client);
            storyHtmlUi.setWebViewClient(client);

            // Spacer whose visibility showArticleContent and showArticleContentFromPdf switch with
            // the image state.
            centeredLandscapeView = articlecontentLayout.findViewById(R.id.__center);

            LogUtils.i("ArticleViewActivity.onCreate article_as_html_view: " + config.article_as_html_view);

            // Only one article body is shown in both layouts: the WebView block when
            // article_as_html_view is set, otherwise the older text block.
            if (config.article_as_html_view) {
                articlecontentLayout.findViewById(R.id.art_oldview).setVisibility(View.GONE);
                articlecontentLayout_p.findViewById(R.id.art_oldview).setVisibility(View.GONE);
            } else {
                articlecontentLayout.findViewById(R.id.art_ll_webview).setVisibility(View.GONE);
                articlecontentLayout_p.findViewById(R.id.art_ll_webview).setVisibility(View.GONE);
            }

            // Loads the configured article-count page, if there is one, into its hidden WebView.
            // showArticleContent calls this again for every later article.
            executeIvwArticleCount();

            // Adnuntius Ad, unless the user turned ads off ("showAds", default on)
            if (config.mArticleAdType.equals("adnuntius") && getSharedPreferences("", MODE_PRIVATE).getBoolean("showAds", true)) {
                // From here on, relative references in the story HTML resolve against the ad
                // server instead of the font folder.
                baseURL = "https://adnuntius.com/";

                // Each layout has its own ad view under the same id, and each one requests the
                // configured ad unit separately. The completion handlers only log the outcome.
                AdnuntiusAdWebView adView = (AdnuntiusAdWebView) articlecontentLayout_p.findViewById(R.id.adView1);
                // The request body is JSON with one ad unit whose auId is mArticleAdID and a
                // single key-value pair version=10. The id is pasted in without escaping, so a
                // quote inside it would break the JSON.
                adView.loadFromApi("{\"adUnits\": [{\"auId\": \"" + config.mArticleAdID + "\", \"kv\": [{\"version\":\"10\"}]}]}", new CompletionHandler(){
                    @Override
                    public void onComplete(int p0) {
                        Log.d("Adnuntius", "Article 1 Completed ad: " + p0);
                    }
                    @Override
                    public void onFailure(String p0) {
                        Log.d("Adnuntius", "Article 1 Failure: " + p0);
                    }
                });

                AdnuntiusAdWebView adViewL = (AdnuntiusAdWebView) articlecontentLayout.findViewById(R.id.adView1);
                adViewL.loadFromApi("{\"adUnits\": [{\"auId\": \"" + config.mArticleAdID + "\", \"kv\": [{\"version\":\"10\"}]}]}", new CompletionHandler(){
                    @Override
                    public void onComplete(int p0) {
                        Log.d("Adnuntius", "Article 2 Completed ad: " + p0);
                    }
                    @Override
                    public void onFailure(String p0) {
                        Log.d("Adnuntius", "Article 2 Failure: " + p0);
                    }
                });

            }

            // fonts
            try {
                // Fonts for the title, subtitle, story and publication date, each applied to both
                // orientations. After applyTo, the typeface is replaced by a bundled font chosen
                // from a substring of the lower-cased name. A name matching none of the substrings
                // keeps what applyTo set.
                AppConfig appConf = mainActivity.getAppConf();
                if (appConf.articleTitleFont != null) {
                    appConf.articleTitleFont.applyTo(titleUI, true);
                    appConf.articleTitleFont.applyTo(titleUI_landscape, true);
                    // bold
                    if (appConf.articleTitleFont.name.toLowerCase().contains("_enabkvwnmkg")) {
                        if (appConf.articleTitleFont.name.contains("Bold")) {
                            titleUI.setTypeface(ResourcesCompat.getFont(this, R.font._enabkvwnmkg), Typeface.BOLD);
                            titleUI_landscape.setTypeface(ResourcesCompat.getFont(this, R.font._enabkvwnmkg), Typeface.BOLD);
                        }
                        else {
                            titleUI.setTypeface(ResourcesCompat.getFont(this, R.font._enabkvwnmkg));
                            titleUI_landscape.setTypeface(ResourcesCompat.getFont(this, R.font._enabkvwnmkg));
                        }
                    }
                    else if (appConf.articleTitleFont.name.toLowerCase().contains("hx2iutkyw6iz")) {
                        if (appConf.articleTitleFont.name.contains("Bold")) {
                            titleUI.setTypeface(ResourcesCompat.getFont(this, R.font.hx2iutkyw6iz), Typeface.BOLD);
                            titleUI_landscape.setTypeface(ResourcesCompat.getFont(this, R.font.hx2iutkyw6iz), Typeface.BOLD);
                        }
                        else {
                            titleUI.setTypeface(ResourcesCompat.getFont(this, R.font.hx2iutkyw6iz));
                            titleUI_landscape.setTypeface(ResourcesCompat.getFont(this, R.font.hx2iutkyw6iz));
                        }
                    }
                    else if (appConf.articleTitleFont.name.toLowerCase().contains("josefinsans")) {
                        if (appConf.articleTitleFont.name.contains("bold")) {
                            titleUI.setTypeface(ResourcesCompat.getFont(this, R.font.josefinsans_bold), Typeface.BOLD);
                            titleUI_landscape.setTypeface(ResourcesCompat.getFont(this, R.font.josefinsans_bold), Typeface.BOLD);
                        }
                        else {
                            titleUI.setTypeface(ResourcesCompat.getFont(this, R.font.josefinsans_regular));
                            titleUI_landscape.setTypeface(ResourcesCompat.getFont(this, R.font.josefinsans_regular));
                        }
                    }
                    else if (appConf.articleTitleFont.name.toLowerCase().contains("roboto")) {
                        if (appConf.articleTitleFont.name.contains("bold")) {
                            titleUI.setTypeface(ResourcesCompat.getFont(this, R.font.roboto_bold), Typeface.BOLD);
                            titleUI_landscape.setTypeface(ResourcesCompat.getFont(this, R.font.roboto_bold), Typeface.BOLD);
                        }
                        else {
                            titleUI.setTypeface(ResourcesCompat.getFont(this, R.font.roboto_regular));
                            titleUI_landscape.setTypeface(ResourcesCompat.getFont(this, R.font.roboto_regular));
                        }
                    }
                }
                if (appConf.articleSubtitleFont != null) {
                    appConf.articleSubtitleFont.applyTo(subtitleUI, true);
                    appConf.articleSubtitleFont.applyTo(subtitleUI_landscape, true);
                    // bold
                    if (appConf.articleSubtitleFont.name.toLowerCase().contains("_enabkvwnmkg")) {
                        if (appConf.articleSubtitleFont.name.contains("Bold")) {
                            subtitleUI.setTypeface(ResourcesCompat.getFont(this, R.font._enabkvwnmkg), Typeface.BOLD);
                            subtitleUI_landscape.setTypeface(ResourcesCompat.getFont(this, R.font._enabkvwnmkg), Typeface.BOLD);
                        }
                        else {
                            subtitleUI.setTypeface(ResourcesCompat.getFont(this, R.font._enabkvwnmkg));
                            subtitleUI_landscape.setTypeface(ResourcesCompat.getFont(this, R.font._enabkvwnmkg));
                        }
                    }
                    else if (appConf.articleSubtitleFont.name.toLowerCase().contains("hx2iutkyw6iz")) {
                        if (appConf.articleSubtitleFont.name.contains("Bold")) {
                            subtitleUI.setTypeface(ResourcesCompat.getFont(this, R.font.hx2iutkyw6iz), Typeface.BOLD);
                            subtitleUI_landscape.setTypeface(ResourcesCompat.getFont(this, R.font.hx2iutkyw6iz), Typeface.BOLD);
                        }
                        else {
                            subtitleUI.setTypeface(ResourcesCompat.getFont(this, R.font.hx2iutkyw6iz));
                            subtitleUI_landscape.setTypeface(ResourcesCompat.getFont(this, R.font.hx2iutkyw6iz));
                        }
                    }
                    else if (appConf.articleSubtitleFont.name.toLowerCase().contains("josefinsans")) {
                        if (appConf.articleSubtitleFont.name.contains("bold")) {
                            subtitleUI.setTypeface(ResourcesCompat.getFont(this, R.font.josefinsans_bold), Typeface.BOLD);
                            subtitleUI_landscape.setTypeface(ResourcesCompat.getFont(this, R.font.josefinsans_bold), Typeface.BOLD);
                        }
                        else {
                            subtitleUI.setTypeface(ResourcesCompat.getFont(this, R.font.josefinsans_regular));
                            subtitleUI_landscape.setTypeface(ResourcesCompat.getFont(this, R.font.josefinsans_regular));
                        }
                    }
                    else if (appConf.articleSubtitleFont.name.toLowerCase().contains("roboto")) {
                        if (appConf.articleSubtitleFont.name.contains("bold")) {
                            subtitleUI.setTypeface(ResourcesCompat.getFont(this, R.font.roboto_bold), Typeface.BOLD);
                            subtitleUI_landscape.setTypeface(ResourcesCompat.getFont(this, R.font.roboto_bold), Typeface.BOLD);
                        }
                        else {
                            subtitleUI.setTypeface(ResourcesCompat.getFont(this, R.font.roboto_regular));
                            subtitleUI_landscape.setTypeface(ResourcesCompat.getFont(this, R.font.roboto_regular));
                        }
                    }
                }
                if (appConf.articleStoryFont != null) {
                    appConf.articleStoryFont.applyTo(storyUI, true);
                    appConf.articleStoryFont.applyTo(storyUI_landscape, true);
                    // bold
                    if (appConf.articleStoryFont.name.toLowerCase().contains("_enabkvwnmkg")) {
                        if (appConf.articleStoryFont.name.contains("Bold")) {
                            storyUI.setTypeface(ResourcesCompat.getFont(this, R.font._enabkvwnmkg), Typeface.BOLD);
                            storyUI_landscape.setTypeface(ResourcesCompat.getFont(this, R.font._enabkvwnmkg), Typeface.BOLD);
                        }
                        else {
                            storyUI.setTypeface(ResourcesCompat.getFont(this, R.font._enabkvwnmkg));
                            storyUI_landscape.setTypeface(ResourcesCompat.getFont(this, R.font._enabkvwnmkg));
                        }
                    }
                    if (appConf.articleStoryFont.name.toLowerCase().contains("hx2iutkyw6iz")) {
                        if (appConf.articleStoryFont.name.contains("Bold")) {
                            storyUI.setTypeface(ResourcesCompat.getFont(this, R.font.hx2iutkyw6iz), Typeface.BOLD);
                            storyUI_landscape.setTypeface(ResourcesCompat.getFont(this, R.font.hx2iutkyw6iz), Typeface.BOLD);
                        }
                        else {
                            storyUI.setTypeface(ResourcesCompat.getFont(this, R.font.hx2iutkyw6iz));
                            storyUI_landscape.setTypeface(ResourcesCompat.getFont(this, R.font.hx2iutkyw6iz));
                        }
                    }
                    else if (appConf.articleStoryFont.name.toLowerCase().contains("josefinsans")) {
                        if (appConf.articleStoryFont.name.contains("bold")) {
                            storyUI.setTypeface(ResourcesCompat.getFont(this, R.font.josefinsans_bold), Typeface.BOLD);
                            storyUI_landscape.setTypeface(ResourcesCompat.getFont(this, R.font.josefinsans_bold), Typeface.BOLD);
                        }
                        else {
                            storyUI.setTypeface(ResourcesCompat.getFont(this, R.font.josefinsans_regular));
                            storyUI_landscape.setTypeface(ResourcesCompat.getFont(this, R.font.josefinsans_regular));
                        }
                    }
                    else if (appConf.articleStoryFont.name.toLowerCase().contains("roboto")) {
                        if (appConf.articleStoryFont.name.contains("bold")) {
                            storyUI.setTypeface(ResourcesCompat.getFont(this, R.font.roboto_bold), Typeface.BOLD);
                            storyUI_landscape.setTypeface(ResourcesCompat.getFont(this, R.font.roboto_bold), Typeface.BOLD);
                        }
                        else {
                            storyUI.setTypeface(ResourcesCompat.getFont(this, R.font.roboto_regular));
                            storyUI_landscape.setTypeface(ResourcesCompat.getFont(this, R.font.roboto_regular));
                        }
                    }
                }
                if (appConf.articlePubDateFont != null) {
                    appConf.articlePubDateFont.applyTo(pubDateUI, true);
                    appConf.articlePubDateFont.applyTo(pubDateUI_landscape, true);
                    // bold
                    if (appConf.articlePubDateFont.name.toLowerCase().contains("_enabkvwnmkg")) {
                        if (appConf.articlePubDateFont.name.contains("Bold")) {
                            pubDateUI.setTypeface(ResourcesCompat.getFont(this, R.font._enabkvwnmkg), Typeface.BOLD);
                            pubDateUI_landscape.setTypeface(ResourcesCompat.getFont(this, R.font._enabkvwnmkg), Typeface.BOLD);
                        }
                        else {
                            pubDateUI.setTypeface(ResourcesCompat.getFont(this, R.font._enabkvwnmkg));
                            pubDateUI_landscape.setTypeface(ResourcesCompat.getFont(this, R.font._enabkvwnmkg));
                        }
                    }
                    else if (appConf.articlePubDateFont.name.toLowerCase().contains("hx2iutkyw6iz")) {
                        if (appConf.articlePubDateFont.name.contains("Bold")) {
                            pubDateUI.setTypeface(ResourcesCompat.getFont(this, R.font.hx2iutkyw6iz), Typeface.BOLD);
                            pubDateUI_landscape.setTypeface(ResourcesCompat.getFont(this, R.font.hx2iutkyw6iz), Typeface.BOLD);
                        }
                        else {
                            pubDateUI.setTypeface(ResourcesCompat.getFont(this, R.font.hx2iutkyw6iz));
                            pubDateUI_landscape.setTypeface(ResourcesCompat.getFont(this, R.font.hx2iutkyw6iz));
                        }
                    }
                    else if (appConf.articlePubDateFont.name.toLowerCase().contains("josefinsans")) {
                        if (appConf.articlePubDateFont.name.contains("bold")) {
                            pubDateUI.setTypeface(ResourcesCompat.getFont(this, R.font.josefinsans_bold), Typeface.BOLD);
                            pubDateUI_landscape.setTypeface(ResourcesCompat.getFont(this, R.font.josefinsans_bold), Typeface.BOLD);
                        }
                        else {
                            pubDateUI.setTypeface(ResourcesCompat.getFont(this, R.font.josefinsans_regular));
                            pubDateUI_landscape.setTypeface(ResourcesCompat.getFont(this, R.font.josefinsans_regular));
                        }
                    }
                    else if (appConf.articlePubDateFont.name.toLowerCase().contains("roboto")) {
                        if (appConf.articlePubDateFont.name.contains("bold")) {
                            pubDateUI.setTypeface(ResourcesCompat.getFont(this, R.font.roboto_bold), Typeface.BOLD);
                            pubDateUI_landscape.setTypeface(ResourcesCompat.getFont(this, R.font.roboto_bold), Typeface.BOLD);
                        }
                        else {
                            pubDateUI.setTypeface(ResourcesCompat.getFont(this, R.font.roboto_regular));
                            pubDateUI_landscape.setTypeface(ResourcesCompat.getFont(this, R.font.roboto_regular));
                        }
                    }
                }
            }
            catch (Exception ep) {
                LogUtils.e(ep);
            }

            // getTextSize returns pixels, so dividing by pixelDensity gives dp, the unit every
            // later setTextSize call uses.
            textSize = this.storyUI.getTextSize() / MainActivity.pixelDensity;
            textSizeSubtitle = this.subtitleUI.getTextSize() / MainActivity.pixelDensity;
            textSizeTitle = this.titleUI.getTextSize() / MainActivity.pixelDensity;
            textSizePubDate = this.pubDateUI.getTextSize() / MainActivity.pixelDensity;
            LogUtils.v("FONT SIZE = " + textSize + " dp");

            // A stored story size rescales all four sizes by one factor, so their ratios hold. For
            // example, a story size of 16 dp with a stored 20 gives f = 1.25, so a 24 dp title
            // becomes 30 dp.
            if (dataManager.isFontSizeSet()) {
                float fontSize = dataManager.getFontSize();
                float f = fontSize / textSize;
                textSize *= f;

                LogUtils.v("FONT isFontSizeSet = " + textSize + " dp");

                storyUI.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                storyUI_landscape.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

                textSizeSubtitle *= f;
                subtitleUI.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeSubtitle);
                subtitleUI_landscape.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeSubtitle);

                textSizeTitle *= f;
                titleUI.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeTitle);
                titleUI_landscape.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeTitle);

                textSizePubDate *= f;
                pubDateUI.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizePubDate);
                pubDateUI_landscape.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizePubDate);
            }
            // The bookmark icon reflects articleID before any content has loaded.
            this.btsaved = (ImageView) findViewById(R.id.btSaveArticle);
            showSavedButton(articleID);
            // With no share channels, both the share button and its separator are removed.
            int channelsCount = mainActivity.getShareChannelsCount();
            if (channelsCount < 1) {
                findViewById(R.id.btShare).setVisibility(View.GONE);
                findViewById(R.id.btShareSeparator).setVisibility(View.GONE);
            }

            // Content loading is handed to MainActivity.runTask with this activity and the config.
            // The progress bar stays visible until a show method or resetArticleViews hides it.
            mainActivity.runTask(new LoadArticleInBackgroundRunnable(this, config), true);
        }
        catch (Exception ex) {
            LogUtils.e("Exception in onCreate", ex);
            finish();
            return;
        }

    }

    /**
     * Both helpers return true, which in Android's long-click contract marks the press as handled,
     * so no further long-press action follows.
     */
    static boolean consumeLongClick(View view) {
        return true;
    }
    static boolean consumeLongClickLandscape(View view) {
        return true;
    }


    /**
     * Marks when reading was interrupted. onResume uses this to leave the paused time out of the
     * reading duration.
     */
    @Override
    protected void onPause() {
        super.onPause();
        breakTime = new Date().getTime();
    }

    @Override
    protected void onResume() {
        // Shifts startTime forward by the paused time, so now minus startTime counts only reading
        // time. For example, if reading starts at 0 s, pauses at 30 s and resumes at 100 s,
        // startTime becomes 70 s, so at 110 s the duration is 40 s. On the first resume both
        // fields are 0, so startTime becomes the current time.
        startTime = new Date().getTime() - (breakTime - startTime);
        try {
            // Same auto-rotate rule as in onCreate, so a settings change made while away takes
            // effect on return.
            if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        } catch (IllegalStateException exip) {
            exip.printStackTrace();
        }

        super.onResume();
    }

    /**
     * Loads ivwAricleCountUrl, when it is configured, into the hidden wvIvwArticleCount WebView
     * with JavaScript on. Nothing is read back from the page.
     */
    private void executeIvwArticleCount() {
        String urlString = dataManager.getConfig().ivwAricleCountUrl;
        if (CommonUtils.notEmpty(urlString)) {
            WebView wvIvwArticleCount = findViewById(R.id.wvIvwArticleCount);
            wvIvwArticleCount.getSettings().setJavaScriptEnabled(true);
            wvIvwArticleCount.loadUrl(urlString);
        }
    }


    /**
     * Sets the HTML zoom back to exactly textSize. applyOrientationLayout first sets textSize + 1
     * and posts a runnable for the matching orientation 500 ms later.
     */
    void zoomLandscapeHtml() {
        setHtmlTextZoom(storyHtmlUi_landscape, textSize);
    }

    void zoomPortraitHtml() {
        setHtmlTextZoom(storyHtmlUi, textSize);
    }

    /**
     * Returns an integer percentage: 16 dp gives 80 and 22 dp gives 110. The cast drops fractions,
     * so 16.5 dp gives 82.
     */
    private void setHtmlTextZoom(WebView webView, float textSize) {
        // text size 20 corresponds to 100% zoom
        webView.getSettings().setTextZoom((int) (textSize / 20.0F * 100.0F));
    }

    /**
     * Pushes the four current dp sizes to both layouts and sets both WebView zooms. It then hands
     * the sizes to dataManager.setFontSize; onCreate reads them back through isFontSizeSet and
     * getFontSize next time. In landscape, an image relayout is queued first, tied to the
     * landscape subtitle view.
     */
    private void applyLetterSize() {

        LogUtils.v("applyLetterSize - " + textSize);

        if (isLandscape()) {
            Tools.runAfterLayout(subtitleUI_landscape, new RelayoutImagesRunnable(this));
        }

        storyUI.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        subtitleUI.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeSubtitle);
        titleUI.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeTitle);
        pubDateUI.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizePubDate);

        storyUI_landscape.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        subtitleUI_landscape.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeSubtitle);
        titleUI_landscape.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeTitle);
        pubDateUI_landscape.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizePubDate);


        setHtmlTextZoom(storyHtmlUi_landscape, textSize);
        setHtmlTextZoom(storyHtmlUi, textSize);
        storyHtmlUi_landscape.requestLayout();

        // onDestroy later calls dataManager.saveSettings.
        dataManager.setFontSize(textSize, textSizeSubtitle, textSizeTitle, textSizePubDate);
    }



    /**
     * Passes null, so layoutImages takes the bitmap currently shown in the portrait view.
     */
    void relayoutImages() {
        layoutImages(null);
    }

    /**
     * Last bitmap laid out by layoutImages, kept so layoutImagesWithResult can apply it again
     * after the delayed landscape pass.
     */
    Bitmap myResult = null;
    /**
     * A value of -1 means not measured yet. setImageBitmap2ndFlavour fills each orientation's pair
     * on its first call and then keeps it for the life of the activity.
     */
    private int ivWidth = -1;
    private int ivHeight = -1;
    private int ivWidthPortrait = -1;
    private int ivHeightPortrait = -1;

    /**
     * With server-side scaling on, rewrites the image address so the server returns a JPEG bounded
     * by the view size, using 500 for a side that still measures 0. An existing tn=MEDIUM or
     * &tn=SCALE is replaced at that spot; otherwise the parameters go right after the question
     * mark; otherwise a new query is appended. For example, img.jpg in a 300×200 view becomes
     * img.jpg?tn=SCALE&format=JFIF&boundingWidth=300&boundingHeight=200&fb=MEDIUM&resolution=1000.
     * Without scaling, the address comes back unchanged.
     */
    private String correctMediumResUrl(ImageView iv, String url) {
        Log.d("ArticleViewActivity", "correctMediumResUrl() url: "+url);
        boolean bOwnScaling = dataManager.getConfig().scaleOnServer;
        if(bOwnScaling) {
            int dWidth = (iv.getWidth() > 0) ? iv.getWidth() : 500;
            int dHeight = (iv.getHeight() > 0) ? iv.getHeight() : 500;
            String sScale = "tn=SCALE&format=JFIF&boundingWidth=" + dWidth + "&boundingHeight=" + dHeight;
            String sScaleWithQuality = sScale + "&fb=MEDIUM&resolution=1000";

            if (url.contains("tn=MEDIUM")) {
                url = url.replace("tn=MEDIUM", sScaleWithQuality);
            } else if (url.contains("&tn=SCALE")) {
                url = url.replace("&tn=SCALE", sScaleWithQuality);
            } else if (url.contains("?")) {
                url = url.replace("?", "?" + sScaleWithQuality + "&");
            } else {
                url = url+"?"+sScaleWithQuality;
            }
        }
        return url;
    }

    void layoutImagesWithResult(){
        layoutImages(myResult);
    }
    /**
     * Blocks its calling thread for one second, so it belongs off the UI thread.
     * watchLandscapeOnce runs it on a new Thread, and the layout work is posted back with
     * runOnUiThread.
     */
    void waitAndShowLandscape(){
        CommonUtils.tryToSleep(1000);
        runOnUiThread(new LayoutImagesWithResultRunnable(this));
    }


    /**
     * Steps dir articles through navigationArray, wrapping at both ends. With five articles, index
     * 0 and dir -1 gives 4, and index 4 and dir 1 gives 0. Read-aloud is stopped first. Nothing
     * happens without a list, or while the progress bar is visible, so a swipe during a load is
     * ignored.
     */
    protected void loadArticle(int dir) {
        stopText2SpeechUtil();
        if (navigationArray == null)
            return;
        if (findViewById(R.id.initProgressBar).getVisibility() != View.GONE)
            return;
        try {
            // The data source is fetched again from MainActivity.instance on every step.
            dataManager = MainActivity.instance.getDataSource();
            AppConfig appConf = dataManager.getConfig();
            // Correct current Article id
            currentNavigationIndex += dir;
            if (currentNavigationIndex < 0)
                currentNavigationIndex = navigationArray.size() - 1;
            else if (currentNavigationIndex >= navigationArray.size())
                currentNavigationIndex = 0;
            // In saved-article mode both ids follow the list. Otherwise articleID and storyURL
            // come from the two parallel arrays at the same index.
            if(savedArticleId!=null){
                articleID = savedArticleId = navigationArray.get(currentNavigationIndex);
            } else if (navigationArray.size() > 0) {
                articleID = navigationArray.get(currentNavigationIndex);
                storyURL = navArr2.getString(currentNavigationIndex);
            }

            // The same paywall gate as in onCreate, now for the newly chosen article. A result of
            // "no" or "register" closes the screen.
            if (!paymentChecked && !(fromPDF)) {
                QueryData cachedQueryData = dataManager.getCachedQueryData(articleID);
                MeteredPaywallUtil.DynamicContentAccess contentAccess = mainActivity.isDynamicContentAvailable(false, cachedQueryData);
                if( !fromPDF && contentAccess == MeteredPaywallUtil.DynamicContentAccess.no) {
                    finish();
                    mainActivity.askPaidContent();
                    return;
                }
                if (contentAccess == MeteredPaywallUtil.DynamicContentAccess.register) {
                    finish();
                    return;
                }
            }

            // Send reading time of the previous article to Google Analytics
            int duration = (int) ((new Date().getTime() - startTime) / 1000);
            // A reading-time hit is sent only when a previous article was loaded. startTime then
            // restarts for the new one.
            if (currentArticle != null) {
                GoogleAnalyticsUtils.sendArticleHit(this, currentArticle, duration);
            }
            startTime = new Date().getTime();
            // Load article
            findViewById(R.id.initProgressBar).setVisibility(View.VISIBLE);

            // The progress bar made visible above keeps further swipes out until the loaded
            // content, or the reset after a failure, hides it.
            mainActivity.runTask(new LoadArticleDataRunnable(this, appConf), true);

            // The buffer is first reset to the unmarked template. Then the new slot gets the mark
            // and the primaryColor span, as in onCreate.
            int index = currentNavigationIndex;
            positionStringBuffer.replace(0, positionString.length(),
                    positionString);
            Spannable spannablePositionString = new SpannableString(
                    positionStringBuffer
                            .replace(index * 2, index * 2 + 1,
                                    getResources().getString(
                                            R.string.page_indicator_mark))
                            .toString());
            spannablePositionString.setSpan(
                    new ForegroundColorSpan(getResources().getColor(
                            R.color.primaryColor)),
                    index * 2, index * 2 + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            pageIndicator.setText(spannablePositionString);
        } catch (Exception ex) {
            // Failures are only printed. By then the index and ids may already point to the new
            // article.
            ex.printStackTrace();
        }
    }

    /**
     * The flag makes this a one-shot per activity instance: after the first call, later
     * orientation changes return at once.
     */
    public void watchLandscapeOnce() {
        if(watchLandscapeWasCalled)
            return;
        watchLandscapeWasCalled = true;
        (new Thread(new WaitAndShowLandscapeRunnable(this))).start();
    }


    private boolean watchLandscapeWasCalled = false;
    /**
     * Runs on every configuration change. It flips the switcher to the child for the new shape,
     * starts the one-time delayed image pass, and in HTML mode rebuilds the WebView of the now
     * visible orientation.
     */
    void applyOrientationLayout() {
        int position = isLandscape() ? 1 : 0;
        if (position != switcher.getDisplayedChild()) {
            switcher.setDisplayedChild(position);

        }
        watchLandscapeOnce();

        if (dataManager.getConfig().article_as_html_view) { //reload html story
            if(isLandscape()) {
                // The WebView is replaced by a new one in the same parent, with copied layout
                // params and WRAP_CONTENT height. The old view is only removed, not destroyed. The
                // new one allows no file access, uses the shared client and is added last in its
                // parent.
                @SuppressLint("ResourceType") ViewGroup viewGroup = (ViewGroup) storyHtmlUi_landscape.getParent();
                viewGroup.removeView(storyHtmlUi_landscape);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(storyHtmlUi_landscape.getLayoutParams());
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT; //don't show scrollbar
                storyHtmlUi_landscape = new WebView(this);
                storyHtmlUi_landscape.setLayoutParams(params);
                storyHtmlUi_landscape.getSettings().setDomStorageEnabled(true);
                storyHtmlUi_landscape.getSettings().setJavaScriptEnabled(true);
                storyHtmlUi_landscape.getSettings().setAllowFileAccess(false);
                storyHtmlUi_landscape.setWebViewClient(client);
                // Without a loaded article, the new view stays empty but is still added.
                if (currentArticle != null) {
                    String path = currentArticle.html;
                    try {
                        path = path.replaceAll(regex_www, "https://www");
                        path = path.replaceAll(regex_link, "<a href='$0'>$0</a>");
                    } catch (NullPointerException en) {
                        en.printStackTrace();
                    } catch (IndexOutOfBoundsException ei) {
                        ei.printStackTrace();
                    }
                    storyHtmlUi_landscape.loadDataWithBaseURL(baseURL, path, "text/html", "utf-8", null);
                }
                viewGroup.addView(storyHtmlUi_landscape);
                // The zoom is set one step above textSize now, and the posted runnable handles the
                // step back half a second later.
                setHtmlTextZoom(storyHtmlUi_landscape, textSize+1);
                storyHtmlUi_landscape.postDelayed(new ZoomLandscapeHtmlRunnable(this), 500);

            } else {
                @SuppressLint("ResourceType") ViewGroup viewGroup = (ViewGroup) storyHtmlUi.getParent();
                viewGroup.removeView(storyHtmlUi);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(storyHtmlUi.getLayoutParams());
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT; //don't show scrollbar
                storyHtmlUi = new WebView(this);
                storyHtmlUi.setLayoutParams(params);
                storyHtmlUi.getSettings().setDomStorageEnabled(true);
                storyHtmlUi.getSettings().setJavaScriptEnabled(true);
                storyHtmlUi.getSettings().setAllowFileAccess(false);
                storyHtmlUi.setWebViewClient(client);
                if (currentArticle != null) {
                    String path = currentArticle.html;
                    try {
                        path = path.replaceAll(regex_www, "https://www");
                        path = path.replaceAll(regex_link, "<a href='$0'>$0</a>");
                    } catch (NullPointerException en) {
                        en.printStackTrace();
                    } catch (IndexOutOfBoundsException ei) {
                        ei.printStackTrace();
                    }
                    storyHtmlUi.loadDataWithBaseURL(baseURL, path, "text/html", "utf-8", null);
                }
                viewGroup.addView(storyHtmlUi);
                setHtmlTextZoom(storyHtmlUi, textSize+1);
                // restore font size
                storyHtmlUi.postDelayed(new ZoomPortraitHtmlRunnable(this), 500);

            }
        }

    }

    /**
     * Fits a bitmap into both image views. When none is given, it uses the one shown in the
     * portrait view, and does nothing if there is none. Only views already laid out, with height
     * above 0, are touched. With articleShowfullimage false, the bitmap is cropped to the view's
     * shape; with true, the view is resized to the bitmap's shape. The bitmap is then remembered
     * in myResult.
     */
    public void layoutImages(Bitmap bm) {
        if (bm == null) {
            bm = getArticleBitmap();
            if (bm == null)
                return;
        }


        ImageView ivPortrait = imgPortrait;
        ImageView ivLandscape = imgLandscape;

        if (!dataManager.getConfig().articleShowfullimage) {
            if (ivPortrait != null && ivPortrait.getHeight() > 0)
                setImageBitmap(ivPortrait, bm);

            if (ivLandscape != null && ivLandscape.getHeight() > 0)
                setImageBitmap(ivLandscape, bm);
        } else {
            if (ivPortrait != null && ivPortrait.getHeight() > 0)
                setImageBitmap2ndFlavour(ivPortrait, bm, true);

            if (ivLandscape != null && ivLandscape.getHeight() > 0)
                setImageBitmap2ndFlavour(ivLandscape, bm, false);
        }
        myResult = bm;
    }



    /**
     * Loader used on swipes. In saved-article mode it reads the saved copy. Otherwise, for e-paper
     * articles, it tries the edition's h.<id>.xml in HTML mode and then a.<id>.xml; id 123 in HTML
     * mode looks for h.123.xml, then a.123.xml. Only if that gives nothing does it fetch storyURL.
     * On success, nodeXmlId is set and showArticleContent is posted to the UI thread.
     */
    void loadArticleData(AppConfig appConf) {
        if (savedArticleId != null) {
            currentArticle = dataManager.getSavedArticleData(savedArticleId);
        } else {
            currentArticle = null;

            if (fromPDF && MainActivity.pdfEditionDisplayed != null) {
                File file = null;
                File pdfDir = NewsstandUtils.getNewsStandPdfDirectory(dataManager, MainActivity.pdfEditionDisplayed);
                if (appConf.article_as_html_view) {
                    file = new File(pdfDir, "h." + articleID + ".xml");
                    if (!file.exists())
                        file = new File(pdfDir, "a." + articleID + ".xml");
                }
                else {
                    file = new File(pdfDir, "a." + articleID + ".xml");
                }
                if (file.exists()) {
                    currentArticle = dataManager.getStoryData(file, appConf.article_as_html_view);
                }
            }

            if (currentArticle == null)
                currentArticle = dataManager.getStoryData(storyURL, dataManager.getConfig().article_as_html_view);

            // No data at all: both layouts are cleared on the UI thread, which also hides the
            // progress bar.
            if (currentArticle == null) {
                runOnUiThread(new ResetArticleViewsRunnable(this));
                return;
            }
            currentArticle.nodeXmlId = articleID;
        }
        // Only saved-article mode can reach this with null, when no saved copy exists. The screen
        // then closes.
        if( currentArticle == null) {
            finish();
            return;
        }
        if (currentArticle != null) {
            // A saved copy may already carry an id, so only a missing one is filled in.
            if (currentArticle.nodeXmlId == null)
                currentArticle.nodeXmlId = articleID;
            runOnUiThread(new ShowArticleContentRunnable(this, appConf));
        }
    }


    /**********   Article Methods  ************/

    void showArticleContent(AppConfig appConf) {

        // Runs on the UI thread. It clears the old images, refreshes the bookmark icon and hides
        // the progress bar, which lets swipes through again. It then fills the title, date, body,
        // image and media for both layouts. Any exception is only logged, which can leave the
        // screen partly updated.
        try {
            imgPortrait.setImageBitmap(null);
            imgLandscape.setImageBitmap(null);
            showSavedButton(articleID);
            findViewById(R.id.initProgressBar).setVisibility(View.GONE);
            // An empty title hides both title views. Otherwise they are made visible again,
            // because an earlier article may have hidden them.
            if (isEmpty(currentArticle.title)) {
                titleUI.setVisibility(View.GONE);
                titleUI_landscape.setVisibility(View.GONE);
            }
            else {
                titleUI.setVisibility(View.VISIBLE);
                titleUI_landscape.setVisibility(View.VISIBLE);
                // prepareArticleTitle drops trailing no-break spaces before the text is parsed as
                // HTML.
                titleUI.setText(Html.fromHtml(prepareArticleTitle(currentArticle.title)));
                titleUI_landscape.setText(Html.fromHtml(prepareArticleTitle(currentArticle.title)));
            }
            // The date appears only when the app config has a date format and the article has a
            // date. The portrait view parses the formatted text as HTML; the landscape view shows
            // it as plain text.
            if (mainActivity.getAppConf().sdf_publication_date != null && currentArticle.publicationDate != null) {
                pubDateUI.setVisibility(View.VISIBLE);
                pubDateUI_landscape.setVisibility(View.VISIBLE);
                pubDateUI.setText(Html.fromHtml(mainActivity.getAppConf().sdf_publication_date.format(currentArticle.publicationDate)));
                pubDateUI_landscape.setText(mainActivity.getAppConf().sdf_publication_date.format(currentArticle.publicationDate));
            }
            else {
                pubDateUI.setVisibility(View.GONE);
                pubDateUI_landscape.setVisibility(View.GONE);
            }
            // Each newly shown article loads the article-count page again.
            executeIvwArticleCount();
            storyUI.setText(Html.fromHtml(currentArticle.summary));
            storyUI_landscape.setText(Html.fromHtml(currentArticle.summary));

            // In HTML mode both WebViews are destroyed and replaced by fresh ones in the same
            // parents. Each new view gets copied layout params, WRAP_CONTENT height, DOM storage,
            // JavaScript, no file access and the shared client. Both receive the same
            // link-processed HTML and a zoom matching textSize.
            if (appConf.article_as_html_view) {
                // replace the old webview with a new one
                @SuppressLint("ResourceType") ViewGroup viewGroup = (ViewGroup) storyHtmlUi.getParent();
                viewGroup.removeView(storyHtmlUi);

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(storyHtmlUi.getLayoutParams());
                storyHtmlUi.destroy();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT; //don't show scrollbar
                storyHtmlUi = new WebView(this);
                storyHtmlUi.setLayoutParams(params);
                storyHtmlUi.getSettings().setDomStorageEnabled(true);
                storyHtmlUi.getSettings().setJavaScriptEnabled(true);
                storyHtmlUi.getSettings().setAllowFileAccess(false);
                storyHtmlUi.setWebViewClient(client);
                String path = currentArticle.html;
                try {
                    path = path.replaceAll(regex_www, "https://www");
                    path = path.replaceAll(regex_link, "<a href='$0'>$0</a>");
                } catch (NullPointerException | IndexOutOfBoundsException en) {
                    en.printStackTrace();
                }
                storyHtmlUi.loadDataWithBaseURL(baseURL, path, "text/html", "utf-8", null);
                viewGroup.addView(storyHtmlUi);
                setHtmlTextZoom(storyHtmlUi, textSize);

                // replace the old landscape webview with a new one
                ViewGroup viewGroup_ = (ViewGroup) storyHtmlUi_landscape.getParent();
                viewGroup_.removeView(storyHtmlUi_landscape);

                ViewGroup.LayoutParams params_ = new ViewGroup.LayoutParams(storyHtmlUi_landscape.getLayoutParams());
                storyHtmlUi_landscape.destroy();
                params_.height = ViewGroup.LayoutParams.WRAP_CONTENT; //don't show scrollbar
                storyHtmlUi_landscape = new WebView(this);
                storyHtmlUi_landscape.setLayoutParams(params_);
                storyHtmlUi_landscape.getSettings().setDomStorageEnabled(true);
                storyHtmlUi_landscape.getSettings().setJavaScriptEnabled(true);
                storyHtmlUi_landscape.getSettings().setAllowFileAccess(false);
                storyHtmlUi_landscape.setWebViewClient(client);
                storyHtmlUi_landscape.loadDataWithBaseURL(baseURL, path, "text/html", "utf-8", null);
                viewGroup_.addView(storyHtmlUi_landscape);
                setHtmlTextZoom(storyHtmlUi_landscape, textSize);
            }

            // The subtitle is shown as plain, trimmed text in both layouts, or hidden when it is
            // empty.
            if (!isEmpty(currentArticle.imageSubtitle)) {
                subtitleUI.setText(currentArticle.imageSubtitle.trim());
                subtitleUI_landscape.setText(currentArticle.imageSubtitle.trim());
                subtitleUI.setVisibility(View.VISIBLE);
                subtitleUI_landscape.setVisibility(View.VISIBLE);
            } else {
                subtitleUI.setVisibility(View.GONE);
                subtitleUI_landscape.setVisibility(View.GONE);
            }

            LogUtils.i("currentArticle.imageURL: "+currentArticle.imageURL);
            // With no image address, both image views and the landscape spacer are removed from
            // layout.
            if (isEmpty(currentArticle.imageURL)) {
                imgPortrait.setVisibility(View.GONE);
                imgLandscape.setVisibility(View.GONE);
                centeredLandscapeView.setVisibility(View.GONE);
            } else {
                // Only the view for the current orientation gets the download, but both views are
                // made visible. The address and the cache key from Helper.getImageKey go through
                // the same size rewrite. The rewritten key is stored as imageFile, and the address
                // is kept as a tag on the view.
                ImageView iv = imgPortrait;
                if (isLandscape()) {
                    iv = imgLandscape;
                }
                ImageLoadingTask task = new ImageLoadingTask(iv, 0);
                task.anim_2 = false;
                // A WeakReference lets the task refer back to this screen without keeping a
                // finished activity reachable.
                task.articleActivity = new WeakReference<>(this);
                String imageUrl = currentArticle.imageURL;
                String fileName = Helper.getImageKey(currentArticle, false);
                Log.d("ArticleViewActivity", "ArticleViewActivity Article Image url: "+imageUrl);
                imageUrl = correctMediumResUrl(iv, imageUrl);
                fileName = correctMediumResUrl(iv, fileName);
                currentArticle.imageFile = fileName;
                iv.setTag(R.integer.tag_article_imageview_url, imageUrl);
                task.executeNowOrLater(new String[]{imageUrl, fileName});
                iv.setVisibility(View.VISIBLE);
                imgLandscape.setVisibility(View.VISIBLE);
                imgPortrait.setVisibility(View.VISIBLE);
                centeredLandscapeView.setVisibility(View.INVISIBLE);
            }
            // Media handed in through the intent, under "em_" plus the article id, are used only
            // when the article brings none of its own. Bad JSON is logged and ignored.
            if (this.getIntent().hasExtra(ArticleViewActivity.EXTRA_MEDIA+"_"+currentArticle.getArticleID()) && !currentArticle.hasMedia()) {
                String media = this.getIntent().getStringExtra(ArticleViewActivity.EXTRA_MEDIA+"_"+currentArticle.getArticleID());
                try {
                    LogUtils.i("EXTRA_MEDIA: "+media);
                    currentArticle.mediasFromJSON(media);
                } catch (Exception ex) {
                    LogUtils.e(ex);
                }
            }


            // Media icons are rebuilt from scratch for each article, so icons from the previous
            // one never stay behind.
            @SuppressLint("ResourceType") LinearLayout mediaHolder = (LinearLayout) findViewById(R.id.mediaHolder);
            mediaHolder.removeAllViews();
            // hasMedia is asked both before and after processMedia, and icons are built only if it
            // still holds after processing.
            if (currentArticle.hasMedia()) {
                currentArticle.processMedia();
                LogUtils.v("ART MEDIA: "+currentArticle.getMediaJSON(2));

                if (currentArticle.hasMedia()) {
                    int mediasCount = mediasCount();

                    // Mode 0 shows one "plus" icon that opens the first media. Other modes show one
                    // icon per node that has an icon bitmap, and mode 1 stops after the first such
                    // icon.
                    if (getResources().getInteger(R.integer.handle_allmedianodes_equals) == 0) {
                        // Icons appear only when mediasCount reaches mediaMinElementsArticleCount.
                        // With a minimum of 3, a lead image plus a two-image gallery is enough.
                        if (appConf.mediaMinElementsArticleCount <= mediasCount) {
                            Bitmap bitmap = mainActivity.getAppConf().getMediaIcon(AppConfig.MediaIconType.plus);
                            ViewGroup x = (ViewGroup) getLayoutInflater().inflate(R.layout.article_media_icon, mediaHolder, false);
                            ImageView btMedia = (ImageView) x.findViewById(R.id.btMedia);
                            btMedia.setOnClickListener(new MediaButtonClickListener(this));
                            btMedia.setImageBitmap(bitmap);
                            // The plus icon and its container both carry the first media node as a
                            // tag. pressed_btMedia acts only on views tagged with such a node.
                            btMedia.setTag(currentArticle.medias.get(0));
                            x.setTag(currentArticle.medias.get(0));
                            mediaHolder.addView(x);
                        }

                    } else {
                        if (appConf.mediaMinElementsArticleCount <= mediasCount) {
                            // Nodes without content are skipped, and so are nodes whose type has
                            // no icon bitmap.
                            for (PDFTitle.MediaNode mediaNode : currentArticle.medias) {
                                if (mediaNode.hasContent()) {
                                    Bitmap bitmap = mainActivity.getAppConf().getMediaIcon(mediaNode.type);
                                    if (bitmap != null) {
                                        ViewGroup x = (ViewGroup) getLayoutInflater().inflate(R.layout.article_media_icon, mediaHolder, false);
                                        ImageView btMedia = (ImageView) x.findViewById(R.id.btMedia);
                                        btMedia.setImageBitmap(bitmap);
                                        btMedia.setTag(mediaNode);
                                        x.setTag(mediaNode);
                                        mediaHolder.addView(x);
                                        if (getResources().getInteger(R.integer.handle_allmedianodes_equals) == 1)
                                            break;
                                    }
                                } else {
                                    continue;
                                }
                            }
                        }
                    }
                }
            }
            {
                // Both scroll views return to the top for the new article.
                ScrollView sc = (ScrollView) findViewById(R.id.art_sc_p);
                sc.scrollTo(0, 0);
                sc = (ScrollView) findViewById(R.id.art_sc_l);
                sc.scrollTo(0, 0);
            }

        } catch (Exception ex) {
            LogUtils.e("error in loadArticle", ex);
        }
    }

    /**
     * Loader for the first article. It uses the same saved-copy and e-paper file lookup as
     * loadArticleData. When nothing loads it simply returns, posting nothing and resetting no
     * views. On success it posts showArticleContentFromPdf. Exceptions are logged.
     */
    void loadArticleInBackground(AppConfig appConf) {
        try {
            if (savedArticleId != null) {
                LogUtils.d("PDFBOX getSavedArticleData: "+savedArticleId);
                currentArticle = dataManager.getSavedArticleData(savedArticleId);
            } else {

                if (fromPDF && MainActivity.pdfEditionDisplayed != null) {
                    File file = null;
                    File pdfDir = NewsstandUtils.getNewsStandPdfDirectory(dataManager, MainActivity.pdfEditionDisplayed);
                    if (appConf.article_as_html_view) {
                        LogUtils.d("PDFBOX article_as_html_view file: h."+articleID+".xml");
                        file = new File(pdfDir, "h." + articleID + ".xml");
                        if (!file.exists()) {
                            LogUtils.d("PDFBOX article.exists: a."+articleID+".xml");
                            file = new File(pdfDir, "a." + articleID + ".xml");
                        }
                    }
                    else {
                        LogUtils.d("PDFBOX !article_as_html_view a."+articleID+".xml");
                        file = new File(pdfDir, "a." + articleID + ".xml");
                    }
                    if (file.exists()) {
                        currentArticle = dataManager.getStoryData(file, appConf.article_as_html_view);
                    }
                }

                // When the device is online, a network story that loads replaces any data already
                // read from the PDF file. Otherwise, the file data read above is kept.
                if (AndroidUtils.isNetworkConnected(MainActivity.instance)) {
                    QueryData networkArticle = dataManager.getStoryData(storyURL, appConf.article_as_html_view);
                    if (networkArticle != null)
                        currentArticle = networkArticle;
                }

                // Nothing loaded from file or network, so no UI runnable is posted.
                if (currentArticle == null) {

                    return;
                }
                currentArticle.nodeXmlId = articleID;
            }
            if (currentArticle != null) {
                if (currentArticle.nodeXmlId == null)
                    currentArticle.nodeXmlId = articleID;
                runOnUiThread(new ShowArticleContentFromPdfRunnable(this, appConf));
            }
        } catch (Exception ex) {
            LogUtils.e(ex);
        }
    }

    /**
     * UI rendering for the first article. Unlike showArticleContent, it makes links in the story
     * text clickable, parses the subtitle as HTML, reloads HTML into the existing WebViews instead
     * of replacing them, and reads intent media from the plain EXTRA_MEDIA key. Exceptions are
     * logged.
     */
    void showArticleContentFromPdf(AppConfig appConf) {
        try {
            findViewById(R.id.initProgressBar).setVisibility(View.GONE);
            if (isEmpty(currentArticle.title)){
                titleUI.setVisibility(View.GONE);
                titleUI_landscape.setVisibility(View.GONE);

            }
            else {
                // This path only ever hides the title views for an empty title; it never sets them
                // VISIBLE.
                titleUI.setText(Html.fromHtml(prepareArticleTitle(currentArticle.title)));
                titleUI_landscape.setText(Html.fromHtml(prepareArticleTitle(currentArticle.title)));
            }

            if (mainActivity.getAppConf().sdf_publication_date != null && currentArticle.publicationDate != null) {
                pubDateUI.setText(Html.fromHtml(mainActivity.getAppConf().sdf_publication_date.format(currentArticle.publicationDate)));
                pubDateUI_landscape.setText(mainActivity.getAppConf().sdf_publication_date.format(currentArticle.publicationDate));
                pubDateUI.setVisibility(View.VISIBLE);
                pubDateUI_landscape.setVisibility(View.VISIBLE);
            }
            else {
                pubDateUI.setVisibility(View.GONE);
                pubDateUI_landscape.setVisibility(View.GONE);
            }
            storyUI.setText(Html.fromHtml(currentArticle.summary));
            storyUI_landscape.setText(Html.fromHtml(currentArticle.summary));
            // LinkMovementMethod makes taps on links in the parsed summary open them. Of the two
            // render paths, only this one sets it.
            storyUI.setMovementMethod(LinkMovementMethod.getInstance());
            storyUI_landscape.setMovementMethod(LinkMovementMethod.getInstance());

            // In HTML mode, the same link processing runs through reloadStoryHtml's runnable on
            // the current WebViews.
            if (appConf.article_as_html_view) {

                runOnUiThread(new ReloadStoryHtmlRunnable(this));
            }

            if (!isEmpty(currentArticle.imageSubtitle)) {
                // Here the subtitle is parsed as HTML; showArticleContent shows it as plain
                // trimmed text.
                subtitleUI.setText(Html.fromHtml(currentArticle.imageSubtitle.trim()));
                subtitleUI_landscape.setText(Html.fromHtml(currentArticle.imageSubtitle.trim()));
                subtitleUI.setVisibility(View.VISIBLE);
                subtitleUI_landscape.setVisibility(View.VISIBLE);
            }
            else{
                subtitleUI.setVisibility(View.GONE);
                subtitleUI_landscape.setVisibility(View.GONE);
            }

            LogUtils.i("ArticleViewActivity currentArticle.imageURL: "+currentArticle.imageURL);
            if (isEmpty(currentArticle.imageURL)) {
                imgPortrait.setVisibility(View.GONE);
                imgLandscape.setVisibility(View.GONE);
                centeredLandscapeView.setVisibility(View.GONE);
            } else {
                ImageView iv = imgPortrait;
                if (isLandscape()) {
                    iv = imgLandscape;
                }
                ImageLoadingTask task = new ImageLoadingTask(iv, 0);
                task.anim_2 = false;
                task.articleActivity = new WeakReference<ArticleViewActivity>(this);
                String imageUrl = currentArticle.imageURL;
                String fileName = Helper.getImageKey(currentArticle, false);
                Log.d("ArticleViewActivity", "ArticleViewActivity 2 Article Image url: "+imageUrl);
                imageUrl = correctMediumResUrl(iv, imageUrl);
                fileName = correctMediumResUrl(iv, fileName);
                currentArticle.imageFile = fileName;
                iv.setTag(R.integer.tag_article_imageview_url, imageUrl);
                task.executeNowOrLater(new String[]{imageUrl, fileName});
                // Only the image view for the current orientation is made visible here. The image
                // URL goes through the same size rewrite as in showArticleContent.
                iv.setVisibility(View.VISIBLE);
                centeredLandscapeView.setVisibility(View.INVISIBLE);
            }

            LogUtils.i("PDFBOX MEDIA articleID: "+articleID);
                    LogUtils.i("PDFBOX MEDIA currentArticleImageURL: "+currentArticle.imageURL);
                            LogUtils.i("PDFBOX MEDIA hasExtra(EXTRA_MEDIA): "+this.getIntent().hasExtra(ArticleViewActivity.EXTRA_MEDIA));
                                    LogUtils.i("PDFBOX MEDIA hasMedia: "+currentArticle.hasMedia());
            // Intent media under the plain EXTRA_MEDIA key fill in only when the article has none.
            // JSON errors are logged together with the raw string.
            if (this.getIntent().hasExtra(ArticleViewActivity.EXTRA_MEDIA) && !currentArticle.hasMedia()) {
                String media = this.getIntent().getStringExtra(ArticleViewActivity.EXTRA_MEDIA);
                try {
                    LogUtils.i("PDFBOX MEDIA: "+media);
                    currentArticle.mediasFromJSON(media);
                } catch (Exception ex) {
                    LogUtils.e("PDFBOX Exception: "+ex.getMessage()+" MEDIA: "+media);
                }
            }
            @SuppressLint("ResourceType") LinearLayout mediaHolder = (LinearLayout) findViewById(R.id.mediaHolder);
            mediaHolder.removeAllViews();
            if (currentArticle.hasMedia()) {

                LogUtils.i("ArticleViewActivity imageURL: "+currentArticle.imageURL);
                LogUtils.i("ArticleViewActivity hasMedia(): "+currentArticle.hasMedia());

                currentArticle.processMedia();
                LogUtils.i("ART MEDIA: "+currentArticle.getMediaJSON(2));

                if (currentArticle.hasMedia()) {
                    int mediasCount = mediasCount();
                    // Same icon rules as showArticleContent, except that the plus icon uses
                    // PdfMediaButtonClickListener.
                    if (getResources().getInteger(R.integer.handle_allmedianodes_equals) == 0) {
                        if (appConf.mediaMinElementsArticleCount <= mediasCount) {
                            Bitmap bitmap = mainActivity.getAppConf().getMediaIcon(AppConfig.MediaIconType.plus);
                            ViewGroup x = (ViewGroup) getLayoutInflater().inflate(R.layout.article_media_icon, mediaHolder, false);
                            ImageView btMedia = (ImageView) x.findViewById(R.id.btMedia);
                            btMedia.setOnClickListener(new PdfMediaButtonClickListener(this));
                            btMedia.setImageBitmap(bitmap);
                            btMedia.setTag(currentArticle.medias.get(0));
                            x.setTag(currentArticle.medias.get(0));
                            mediaHolder.addView(x);
                        }

                    } else {
                        if (appConf.mediaMinElementsArticleCount <= mediasCount) {
                            for (PDFTitle.MediaNode mediaNode : currentArticle.medias) {
                                if (mediaNode.hasContent()) {
                                    Bitmap bitmap = mainActivity.getAppConf().getMediaIcon(mediaNode.type);
                                    if (bitmap != null) {
                                        ViewGroup x = (ViewGroup) getLayoutInflater().inflate(R.layout.article_media_icon, mediaHolder, false);
                                        ImageView btMedia = (ImageView) x.findViewById(R.id.btMedia);
                                        btMedia.setImageBitmap(bitmap);
                                        btMedia.setTag(mediaNode);
                                        x.setTag(mediaNode);
                                        mediaHolder.addView(x);
                                        if (getResources().getInteger(R.integer.handle_allmedianodes_equals) == 1)
                                            break;
                                    }
                                } else {
                                    continue;
                                }
                            }
                        }
                    }
                }
            }


        } catch (Exception ex) {
            LogUtils.e("error in showArticleContentFromPdf", ex);
        }

    }

    /** The media count both render paths compare with mediaMinElementsArticleCount. */
    int mediasCount() {
        // The lead image counts as one item, a gallery counts each inner image, and
        // any other node with content counts one. An image, a 3-image gallery and a
        // video give 5.
        // A gallery given by URL alone has no inner images and counts none.
        int mediasCount = 0;
        if(CommonUtils.notEmpty(currentArticle.imageURL))
            mediasCount++;
        // Both render paths call this only after hasMedia has returned true for currentArticle.
        for (PDFTitle.MediaNode mediaNode : currentArticle.medias) {
            if (mediaNode.hasContent()) {
                if (mediaNode.type == PDFTitle.MediaType.gallery) {
                    if(mediaNode.innerImages!=null) {
                        mediasCount += mediaNode.innerImages.size();
                    }
                } else {
                    mediasCount++;
                }
            }
        }
        return mediasCount;
    }

    /**
     * Loads the link-processed story HTML into the current portrait and landscape WebViews without
     * replacing them, then resets both zooms to textSize.
     */
    void reloadStoryHtml() {
        String path = currentArticle.html;
        try {
            path = path.replaceAll(regex_www, "https://www");
            path = path.replaceAll(regex_link, "<a href='$0'>$0</a>");
        } catch (NullPointerException | IndexOutOfBoundsException en) {
            en.printStackTrace();
        }
        storyHtmlUi.loadDataWithBaseURL(baseURL, path, "text/html", "utf-8", null);
        storyHtmlUi_landscape.loadDataWithBaseURL(baseURL, path, "text/html", "utf-8", null);
        setHtmlTextZoom(storyHtmlUi_landscape, textSize);
        setHtmlTextZoom(storyHtmlUi, textSize);
    }

    /**
     * Hides the bookmark button when the bar config for the current layout turns bookmarks off.
     * Otherwise ucho_a2 marks a null or unsaved id and ucho_b2 a saved one.
     */
    private void showSavedButton(String aID) {
        if (!dataManager.getConfig().getBarInfo(MainActivity.PHONE_LAYOUT).isBookmarksShown) {
            btsaved.setVisibility(View.GONE);
        } else {
            if (aID == null || !dataManager.isArticleSaved(aID)) {
                btsaved.setImageDrawable(getResources().getDrawable(R.drawable.ucho_a2));
            } else {
                btsaved.setImageDrawable(getResources().getDrawable(R.drawable.ucho_b2));
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Sends the reading time, in whole seconds, for the article on screen, then stops any
        // read-aloud and saves the data source's settings. Failures are logged, so super.onDestroy
        // still runs.
        Log.d("ArticleView", "onDestroy()");
        try {
            int duration = (int) ((new Date().getTime() - startTime) / 1000);
            GoogleAnalyticsUtils.sendArticleHit(this, currentArticle, duration);

            LogUtils.i("ArticleViewActivity.onDestroy called");

            stopText2SpeechUtil();

            dataManager.saveSettings();

        } catch (Exception ex) {
            LogUtils.e("Exception in ArticleViewActivity::onDestroy", ex);
        }
        super.onDestroy();
    }


    /**
     * Reading-time clock in milliseconds. startTime is when reading of the current article began,
     * shifted forward over pauses; breakTime is when the last pause began.
     */
    private long startTime = 0;
    private long breakTime = 0;

    /**
     * Button Events
     */

    public void pressed_btSaveArticle(View v) {
        // Toggles the bookmark of the loaded article through MainActivity and redraws the icon. It
        // does nothing before an article has loaded.
        if (currentArticle != null) {
            if (!dataManager.isArticleSaved(currentArticle.getArticleID())) {
                mainActivity.addArticleToFavorites(currentArticle);
            } else {
                mainActivity.removeArticleFromFavorites(currentArticle);
            }
            showSavedButton(currentArticle.getArticleID());
        }
    }

    public void pressed_btShare(View v) {
        // Sharing needs a loaded article; MainActivity handles the channel choice.
        if (currentArticle != null) {
            mainActivity.sharePressed(currentArticle, this);
        }
    }

    /**
     * Grows all four sizes by 10% while the story size is under 24 dp on phone layouts, or 32 dp
     * otherwise. The check comes before the growth, so 23 dp becomes 25.3 dp.
     */
    public void pressed_letterSizePlus(View v) {
        int maxSize = MainActivity.PHONE_LAYOUT ? 24 : 32;
        if (textSize < maxSize) {
            textSize *= 1.1;
            textSizeSubtitle *= 1.1;
            textSizeTitle *= 1.1;
            textSizePubDate *= 1.1;

            applyLetterSize();
        }
    }

    /**
     * Shrinks all four sizes by the same factor of 1.1 while the subtitle size, not the story
     * size, is above 7 dp on phone layouts or 9 dp otherwise. Here maxSize holds that lower bound.
     */
    public void pressed_letterSizeMinus(View v) {
        int maxSize = MainActivity.PHONE_LAYOUT ? 7 : 9;
        if (textSizeSubtitle > maxSize) {
            textSize /= 1.1;
            textSizeSubtitle /= 1.1;
            textSizeTitle /= 1.1;
            textSizePubDate /= 1.1;
            applyLetterSize();
        }
    }

    public void pressed_btCross(View v) {
        finish();
    }

    /**
     * Shows the letter-size popup 3 px below its button. setFocusable is called after the popup is
     * shown, and update() makes that change take effect on the open popup.
     */
    public void pressed_btLetterSize(View v) {
        LayoutInflater layoutInflater = (LayoutInflater) getLayoutInflater();
        View popupView = layoutInflater.inflate(R.layout.popup_lettersize, null);
        PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAsDropDown(findViewById(R.id.btLetterSize), 0, 3);
        popupWindow.setFocusable(true);
        popupWindow.update();
    }

    /**
     * Acts only on views tagged with a MediaNode. In mode 0, an e-paper article opens the node
     * alone, while any other article opens it with the shown image and its subtitle. Other modes
     * open all media of the article. The bitmap comes from the portrait image, else the landscape
     * one, and may be null.
     */
    public void pressed_btMedia(View v) {

        Object o = v.getTag();

        if (o instanceof PDFTitle.MediaNode) {

            Bitmap bitmap = null;
            if (imgPortrait.getDrawable() instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) imgPortrait.getDrawable()).getBitmap();
            } else if (imgLandscape.getDrawable() instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) imgLandscape.getDrawable()).getBitmap();
            }
            if(fromPDF && getResources().getInteger(R.integer.handle_allmedianodes_equals) == 0) {
                MainActivity.handleOpenMedia(((PDFTitle.MediaNode) o));
            } else if (getResources().getInteger(R.integer.handle_allmedianodes_equals) == 0) {
                MainActivity.handleOpenMedia((PDFTitle.MediaNode) o, bitmap, currentArticle.imageSubtitle);
            } else {
                MainActivity.handleOpenMedia(this, currentArticle);
            }
        }

    }

    /**
     * In mode 0, an article with media opens its whole media set. Otherwise the tapped image opens
     * alone with its subtitle and address. Any error, such as a drawable that is not a
     * BitmapDrawable, is swallowed, so the tap just does nothing.
     */
    public void clicked_image(View v) {
        try {
            if (currentArticle.hasMedia() && getResources().getInteger(R.integer.handle_allmedianodes_equals) == 0) {
                MainActivity.handleOpenMedia(this, currentArticle);
                Log.i("ArticleViewActivity", "clicked_image handleOpenMedia: id: " +currentArticle.getArticleID()+" imageURL: "+currentArticle.imageURL);
            } else {
                Bitmap bitmap = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
                Log.i("ArticleViewActivity", "clicked_image imageSubtitle: " +currentArticle.imageSubtitle+" imageURL: "+currentArticle.imageURL);
                ImageViewActivity.openForSingleImg(this, bitmap, currentArticle.imageSubtitle, currentArticle.imageURL);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * getCurrentFocus is null when no view has focus; that case lands in the empty catch and
     * leaves the keyboard as it is.
     */
    public void hideKeyBoard() {
        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception excp) {
        }
    }


    /**
     * Only the portrait view is read. The result is null when that view has no drawable or a
     * non-bitmap one.
     */
    public Bitmap getArticleBitmap() {
        try {
            return ((BitmapDrawable) imgPortrait.getDrawable()).getBitmap();
        } catch (Exception e) {
            return null;
        }
    }


    // ==============================================================================================
    // =========== RENDERING METHODS & HELPERS ======================================================
    // ==============================================================================================

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called when the activity handles configuration changes itself, so the views survive and
        // applyOrientationLayout adapts them. runOnUiThread runs the action at once when already
        // on the UI thread.
        super.onConfigurationChanged(newConfig);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyOrientationLayout();
            }
        });
    }


    /**
     * Compares the default display's width and height, so a square display counts as portrait.
     */
    boolean isLandscape() {

        Display d = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        d.getSize(point);
        return point.x > point.y;
    }

    /**
     * Whitespace-only strings count as not empty.
     */
    boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Restores the read icon, resets the pause icon and hides the pause button.
     */
    static void resetReadArticleButtons(ImageView btReadArticle, ImageView btPauseArticle) {
        btReadArticle.setImageResource(R.drawable.read_article);
        btPauseArticle.setImageResource(R.drawable.pause_article);
        btPauseArticle.setVisibility(View.GONE);
    }

    /**
     * Acts only when the speech object reports it has stopped. The reset is posted with
     * runOnUiThread, so this may be called from any thread.
     */
    void resetReadArticleButtonsOnStop(ImageView btReadArticle, ImageView btPauseArticle) {
        if (text2SpeechUtil != null && text2SpeechUtil.isStopped()) {
            runOnUiThread(new ResetReadArticleButtonsRunnable(btReadArticle, btPauseArticle));

        }
    }

    /**
     * Empties both layouts after a failed load and hides the progress bar, which lets swipes work
     * again. showSavedButton(null) shows the unsaved icon.
     */
    void resetArticleViews() {
        findViewById(R.id.initProgressBar).setVisibility(View.GONE);
        titleUI.setText("");
        titleUI_landscape.setText("");
        pubDateUI.setText("");
        pubDateUI_landscape.setText("");
        storyUI.setText("");
        storyUI_landscape.setText("");
        subtitleUI.setText("");
        subtitleUI_landscape.setText("");
        storyHtmlUi.loadData("", "text/html", "ISO-8859-1");
        storyHtmlUi_landscape.loadData("", "text/html", "ISO-8859-1");
        showSavedButton(null);
        imgPortrait.setImageBitmap(null);
        imgLandscape.setImageBitmap(null);
        imgPortrait.setVisibility(View.GONE);
        imgLandscape.setVisibility(View.GONE);
    }

    /**
     * Crops the bitmap to the view's aspect ratio before showing it. The view must already have a
     * non-zero width and height.
     */
    public void setImageBitmap(ImageView imageView, Bitmap bitmap) {
        double bitmapProportion =
                (1.0 * bitmap.getWidth()) / bitmap.getHeight();
        int newHeight = imageView.getHeight();
        int newWidth = imageView.getWidth();
        double newProportion = (1.0 * newWidth) / newHeight;

        // View relatively wider: keep the full width and take the matching height from the top. A
        // 400×200 view and an 800×600 bitmap give 200×800/400 = 400, so the top 800×400 is shown.
        // If that height exceeds the bitmap's, the whole bitmap is used.
        if (newProportion >= bitmapProportion) {
            int bitmapUsedHeight =
                    (newHeight * bitmap.getWidth()) / newWidth;

            if (bitmapUsedHeight > bitmap.getHeight()) {
                imageView.setImageBitmap(bitmap);
            } else {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmapUsedHeight);
                imageView.setImageBitmap(bitmap);
            }
        } else {
            // View relatively taller: keep the full height and cut a centred strip. A 300×300 view
            // and an 800×400 bitmap give a half width of 300×400/300/2 = 200, so the strip starts
            // at x 200 and is 400 pixels wide.
            int bitmapUsedWidth =
                    (newWidth * bitmap.getHeight()) / newHeight / 2;
            bitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2
                            - bitmapUsedWidth, 0, bitmapUsedWidth * 2,
                    bitmap.getHeight());
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Instead of cropping, resizes the view to the bitmap's shape inside a fixed box. The box
     * width is the view's first measured width and its height a dimension resource, each
     * remembered per orientation.
     */
    public void setImageBitmap2ndFlavour(ImageView imageView, Bitmap bitmap, boolean portrait) {
        float bitmapProportion =
                (1.0F * bitmap.getWidth()) / bitmap.getHeight();

        if (ivWidthPortrait < 0 && portrait) {
            ivWidthPortrait = imageView.getWidth();
            ivHeightPortrait = (int) getResources().getDimension(R.dimen.article_image_height_p);
        }
        if (ivWidth < 0 && !portrait) {
            ivWidth = imageView.getWidth();
            ivHeight = (int) getResources().getDimension(R.dimen.article_image_height_l);
        }

        int fWidth = (portrait) ? ivWidthPortrait : ivWidth;
        int fHeight = (portrait) ? ivHeightPortrait : ivHeight;

        float newProportion = (1.0F * fWidth) / fHeight;
        int newHeight;
        int newWidth;

        // Bitmap relatively taller than the box: fill the box height. A 600×300 box and a 400×400
        // bitmap give 300×300, and in landscape 150 px side margins centre it, with 5 px on top.
        if (newProportion >= bitmapProportion) {

            newHeight = fHeight;
            newWidth = (newHeight * bitmap.getWidth()) / bitmap.getHeight();

            imageView.getLayoutParams().height = newHeight;
            imageView.getLayoutParams().width = newWidth;

            if (!portrait) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                int newMarginLeft = (fWidth - newWidth) / 2;
                int newMarginRight = (fWidth - newWidth) / 2;
                params.setMargins(newMarginLeft, 5, newMarginRight, 0);
            }

            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(bitmap);

        } else {

            // Bitmap relatively wider: fill the box width. A 600×300 box and a 1200×400 bitmap
            // give 600×200; landscape keeps only the 5 px top margin.
            newWidth = fWidth;
            newHeight = (bitmap.getHeight() * newWidth) / bitmap.getWidth();

            imageView.getLayoutParams().height = newHeight;
            imageView.getLayoutParams().width = newWidth;

            if (!portrait) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                params.setMargins(0, 5, 0, 0);
            }

            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(bitmap);
            imageView.requestLayout();
        }
    }

    /**
     * Needs a non-empty title, because the last character is read right away; both callers check
     * isEmpty first. String.trim only removes characters up to U+0020, which is why character 160,
     * the no-break space, is stripped by the loop before it.
     */
    private static String prepareArticleTitle(String title) {
        String trimmedTitle = title;
        // strip trailing non-breaking spaces
        while (trimmedTitle.charAt(trimmedTitle.length() - 1) == ((char) 160))
            trimmedTitle = trimmedTitle.substring(0, trimmedTitle.length() - 1);
        String result = trimmedTitle.trim();
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch reaches the swipe detector before normal dispatch, even touches a WebView or
        // scroll view child would consume. The detector's result is ignored, so the touch still
        // reaches the views. The null check covers an onCreate that ended early.
        if (swypeHandler != null)
            swypeHandler.onTouch(null, event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Stops and drops any read-aloud session. loadArticle and onDestroy call this, so the old
     * article stops speaking when another loads or the screen closes.
     */
    public void stopText2SpeechUtil()
    {
        Log.d("ArticleView", "stopText2SpeechUtil() text2SpeechUtil: "+text2SpeechUtil);
        if(text2SpeechUtil != null)
        {
            Log.d("ArticleView", "stopText2SpeechUtil() text2SpeechUtil: "+text2SpeechUtil+" text2SpeechUtil.stop()");
            text2SpeechUtil.stop();
            text2SpeechUtil = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



    /**
     * Handles both the read and the pause button, told apart by comparing the clicked view with
     * each. Read starts a session or stops a running one. Pause toggles between paused and
     * playing, or hides itself when no session runs. Nothing happens before an article has loaded.
     */
    public void pressed_btReadArticle(View btReadArticle) {
        ImageView imageViewBtRead = (ImageView) findViewById(R.id.btReadArticle);
        ImageView imageViewBtPause = (ImageView) findViewById(R.id.btPauseArticle);

        if(currentArticle != null)
        {
            if(btReadArticle == imageViewBtRead) {
                imageViewBtPause.setImageResource(R.drawable.pause_article);
                // A running session is stopped and both buttons reset; otherwise a new session
                // starts.
                if (text2SpeechUtil != null && !text2SpeechUtil.isStopped()) {
                    text2SpeechUtil.stop();
                    resetReadArticleButtons(imageViewBtRead, imageViewBtPause);
                    text2SpeechUtil = null;
                } else {
                    String articleSummary = currentArticle.getSummary();
                    // The summary is split at each literal <br/>, and the paragraphs become the
                    // list of utterances.
                    String[] array_srt = articleSummary.split("<br/>");
                    ArrayList<String> article_summary_array_list = new ArrayList<String>(Arrays.asList(array_srt));
                    try
                    {
						// split paragraphs longer than 4000 characters
						ArrayList<String> newArrayList = new ArrayList<>();
						for(String str: article_summary_array_list)
						{
							// Keeps each piece at 4000 characters or fewer, matching the
							// platform's speech input limit. A 5000-character paragraph becomes
							// 4000 + 1000. Longer remainders are split into further 4000-character pieces.
							if(str.length() > 4000) {
								newArrayList.add(str.substring(0, 4000));
								for(int i = 4000; i < str.length(); i += 4000)
									newArrayList.add(str.substring(i, Math.min(i + 4000, str.length())));
							}
							else newArrayList.add(str);
						}
						article_summary_array_list = newArrayList;
                    }
                    catch(Exception ex)
                    {
                        // If splitting fails, the unsplit paragraph list is kept and read as it
                        // is.
                        LogUtils.e("text2SpeechUtil Exception: "+ex.getMessage());
                    }
                    // The trimmed title is inserted first, so it is read before the body.
                    article_summary_array_list.add(0, currentArticle.titleTrimmed);

                    imageViewBtRead.setImageResource(R.drawable.stop_article);
                    imageViewBtPause.setImageResource(R.drawable.pause_article);
                    // A value of 0 for article_read_hide_pause_button shows the pause button; any
                    // other value keeps it hidden.
                    if (getResources().getInteger(R.integer.article_read_hide_pause_button) == 0)
                        imageViewBtPause.setVisibility(View.VISIBLE);
                    else imageViewBtPause.setVisibility(View.GONE);

                    // Uses the configured text2SpeechLanguage. The state listener is given this
                    // activity and both buttons, matching the parameters of
                    // resetReadArticleButtonsOnStop.
                    text2SpeechUtil = new Text2SpeechUtils(this, article_summary_array_list, dataManager.getConfig().text2SpeechLanguage );
                    text2SpeechUtil.setmStateChangeListener(new ResetReadArticleButtonsOnStopListener(this, imageViewBtRead, imageViewBtPause));
                    text2SpeechUtil.play();
                }
            } else if(btReadArticle == imageViewBtPause)
            {
                if(text2SpeechUtil != null)
                {
                    // Stopped session: reset the pause icon and hide it. Paused: resume and show
                    // the pause icon. Playing: pause and show the resume icon.
                    if(text2SpeechUtil.isStopped()) {
                        imageViewBtPause.setImageResource(R.drawable.pause_article);
                        imageViewBtPause.setVisibility(View.GONE);
                    }
                    else if(text2SpeechUtil.isPaused()) {
                        text2SpeechUtil.resume();
                        imageViewBtPause.setImageResource(R.drawable.pause_article);
                    }
                    else {
                        imageViewBtPause.setImageResource(R.drawable.resume_article);
                        text2SpeechUtil.pause();
                    }
                }
                else
                {
                    // No session exists, so the pause button is reset and hidden.
                    imageViewBtPause.setImageResource(R.drawable.pause_article);
                    imageViewBtPause.setVisibility(View.GONE);
                }

            }

        }

    }
}
