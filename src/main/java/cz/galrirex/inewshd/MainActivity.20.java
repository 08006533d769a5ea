package cz.galrirex.inewshd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cz.galrirex.inewshd.calendar.CalendarActivity;

import de.zalrevex.inews.util.AndroidUtils;
import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.GlobalPurchaseUtil;
import de.zalrevex.inews.util.GoogleAnalyticsUtils;
import de.zalrevex.inews.util.GoogleBillingApi3Util;
import de.zalrevex.inews.util.Holder;
import de.zalrevex.inews.util.LogUtils;
import inews.model.AppConfig;
import inews.model.PDFTitle;
import inews.model.Page;
import inews.model.QueryData;
import inews.model.SavedArticleInfo;
import inews.model.tickers.TickerEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends Activity implements IDebug, IActionDelegate, Constants {

    /**
     * dataSource and instance are static, so other classes reach them without holding a reference
     * to the activity.
     */
    public static DataSource dataSource;

    public static MainActivity instance;

    public BookmarksActivity.FavoriteArticlesAdapter favoritesAdapter;

    private ViewFlipper mainSwitcher;
    private LinearLayout mainViewPanel;
    private ViewFlipper topbarbgSwitcher;
    
    List<TickerEntry> tickerData;
    
    public static boolean deviceIsKindle = false;
    
    private boolean weatherIsReloaded = false;
    private boolean weatherInAmination;
    private boolean weatherShown;
    private boolean tickerInAmination;
    private boolean tickerShown;

    private ShareManager shareManager;

    public GoogleBillingApi3Util mGoogleBillingServiceConnection = null;

    /**
     * displayedPage is static, so it outlives a single activity object for as long as the process
     * lives.
     */
    private static Page displayedPage;
    
    private long lastReload;
    

    public interface NotifyTaskFinished {
        public void finished();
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
        // reload was requested. -1 means no page was shown, and then the switcher tag is left as
        // it is.
        final int selectedPageIndex = displayedPage == null ? -1 : getPageIndex(displayedPage);
        final Runnable updateUi = () -> {
            if (selectedPageIndex >= 0)
                mainSwitcher.setTag(selectedPageIndex);
            setContentPage(0, false);
            if (getAppConf().getShowTicker())
                dataSource.tickerGuiInitalized = false;
            // The weather state is only reset when a reload URL was kept; otherwise the current
            // weather GUI state stays as it is.
            if (getAppConf().getShowWeather() && dataSource.weatherUrlForLaterReload != null)
                dataSource.weatherGuiInitalized = false;
            if (notifyTaskFinished != null)
                notifyTaskFinished.finished();
        };
        
        runWorkerThread(new BgRunnable("initApp") {
            @Override
            public void doWork() {
                try {
                    initApp(true);
                    // updateUi is only posted to the UI thread, so it can run before, during or
                    // after the ticker and weather load below.
                    runOnUI(updateUi);

                    // prevent weather from beeing loaded twice
                    if (!weatherInAmination && !weatherShown && !tickerInAmination && !tickerShown) {
                        dataSource.loadTickerAndWeather(false);
                        tickerData = dataSource.getTickerData();
                        // tickerData and weatherIsReloaded are set before sendMsg(6), so whatever
                        // handles that message already sees the new values.
                        weatherIsReloaded = true;
                        sendMsg(6);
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
        WorkerThread thr = new WorkerThread(contextId) {
            @Override
            protected void doWork() {
                r.doWork();
            }
            
            @Override
            protected void onFinished() {
                r.onFinished();
            }
        };
        
        thr.setDaemon(r.isDaemon());
        thr.start();
        
        // userFlag is assigned after start(), so doWork() may run before the flag is set.
        thr.userFlag = userFlag;
        if (r.workIndicator())
            showWorkIndicator();
        
        LogUtils.i("Started: " + r.getTaskName());
    }
    
    /**
     * A thread that registers itself in backgroundTasks while it runs. cancel() only takes effect
     * if it is called before doWork() begins.
     */
    public abstract class WorkerThread extends Thread {
        
        public WorkerThread(int contextId) {
            this.contextId = contextId;
        }

        private final int contextId;
        
        public Object userFlag;
        
        private boolean canceled;
        
        public void cancel() {
            canceled = true;
        }
        
        public boolean isCanceled() {
            return canceled;
        }
        
        abstract protected void doWork();
        
        /**
         * The thread is listed in backgroundTasks only while run() executes. Because Throwable is
         * caught, onFinished() and the removal always follow doWork(). A thread cancelled before
         * it runs skips doWork() but still gets onFinished().
         */
        @Override
        public final void run() {
            synchronized(backgroundTasks) {
                backgroundTasks.add(this);    
            }
            
            try {
                if (!isCanceled()) {
                    doWork();
                }
            } catch (Throwable t) {
                LogUtils.e("WorkerThread: ", t);
            }
            
            onFinished();
            
            synchronized(backgroundTasks) {
                backgroundTasks.remove(this);
            }
        }
        
        protected void onFinished() {}
    }
    
    void setActivePage(int num) {
        mainSwitcher.setDisplayedChild(num);
    }

    private final ArrayList<Integer> screenHistory = new ArrayList<Integer>();

    protected void setContentPage(final int num, final boolean doSlide) {
        // Page switches lock on the activity, so two calls cannot interleave their view changes
        // here.
        synchronized (MainActivity.this)
        {
            // When no page has been shown yet, num and doSlide are ignored.
            if (displayedPage == null)
            {
                // No page shown yet: initialise the app in a background thread
                Runnable runnable = () -> instance.initApp(false);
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
                        // displayedPage is assigned on a separate thread, so right after
                        // setContentPage returns it may still hold the previous page.
                        final Runnable displayCurrentContentPage = () -> {
                            displayedPage = page;
                            runOnUI(() -> {
                                mainViewPanel.removeAllViews();
                                if (doSlide) {
                                    setActivePage(0);
                                }
                            });
                        };
                        
                        final Thread thread = new Thread(displayCurrentContentPage);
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
                fbBtn.setOnClickListener(v -> {
                    dialog.dismiss();
                    shareManager.shareFB(currentArticle, appConfig.getShareInfo(AppConfig.ShareType.facebook));
                    GoogleAnalyticsUtils.sendShareClickHit(where,"facebook",currentArticle.getArticleID());
                });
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
            twitterBtn.setOnClickListener(v -> {
                dialog.dismiss();
                shareManager.shareTwitter(currentArticle, appConfig.getShareInfo(AppConfig.ShareType.twitter));
                GoogleAnalyticsUtils.sendShareClickHit(where,"twitter",currentArticle.getArticleID());
            });
        } else {
            twitterBtn.setVisibility(View.GONE);
        }

        // Email button
        final Button emailBtn = (Button) dialog.findViewById(R.id.button_share_email);
        if (appConfig.getShareEnabled(AppConfig.ShareType.email)) {
            emailBtn.setText(appConfig.getShareInfo(AppConfig.ShareType.email).label);
            emailBtn.setOnClickListener(v -> {
                dialog.dismiss();
                shareManager.shareEmail(currentArticle, appConfig.getShareInfo(AppConfig.ShareType.email));
                GoogleAnalyticsUtils.sendShareClickHit(where,"email",currentArticle.getArticleID());
            });
        } else {
            emailBtn.setVisibility(View.GONE);
        }

        // Clipboard Button
        final Button clipboardBtn = (Button) dialog.findViewById(R.id.button_share_clipboard);
        if (appConfig.getShareEnabled(AppConfig.ShareType.copyToPasteboard)) {
            clipboardBtn.setOnClickListener(v -> {
                dialog.dismiss();
                shareManager.copyToClipboard(currentArticle, appConfig.getShareInfo(AppConfig.ShareType.copyToPasteboard));
                GoogleAnalyticsUtils.sendShareClickHit(where,"copy",currentArticle.getArticleID());
            });
        } else {
            clipboardBtn.setVisibility(View.GONE);
        }

        // ClipboardURL Button
        final Button clipboardUrlBtn = (Button) dialog.findViewById(R.id.button_share_clipboard_url);
        if (appConfig.getShareEnabled(AppConfig.ShareType.copyUrlToPasteboard)) {
            clipboardUrlBtn.setOnClickListener(v -> {
                dialog.dismiss();
                shareManager.copyUrlToClipboard(currentArticle, appConfig.getShareInfo(AppConfig.ShareType.copyUrlToPasteboard));
                GoogleAnalyticsUtils.sendShareClickHit(where,"copyUrl",currentArticle.getArticleID());
            });
        } else {
            clipboardUrlBtn.setVisibility(View.GONE);
        }

        // Whats App Button
        final Button whatsappBtn = (Button) dialog.findViewById(R.id.button_share_whatsapp);
        // WhatsApp is offered only when it is enabled and found installed on the device.
        if (appConfig.getShareEnabled(AppConfig.ShareType.whatsapp) && ShareManager.isWhatsAppIntsalled(instance)) {
            whatsappBtn.setOnClickListener(v -> {
                dialog.dismiss();
                shareManager.shareWhatsApp(currentArticle, appConfig.getShareInfo(AppConfig.ShareType.whatsapp));
                GoogleAnalyticsUtils.sendShareClickHit(where,"whatsapp",currentArticle.getArticleID());
            });
        } else {
            whatsappBtn.setVisibility(View.GONE);
        }

        // Google+ Button
        final Button gplusBtn = (Button) dialog.findViewById(R.id.button_share_googleplus);
        if (appConfig.getShareEnabled(AppConfig.ShareType.googleplus)) {
            gplusBtn.setOnClickListener(v -> {
                dialog.dismiss();
                shareManager.shareGooglePlus(currentArticle, appConfig.getShareInfo(AppConfig.ShareType.googleplus));
                GoogleAnalyticsUtils.sendShareClickHit(where,"googleplus",currentArticle.getArticleID());
            });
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
            printBtn.setOnClickListener(v -> {
                dialog.dismiss();
                shareManager.printArticle(currentArticle, where);
                GoogleAnalyticsUtils.sendShareClickHit(where,"print",currentArticle.getArticleID());
            });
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
            cancelBtn.setOnClickListener(v -> {
                dialog.dismiss();
            });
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
            builder.setView(layout).setPositiveButton(R.string.ok, (dialog1, id) -> {
            }).setNegativeButton(R.string.cancel, (dialog12, id) -> {
            });
        }
        else
        {
            builder.setView(layout).setPositiveButton(R.string.logout, (dialog13, id) -> {
                GlobalPurchaseUtil.clearSubscriberData(MainActivity.this);
                GoogleAnalyticsUtils.eL(MainActivity.this, GoogleAnalyticsUtils.CATEGORY_SUBSCRIPTION, GoogleAnalyticsUtils.ACTION_LOGOUT, gpUserData.userName, 0);
                setContentPage(0, false);
            }).setNegativeButton(R.string.cancel, (dialog14, id) -> {
            });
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
            txtView.setOnClickListener(v -> {
                try {
                    Intent helpIntent = new Intent(Intent.ACTION_VIEW);
                    String forgotPwdUrl = appconfig.globalPurchase_ForgotPwdUrl;
                    if (!forgotPwdUrl.startsWith("http"))
                        forgotPwdUrl = "http://" + forgotPwdUrl;
                    helpIntent.setData(Uri.parse(forgotPwdUrl));
                    v.getContext().startActivity(helpIntent);
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            });
        }
        
        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(dialogInterface -> {
            // a logged in subscriber only gets the logout button
            if (gpUserData.userName.length() > 0 && gpUserData.password.length() > 0 && isSubscriber())
                return;
            // A listener set on the shown button replaces the builder's one, so the dialog no
            // longer closes on its own. It stays open on rejected data and closes only through
            // dismiss() calls here.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
                // get the text views
                TextView textViewUsername = (TextView) dialog.get().findViewById(R.id.username);
                TextView textViewSubscribernr = (TextView) dialog.get().findViewById(R.id.subscriberno);
                TextView textViewPassword = (TextView) dialog.get().findViewById(R.id.password);

                // trim the content
                String username = textViewUsername.getText().toString().trim();
                String subscribernr = textViewSubscribernr.getText().toString().trim();
                String password = textViewPassword.getText().toString().trim();

                // set the content again
                textViewUsername.setText(username);
                textViewSubscribernr.setText(subscribernr);
                textViewPassword.setText(password);

                GlobalPurchaseUtil.GlobalPurchaseUserData enteredGpUserData = new GlobalPurchaseUtil.GlobalPurchaseUserData(username, subscribernr, password);

                // Only in this branch is the result of setSubscriberData checked. A rejected entry
                // keeps the dialog open and shows DIALOG_INVALID_USERDATA, whereas the other
                // branch always verifies and dismisses.
                if (downloadEditionAfterCorrectEntry) {
                    try {
                        boolean userEntryOk = GlobalPurchaseUtil.setSubscriberData(MainActivity.this,
                                enteredGpUserData, dataSource.globalPurchaseItems);
                        if (userEntryOk) {
                            verifySubscriberLogin(downloadEditionAfterCorrectEntry, false, false, false);
                            dialog.get().dismiss();
                        } else {
                            showDialog(DIALOG_INVALID_USERDATA);
                        }

                    } catch (Exception e) {
                        LogUtils.e("Error while setting subscriber data", e);
                        showDialog(DIALOG_INVALID_USERDATA);
                    }
                } else {
                    GlobalPurchaseUtil.setSubscriberData(MainActivity.this, enteredGpUserData,
                            dataSource.globalPurchaseItems);
                    verifySubscriberLogin(downloadEditionAfterCorrectEntry, false, false, false);
                    dialog.get().dismiss();
                }
                // The login event is sent for every press of the positive button, including
                // rejected entries.
                GoogleAnalyticsUtils.eL(instance,GoogleAnalyticsUtils.CATEGORY_SUBSCRIPTION,GoogleAnalyticsUtils.ACTION_LOGIN,enteredGpUserData.userName,0);
            });
        });
        dialog.set(alertDialog);
        dialog.get().setOnDismissListener(null);
        dialog.get().setCancelable(false);
        dialog.get().show();

        // The check runs against the stored user name, and only when a wrong-name message is
        // configured. The button labelled OK closes the login dialog. The button labelled cancel
        // clears the stored subscriber data and logs that as a logout.
        if (appconfig.accountWrongNameMessage.length() > 0) {
            if (!gpUserData.userName.matches(appconfig.accountCheckPattern)) {
                AlertDialog.Builder wrongNameDialog = new AlertDialog.Builder(this);
                wrongNameDialog.setMessage(appconfig.accountWrongNameMessage);
                wrongNameDialog.setNegativeButton(getString(R.string.ok), (dialog1, which) -> {
                            dialog.get().dismiss();
                        }
                );
                wrongNameDialog.setPositiveButton(getString(R.string.cancel), (dialog1, which) -> {
                            GlobalPurchaseUtil.clearSubscriberData(MainActivity.this);
                            GoogleAnalyticsUtils.eL(MainActivity.this, GoogleAnalyticsUtils.CATEGORY_SUBSCRIPTION, GoogleAnalyticsUtils.ACTION_LOGOUT, gpUserData.userName, 0);
                            alertDialog.dismiss();
                        }
                );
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
    
    protected void showNewsstandEdit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();

        final GlobalPurchaseUtil.NewsstandConfig newsstandConfig = GlobalPurchaseUtil.getNewsstandConfig(this);
        final boolean activeBefore = newsstandConfig.active;
        
        final Holder<AlertDialog> dialog  = new Holder<AlertDialog>();
        final Holder<String> preferedEditionId  = new Holder<String>();

        List<String> subscribedEditionNames = new ArrayList<String>();
        List<String> subscribedEditionIds = new ArrayList<String>();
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
        cbActive.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) 
                    llNewsstandCfg.setVisibility(View.VISIBLE);
                else 
                    llNewsstandCfg.setVisibility(View.GONE);
        });
        cbMobile.setChecked(newsstandConfig.mobile);
        cbWifi.setChecked(newsstandConfig.wifi);
        cbBluetooth.setChecked(newsstandConfig.bluetooth);
        cbRoaming.setChecked(newsstandConfig.roaming);
        if (CommonUtils.notEmpty(newsstandConfig.preferedEditionName))
            tvPrefEdition.setText(newsstandConfig.preferedEditionName);

        int titleRes = deviceIsKindle || getResources()
        		.getInteger(R.integer.show_newsstand_edit_for_subscribers) > 0 ? R.string.settings_newsstand_kindle 
                                                 : R.string.titleNewsstandConfigDialog;

        builder.setView(layout).setTitle(titleRes).setPositiveButton(R.string.ok, (dialog1, id) -> {
                newsstandConfig.active = cbActive.isChecked();
                newsstandConfig.mobile = cbMobile.isChecked();
                newsstandConfig.wifi = cbWifi.isChecked();
                newsstandConfig.bluetooth = cbBluetooth.isChecked();
                newsstandConfig.roaming = cbRoaming.isChecked();
                // A download is only flagged when a preferred edition id has been chosen.
                newsstandConfig.needsDownload = newsstandConfig.preferedEditionId != null && newsstandBroadcastReceiver.needsDownload(newsstandConfig);

                GlobalPurchaseUtil.setNewsstandConfig(MainActivity.this, newsstandConfig);
                // checkNewsstandInfo runs only when newsstand changes from off to on, while the
                // alarm is reset on every OK.
                if (newsstandConfig.active && !activeBefore) {
                    newsstandBroadcastReceiver.checkNewsstandInfo(MainActivity.this);
                }
                newsstandBroadcastReceiver.setAlarm(MainActivity.this);
        }).setNegativeButton(R.string.cancel, (dialog12, id) -> {  
        });
        
        // available editions for selection
        View.OnClickListener clPrefEdition = view -> {
            String[] editionEntries = subscribedEditionNames.toArray(new String[] {});
            String[] editionEntryVals = subscribedEditionIds.toArray(new String[] {});
            
            new AlertDialog.Builder(MainActivity.this)
                .setItems(editionEntries, (dialog13, which) -> {
                    dialog13.dismiss();
                    tvPrefEdition.setText(editionEntries[which]);
                    preferedEditionId.set(editionEntryVals[which]);
                    newsstandConfig.preferedEditionName = editionEntries[which];
                    newsstandConfig.preferedEditionId = editionEntryVals[which];
                }).show();
        };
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
}
