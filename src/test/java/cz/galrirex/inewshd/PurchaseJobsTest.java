package cz.galrirex.inewshd;

import static cz.galrirex.inewshd.MainScreen.dialogWith;
import static cz.galrirex.inewshd.MainScreen.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;
import com.android.billingclient.api.BillingClient;
import de.zalrevex.inews.util.GlobalPurchaseUtil;
import inews.model.PDFTitle;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import server.ContentServer;

/**
 * Buying, the paywall and the subscriber login: from the app's start against
 * the content stand-in, the billing stand-in (unpaid unless a test switches it) and the account
 * stand-in. The static helpers are shared with PushJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PurchaseJobsTest {

    private ContentServer server;
    private Path copy;

    @After
    public void tearDown() {
        AppStart.stopServer(server);
        if (copy != null) AppStart.deleteCopy(copy);
    }

    private MainActivity start(String config) throws Exception {
        server = AppStart.startServer(config);
        return AppStart.startMain(server);
    }

    /** The cover of an unpaid edition offers the store items; unpaid nothing is bought, paid it is. */
    @Test
    public void buyEdition() throws Exception {
        MainActivity activity = start("appconfig_epaper.xml");
        View cover = cover(activity);
        PDFTitle.PublicationDate.PDFEdition edition = (PDFTitle.PublicationDate.PDFEdition) cover.getTag();
        assertFalse(activity.isEditionPaid(edition));

        // unpaid: the store ends the flow without a purchase, and the app says so
        cover.performClick();
        Dialog purchase = latestDialog();
        // the config's day and month items of ED1; the labels are the store's (no prices here)
        assertEquals(View.VISIBLE, purchase.findViewById(R.id.purchase_single).getVisibility());
        assertEquals(View.VISIBLE, purchase.findViewById(R.id.purchase_month).getVisibility());
        assertTrue(text(purchase, R.id.purchase_month).contains("Monthly subscription"));
        assertEquals(View.GONE, purchase.findViewById(R.id.purchase_week).getVisibility());
        assertEquals(View.GONE, purchase.findViewById(R.id.purchase_year).getVisibility());
        purchase.findViewById(R.id.purchase_single).performClick();
        idle();
        assertTrue(shownTexts().contains(activity.getString(R.string.error_in_purchase, "USER_CANCELED")));
        assertFalse(activity.isEditionPaid(edition));

        // restore: the store holds no purchase, the edition stays unpaid
        cover(activity).performClick();
        latestDialog().findViewById(R.id.purchase_restore).performClick();
        idle();
        assertFalse(activity.isEditionPaid(edition));

        // the store switched to paid: the day edition is recorded as bought and the cover opens it
        BillingClient.paidForTests = true;
        cover(activity).performClick();
        latestDialog().findViewById(R.id.purchase_single).performClick();
        waitFor(() -> activity.isEditionPaid(edition), 5000);
        cover(activity).performClick();
        idle();
        assertTrue(shownTexts().toString(), shownTexts().contains(activity.getString(R.string.download_question)));
    }

    /**
     * A metered article of a paid page counts against its category; past the free articles
     * it is locked until the reader registers through the registration form; the paid page
     * offers the purchase dialog, whose "I'm a subscriber" leads to the subscriber login.
     */
    @Test
    public void meteredPaywall() throws Exception {
        // this reader has read the three free "news" articles (the config's limit before registering)
        long now = AppStart.realNow();
        SharedPreferences metered = RuntimeEnvironment.getApplication()
                .getSharedPreferences("MeteredPaywallUserData", Context.MODE_PRIVATE);
        metered.edit().putStringSet("consumedCategories", new HashSet<>(Arrays.asList("news")))
                .putString("DATA:news", "news;3;" + now + ";" + (now + 86400000L))
                .putString("ID:news", ";old-1;old-2;old-3;").commit();
        MainActivity activity = start("appconfig.xml");

        // the paid "Sport" page: the purchase dialog, whose "I'm a subscriber" opens the login
        clickText(activity.getWindow().getDecorView(), "Sport");
        Dialog purchase = latestDialog();
        assertNotNull(purchase.findViewById(R.id.purchase_single));
        purchase.findViewById(R.id.purchase_abonent).performClick();
        idle();
        assertNotNull(dialogWith(R.id.username));

        // the metered "news" article of the "Region" page is locked: register first
        clickText(activity.getWindow().getDecorView(), "Region");
        waitFor(() -> withText(activity.getWindow().getDecorView(), "Dorffest in Neckargemünd") != null, 10000);
        clickText(activity.getWindow().getDecorView(), "Dorffest in Neckargemünd");
        AlertDialog register = (AlertDialog) dialogWithText(activity.getString(R.string.gp_msg_aricle_count_gt_unreg_count));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(metered.getString("DATA:news", "").startsWith("news;3;"));
        register.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewPopupActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(server.base() + "/web/register.html?device=" + MainActivity.getDeviceID().toUpperCase(), form.getAction());

        // the form ends on its check URL: registered
        WebViewPopupActivity popup = Robolectric.buildActivity(WebViewPopupActivity.class, form).setup().get();
        WebView web = popup.findViewById(R.id.webview_act_webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.base() + "/web/register.html?device=X&status=ok");
        assertTrue(popup.isFinishing());
        idle();
        assertTrue(metered.getBoolean("isRegistered", false));

        // a second tap (the app takes taps on articles 1.5 s apart): now it opens and is counted
        Thread.sleep(1600);
        SystemClock.setCurrentTimeMillis(AppStart.realNow());
        clickText(activity.getWindow().getDecorView(), "Dorffest in Neckargemünd");
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("art-9", article.getStringExtra("ai"));
        assertTrue(metered.getString("DATA:news", "").startsWith("news;4;"));
    }

    /**
     * Without the global purchase service, "I'm a subscriber" opens the subscriber web form;
     * its cancel URL ends it without a login, its success URL with the sign-on message, and the
     * subscription the check now answers makes the edition paid.
     */
    @Test
    public void subscriberWebLogin() throws Exception {
        copy = AppStart.serveCopy();
        MainActivity activity = start("appconfig_epaper.xml");
        PDFTitle.PublicationDate.PDFEdition edition = (PDFTitle.PublicationDate.PDFEdition) cover(activity).getTag();
        cover(activity).performClick();
        latestDialog().findViewById(R.id.purchase_abonent).performClick();
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), form.getComponent().getClassName());
        assertTrue(form.getAction().startsWith(server.base() + "/purchase/check?deviceid=" + MainActivity.getDeviceID()));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, form).setup().get();
        WebView view = web.findViewById(R.id.webview_act_webview);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request(form.getAction() + "&Abbrechen=Abbrechen"));
        assertTrue(web.isFinishing());
        idle();
        assertNull(ShadowToast.getLatestToast());

        // the form signed the device on: the publisher's check now answers its subscription
        assertFalse(activity.isEditionPaid(edition));
        subscribe(copy, edition.name);
        web = Robolectric.buildActivity(WebViewActivity.class, form).setup().get();
        view = web.findViewById(R.id.webview_act_webview);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request(form.getAction() + "&state=ok"));
        assertTrue(web.isFinishing());
        idle();
        assertEquals(activity.getString(R.string.msg_sign_on_success), ShadowToast.getTextOfLatestToast());
        waitFor(() -> activity.isEditionPaid(edition), 5000);
    }

    /**
     * The settings' subscriber login checks the user with the account service: a wrong
     * password is refused, the right one logs in and is kept; emptied fields log out; the
     * forgot-password link opens its page.
     */
    @Test
    public void globalPurchaseLogin() throws Exception {
        MainActivity activity = start("appconfig.xml");

        AlertDialog login = openLogin(activity);
        type(login, "leser@example.invalid", "falsch");
        assertEquals(activity.getString(R.string.gp_msg_login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(GlobalPurchaseUtil.hasSubscriberData());

        login = openLogin(activity);
        type(login, "leser@example.invalid", "lesen123");
        assertEquals(activity.getString(R.string.gp_msg_login_succes), ShadowToast.getTextOfLatestToast());
        assertEquals("leser@example.invalid", GlobalPurchaseUtil.getSubscriberData().userName);

        // logged in: the login shows the kept user
        login = openLogin(activity);
        assertEquals("leser@example.invalid", text(login, R.id.username));
        assertEquals("lesen123", text(login, R.id.password));

        // forgot password
        login.findViewById(R.id.lblRequestPassword).performClick();
        Intent forgot = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewPopupActivity.class.getName(), forgot.getComponent().getClassName());
        assertEquals(server.base() + "/web/forgot.html", forgot.getAction());

        // logout: the fields emptied and confirmed
        type(login, "", "");
        assertFalse(GlobalPurchaseUtil.hasSubscriberData());
    }

    // ---------------------------------------------------------------------------------------------

    /** The custom purchase check of the served copy answers this device subscriptions to the editions. */
    static void subscribe(Path copy, String... editions) throws Exception {
        StringBuilder abos = new StringBuilder("<purchases><!-- this device's subscriptions -->");
        for (String e : editions) abos.append("<abo name=\"Abo ").append(e).append("\" edition=\"").append(e).append("\"/>");
        Files.write(copy.resolve("content/purchase/check"), (abos + "</purchases>").getBytes(StandardCharsets.UTF_8));
    }

    /** The newest edition's cover on the e-paper page (the page is drawn anew after a purchase). */
    static View cover(MainActivity activity) {
        idle();
        return activity.findViewById(R.id.ipaper4inc).findViewById(R.id.image);
    }

    /** The settings ("Mehr", on a phone behind the bar's "More"). */
    static Dialog openSettings(MainActivity activity) {
        View decor = activity.getWindow().getDecorView();
        if (withText(decor, "Mehr") == null) {
            clickText(decor, activity.getString(R.string.lbl_more));
            clickText(dialogWith(R.id.optionList).getWindow().getDecorView(), "Mehr");
        } else {
            clickText(decor, "Mehr");
        }
        return dialogWith(R.id.settings_subscription);
    }

    /** Settings → the subscription row's login button; answers the e-mail request if one comes. */
    static AlertDialog openLogin(MainActivity activity) {
        Dialog settings = openSettings(activity);
        clickText(settings.findViewById(R.id.settings_subscription), activity.getString(R.string.lbl_subscriber_login));
        settings.dismiss();
        String request = activity.getAppConf().accountWrongNameMessage;
        if (findTextInDialogs(request) != null) {
            ((AlertDialog) dialogWithText(request)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
        }
        return (AlertDialog) dialogWith(R.id.username);
    }

    /** Types user name and password into the login dialog and confirms. */
    static void type(AlertDialog login, String user, String password) {
        ((TextView) login.findViewById(R.id.username)).setText(user);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static TextView findTextInDialogs(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.isShowing() ? withText(d.getWindow().getDecorView(), text) : null;
            if (t != null) return t;
        }
        return null;
    }

    /** The web view's request for a URL, as the page's navigation makes it. */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    /** Taps the text (or the nearest clickable view holding it), as a finger would. */
    static void clickText(View root, String text) {
        View v = withText(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (background threads of the app go on meanwhile). */
    static void waitFor(BooleanSupplier condition, long maxMs) throws InterruptedException {
        long end = AppStart.realNow() + maxMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", AppStart.realNow() < end);
            SystemClock.setCurrentTimeMillis(AppStart.realNow());
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        idle();
    }

    static Dialog latestDialog() {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        return d;
    }

    /** The showing dialog that shows this text. */
    static Dialog dialogWithText(String text) {
        idle();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && withText(dialogs.get(i).getWindow().getDecorView(), text) != null) {
                return dialogs.get(i);
            }
        }
        throw new AssertionError("no dialog shows " + text + ": " + shownTexts());
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The texts of every dialog now showing. */
    static List<String> shownTexts() {
        List<String> texts = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) collect(d.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    static void collect(View v, List<String> texts) {
        if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
