package cz.galrirex.inewshd;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import com.squareup.picasso.Picasso;
import de.zalrevex.inews.util.LogUtils;

import inews.IBuildInfo;
import inews.model.AppConfig;
import inews.model.BarInfo;
import inews.model.NewsSite;
import inews.model.PDFTitle;
import inews.model.Page;
import inews.model.tickers.ParseWeather;
import inews.model.tickers.WeatherInfo;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Hlavní aktivita, jejich úkolem je zobrazit UI, odchytávat a handlovat
 * všechny potřebné eventy z UI a od vláken, volat metody controlleru nebo
 * dataSourcu, a pak provádět správné akce v uživatelském rozhraní.
 *
 */
public class MainActivity
        extends Activity
        implements IDebug, IActionDelegate, Constants {
    // *************************************************************************
    //                public constants & static variables
    // *************************************************************************
    public static IBuildInfo buildInfo;

    /**
     * Zjednodušený převod PATH pixelů na screen pixely
     */
    public static float pixelDensity;

    public static DataSource dataSource;
    public static boolean editionEditMode = false;
    public static MainActivity instance;

    /**
     * Aktuálně horní článek melounu
     */
    private static Page displayedPage;

    public static boolean PHONE_LAYOUT;
    private final List<ImageLoadingTask> imageTasks;
    final List<DownloadWorker> downloadTasks;
    private final ArrayList<ImageView> adSpacesViews = new ArrayList<>();
    MainHandler eventHandler;
    public DisplayMetrics displayMetrics;
    Dialog[] expansionDialog = new Dialog[1];
    private final ArrayList<BarInfo.BarItem> barExpansionItems;
    private boolean activeLayoutIsLandscape;
    private boolean layoufDefChanged;
    private TextView weatherLabel;
    private ImageView[] weatherViews;
    private View weatherBG1;
    private ViewGroup weatherPanel;
    private LinearLayout weatherContentPanel;
    private int _weatherBottomMargin;
    private boolean weatherShown;
    private boolean weatherInAmination;
    private boolean weatherIsReloaded = false;
    private ViewFlipper mainSwitcher;
    private int followUpPageIndex;
    private final View.OnClickListener clickFollowIndView;
    private final View.OnClickListener clickFollowUpIndView;

    View.OnClickListener onClickListener = null;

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
        runOnUI(() -> {
            View ad = layout.findViewById(R.id.interstitialAd);
            if (ad != null) {
                layout.removeView(ad);
            }
        });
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
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1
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
            cbAnalytics.setOnCheckedChangeListener((buttonView, isChecked) -> {
                MainActivity.instance.getSharedPreferences("data_settings",
                        Context.MODE_PRIVATE).edit()
                        .putString("gaTrackingEnabled", String.valueOf(isChecked))
                        .apply();
                modified[0] = true;
            });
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
            cbWeekli.setOnCheckedChangeListener((buttonView, isChecked) -> {
                settings.edit().putBoolean("showWeekli", isChecked).apply();
                modified[0] = true;
            });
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
            cbAds.setOnCheckedChangeListener((buttonView, isChecked) -> {
                settings.edit().putBoolean("showAds", isChecked).apply();
                modified[0] = true;
            });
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

        buttonAccept.setOnClickListener(v -> {
            SharedPreferences ds = getSharedPreferences ("data_settings",
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = ds.edit();

            // Runs only when the stored settings version differs from the current one. The new
            // version is saved in memory and in preferences, the last tracking date is cleared,
            // and tracking is initialised. The date stamp and the "uservote init" event follow
            // only if analytics is enabled at that moment.
            if (getAppConf().prevSettingVersion != getAppConf().settingVersion) {

                getAppConf().prevSettingVersion = getAppConf().settingVersion;
                settings.edit().putInt("prevSettingVersion", getAppConf().prevSettingVersion).apply();

                editor.putString("lastGaTracked", "");
                editor.apply();
                modified[0] = true;
                Tools.initTrackingIfNeeded();
                if (ds.getString("gaTrackingEnabled", "false").equals("true")) {
                    editor.putString("lastGaTracked", Tools.formatDate(new Date()));
                    editor.apply();
                    LogUtils.trackEvent("uservote", "init");
                }
            }
            dialog.dismiss();

        });

        buttonAcceptAll.setOnClickListener(v -> {
            SharedPreferences ds = getSharedPreferences ("data_settings",
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = ds.edit();

            // Analytics is forced on before the version check, so a version change here always
            // leads to the date stamp and the event.
            editor.putString("gaTrackingEnabled", "true");
            editor.apply();

            if (getAppConf().prevSettingVersion !=
                    getAppConf().settingVersion) {
                getAppConf().prevSettingVersion = getAppConf().settingVersion;
                settings.edit().putInt("prevSettingVersion", getAppConf().prevSettingVersion).apply();

                editor.putString("lastGaTracked", "");
                editor.apply();
                modified[0] = true;
                Tools.initTrackingIfNeeded();
                editor.putString("lastGaTracked", Tools.formatDate(new Date()));
                editor.apply();
                LogUtils.trackEvent("uservote", "init");
            }

            // Weekli and ads are switched on by every accept-all, whether or not the version
            // changed.
            settings.edit().putBoolean("showWeekli", true).apply();
            settings.edit().putBoolean("showAds", true).apply();

            dialog.dismiss();

        });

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
        };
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
                hideTickers(3);
                hideNavbar();
                addAdSpaces();
                break;
            }
            case 3:
            case 4:
            case 6: {
                hideTickers(3);
                hideNavbar();
                removeAdSpaces();
                removeInterstitialAdSpaces();
                break;
            }
            case 7: {
                hideNavbar();
                hideTickers(3);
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
     * Only id 6 acts here, and its data must be a PDFTitle.PublicationDate. Ads are removed before
     * that page is built. Every call records the current orientation.
     */
    private void updateUI(int updateId, Object data) {
        switch (updateId) {
            case 6: {
                removeAdSpaces();
                removeInterstitialAdSpaces();
                createIPaperEditionsPage((PDFTitle.PublicationDate) data);
                break;
            }
        }
        activeLayoutIsLandscape = isLandscape();

    }


}
