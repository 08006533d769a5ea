package cz.galrirex.inewshd;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import de.zalrevex.inews.util.AndroidUtils;
import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.GlobalPurchaseUtil;
import de.zalrevex.inews.util.GoogleAnalyticsUtils;
import de.zalrevex.inews.util.ImageUtils;
import de.zalrevex.inews.util.LogUtils;
import de.zalrevex.inews.util.MeteredPaywallUtil;
import de.zalrevex.inews.util.Supplement;
import de.zalrevex.inews.util.SupplementUtil;
import inews.model.AppConfig;
import inews.model.PDFTitle;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

public class MainActivity extends Activity implements IDebug, IActionDelegate, Constants {

    private final Hashtable<Integer, Long> htHandledOrientationChanges;
    public static MainActivity instance;
    public static DataSource dataSource;
    public static boolean PHONE_LAYOUT;
    public String ipaper4SelectedEdition;

    boolean supplementReadable;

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
            final ArrayAdapter<Supplement> adapter = new ArrayAdapter<Supplement>(this, R.id.tvSupplementTitle, supplementsList) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    // Get the image view, recycling if available
                    ImageView preview = null;
                    TextView tvTitle = null;
                    if (convertView != null) {
                        // A recycled view whose tag is not a ViewHolder throws here. preview then
                        // stays null, so a new holder is built below, reusing convertView.
                        try {
                            ViewHolder holder = (ViewHolder) convertView.getTag();
                            preview = holder.preview;
                            tvTitle = holder.title;
                        } catch (Exception ignore) {
                            // the recycled view may carry no holder
                        }
                    }
                    if (preview == null) {
                        if (convertView == null)
                        convertView = inflater.inflate(R.layout.supplement_item, null);
                        tvTitle = convertView.findViewById(R.id.tvSupplementTitle);
                        preview = convertView.findViewById(R.id.tvSupplementPreview);

                        ViewHolder holder = new ViewHolder();
                        holder.preview = preview;
                        holder.title = tvTitle;
                        convertView.setTag(holder);
                    }
                    Supplement supplement = getItem(position);

                    {
                        preview.setAdjustViewBounds(false);

                        preview.setScaleType(android.widget.ImageView.ScaleType.MATRIX);
                        preview.setScaleY(1f);
                        preview.setScaleX(1f);

                        // recycle imageView
                        preview.setImageBitmap(null);
                        String url = supplement.previewUrl;
                        // A URL without "http" is treated as relative and prefixed with baseURL.
                        // For example, "/img/a.jpg" becomes baseURL + "/img/a.jpg".
                        if (!url.contains("http"))
                            url = getAppConf().baseURL + url;

                        Bitmap cachedImage = getCachedImage(Helper.getImageKey(url));
                        if (cachedImage != null) {
                            // set loaded bitmap and fit size to grid
                            cachedImage.setDensity(getResources().getDisplayMetrics().densityDpi/4);
                            ImageUtils.fitImageBitmap(preview, cachedImage);
                        } else {
                            ImageLoadingTask task = new ImageLoadingTask(preview, 0, 144);
                            task.fitToView = true;

                            task.executeNowOrLater(url);
                        }
                    }
                    // Supplement names may carry HTML markup or entities, which are rendered as
                    // styled text.
                    tvTitle.setText(Html.fromHtml((supplement.name)));
                    return convertView;
                }

                class ViewHolder {
                    ImageView preview;
                    TextView title;
                }
            };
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

                    String finalUrlContent = urlContent;
                    ViewGroup finalSuppLayout = suppLayout;
                    // The click listener is attached only after the preview has been cached on
                    // this background thread. Until then, tapping the item does nothing. The
                    // listener itself is set back on the UI thread through runOnUiThread.
                    new Thread(() -> {
                        // cache the preview in the background, then let the item open the supplement
                        getCachedImage(pdfEdition.previewSmall, true);
                        runOnUiThread(() -> finalSuppLayout.setOnClickListener(v -> openExternalWebView(finalUrlContent)));
                    }).start();
                } else {
                    // Below API 19, the supplement name is not passed on. Both branches pass
                    // supplement.contentUrl as stored, without the baseURL prefix applied to
                    // urlContent.
                    if (AndroidUtils.getAndroidVersion() < 19) {
                        suppLayout.setOnClickListener(v -> openExternalWebView(supplement.contentUrl));
                    } else {
                        suppLayout.setOnClickListener(v -> openExternalWebView(supplement.contentUrl, supplement.name));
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
        runOnUiThread(() -> {
            //--- this is called on UI thread
            if (!isFinishing()) {
                Tools.notifyDownloadFinished(compoundTask.pdfHref, MainActivity.this, worker.getDownloadState());
            }
        });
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

}
