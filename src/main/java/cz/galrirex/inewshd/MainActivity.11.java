package cz.galrirex.inewshd;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.core.content.ContextCompat;

import de.zalrevex.inews.util.AndroidUtils;
import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.GoogleBillingApi3Util;
import de.zalrevex.inews.util.LogUtils;
import de.zalrevex.inews.util.MeteredPaywallUtil;
import de.zalrevex.inews.util.NetUtil;
import inews.XmlUtils;
import inews.model.AppConfig;
import inews.model.BarInfo;
import inews.model.Box;
import inews.model.Item;
import inews.model.PDFTitle;
import inews.model.PDFTitle.PublicationDate;
import inews.model.PDFTitle.PublicationDate.PDFEdition;
import inews.model.Page;
import inews.model.QueryData;
import inews.model.SavedArticleInfo;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class MainActivity extends Activity implements IDebug, IActionDelegate, Constants {

    public static MainActivity instance;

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
            // The callback runs when the purchase lists are ready and only appends to the label.
            // The title set just below is the base it appends to.
            mGoogleBillingServiceConnection.updateConsumableLists(result -> {
                if (result) {
                    singlePurchaseButton.setText(singlePurchaseButton.getText() + " (bereits gekauft!)");
                }
            }, itemDay.id);
            singlePurchaseButton.setText(itemDay.title);
            final PDFEdition newestEdition = ed;
            singlePurchaseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dlg.dismiss();
                    if (newestEdition != null) {
                        mGoogleBillingServiceConnection.buySingleEdition(newestEdition, itemDay);
                    }
                }
            });
        } else {
            singlePurchaseButton.setVisibility(View.GONE);
        }
        final Button weekPurchaseButton = (Button) dlg.findViewById(R.id.purchase_week);
        if (itemWeek !=null && itemWeek.active) {
            mGoogleBillingServiceConnection.updateSubscriptionLists(result -> {
                    if (result) {
                        Log.d("MainActivity", "button week pressed");
                        weekPurchaseButton.setText(weekPurchaseButton.getText() + " " + "(Antiafados valido)");
                        }
                    }, itemWeek.id, "/week");

            weekPurchaseButton.setText(itemWeek.title);

            final PDFEdition newestEdition = ed;
            weekPurchaseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dlg.dismiss();
                    if (newestEdition != null) {
                        mGoogleBillingServiceConnection.buyWeek(newestEdition, itemWeek);
                    }
                }
            });
        } else {
            weekPurchaseButton.setVisibility(View.GONE);
        }
        if (dataSource.getConfig().baseURL.equals("https://cms.publisher.example")) {
            Log.d("MainActivity", "ecmsTenantName: " + dataSource.getConfig().baseURL);
        }

        final Button monthPurchaseButton = (Button) dlg.findViewById(R.id.purchase_month);
        if (itemMonth != null && itemMonth.active) {
            mGoogleBillingServiceConnection.updateSubscriptionLists(result -> {
                    if (result) {
                        monthPurchaseButton.setText(monthPurchaseButton.getText() + " " + "(Monthly subscription with automatic renewal)");
                        }
                    }, itemMonth.id, "(Monthly subscription with automatic renewal)");

            monthPurchaseButton.setText(itemMonth.title);
            final PDFEdition newestEdition = ed;
            monthPurchaseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dlg.dismiss();
                    if (newestEdition != null) {
                        mGoogleBillingServiceConnection.buySubscription(newestEdition, itemMonth);
                    }
                }
            });
        } else {
            monthPurchaseButton.setVisibility(View.GONE);
        }
        final Button quarterPurchaseButton = (Button) dlg.findViewById(R.id.purchase_3month);
        if (itemQuarter != null && itemQuarter.active) {
            quarterPurchaseButton.setText(itemQuarter.title);
            final PDFEdition newestEdition = ed;
            quarterPurchaseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dlg.dismiss();
                    if (newestEdition != null) {
                        mGoogleBillingServiceConnection.buyBy3Month(newestEdition, itemQuarter);
                    }
                }
            });
        } else {
            quarterPurchaseButton.setVisibility(View.GONE);
        }
        final Button yearPurchaseButton = (Button) dlg.findViewById(R.id.purchase_year);
        if (itemYear != null && itemYear.active) {
            yearPurchaseButton.setText(itemYear.title);
            final PDFEdition newestEdition = ed;
            yearPurchaseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dlg.dismiss();
                    if (newestEdition != null) {
                        mGoogleBillingServiceConnection.buyByYear(newestEdition, itemYear);
                    }
                }
            });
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
            abonogPurchaseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dlg.dismiss();
                    promptAbonentInput(null, cntx);
                }
            });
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
            restorePurchaseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dlg.dismiss();
                    boolean ok = mGoogleBillingServiceConnection.restorePurchases();
                    if (ok) {
                        Tools.setInfoMessage(R.string.restore_success, MainActivity.this);
                    } else {
                        Tools.setInfoMessage(R.string.restore_failure, MainActivity.this);
                    }
                }
            });
        } else {
            restorePurchaseButton.setVisibility(View.GONE);
        }
        final View cancelButton = dlg.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        View btdeleteAllPurchases = dlg.findViewById(R.id.button_delete_all_purchases);
        btdeleteAllPurchases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mGoogleBillingServiceConnection.deletePurchases();
            }
        });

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

        final Context myCntx;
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
                builder.setPositiveButton(R.string.bt_buy_edition, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        askEditionPurchase(myCntx, null);
                    }
                });
            }
            builder.setNegativeButton(R.string.bt_later, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            }).setNeutralButton(R.string.bt_subscriber_sign_on, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    promptAbonentInput(null, myCntx);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }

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
                        // The box update touches views, and this method may run off the UI thread.
                        runOnUiThread(() -> {
                            if (getDispPage() != null) {
                                try {
                                    Box box = new Box();
                                    MainActivity.this.addBoxArticles(box.getClonedBox(), getBoxName(0));
                                }
                                catch (Exception e) {
                                    LogUtils.e( "Update first edition - update edition exception: " + e.toString());
                                }
                            }
                        });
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


    public PDFManager pdfManager;
    /**
     * Static and shared by every instance. checkNewestIssue creates it when it is still null.
     */
    public static DataSource dataSource;
    public BookmarksActivity.FavoriteArticlesAdapter favoritesAdapter;
    public PDFEdition firstDownloadedEdition;
    public DisplayMetrics displayMetrics;
    public boolean updateFirstEdition = false ;
    static public boolean PHONE_LAYOUT;
    /**
     * Time in milliseconds from System.currentTimeMillis, compared against the current time in
     * checkNewestIssue.
     */
    private long lastAppStop;
    boolean supplementReadable;

    public GoogleBillingApi3Util mGoogleBillingServiceConnection = null;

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

    Activity contentActivity;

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

    private final ArrayList<BarInfo.BarItem> barExpansionItems;

    private View barExpansionItem;
    private PublicationDate publicationDateToDisplay;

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

    ArrayList<ViewGroup> barItems = new ArrayList<ViewGroup>();

    boolean isCheckingUpdate=false;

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
     * Static and keyed by edition ID, so the counts are shared by every instance. checkNewestIssue
     * resets an entry to 0 when it removes that edition.
     */
    public static HashMap<String, Integer> pageNumberDownloadIndication = new HashMap<>();


}
