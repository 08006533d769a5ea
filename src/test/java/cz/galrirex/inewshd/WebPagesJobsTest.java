package cz.galrirex.inewshd;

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
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The info pages, the web views, the config's messages and the construction notice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WebPagesJobsTest {

    private MainScreen app;
    private Path stubs;

    @After
    public void stop() throws Exception {
        if (app != null) app.stop();
        if (stubs != null) AppStart.deleteCopy(stubs);
    }

    /** The info item lists the config's pages; one opens in the in-app web view, whose buttons, links and back key work. */
    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void infoPagesOpenInTheInAppWebView() throws Exception {
        app = MainScreen.start();
        app.passStartScreens();
        MainActivity main = app.main;
        app.barItem("info").performClick();
        Dialog info = PurchaseJobsTest.dialogWithText("Impressum");
        assertNotNull(MainScreen.withText(info.getWindow().getDecorView(), "Datenschutz"));
        Intent imprint = app.startedByTap(MainScreen.withText(info.getWindow().getDecorView(), "Impressum"));
        assertFalse(info.isShowing());
        assertEquals(WebViewPopupActivity.class.getName(), imprint.getComponent().getClassName());
        assertEquals(app.server.base() + "/info/imprint.html", imprint.getAction());
        assertFalse(imprint.hasExtra("navigation"));

        app.barItem("info").performClick();
        info = PurchaseJobsTest.dialogWithText("Datenschutz");
        Intent privacy = app.startedByTap(MainScreen.withText(info.getWindow().getDecorView(), "Datenschutz"));
        assertTrue(privacy.getBooleanExtra("navigation", false));

        // The popup loads the page (upgraded to https from API 28 on), with back and forward
        WebViewPopupActivity popup = Robolectric.buildActivity(WebViewPopupActivity.class, privacy).setup().get();
        WebView web = popup.findViewById(R.id.webview_act_webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(app.server.base().replace("http:", "https:") + "/info/privacy.html", shadow.getLastLoadedUrl());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.btBack).getVisibility());
        // a link in the page stays in the web view; back and forward step through what was seen
        String next = app.server.base() + "/info/imprint.html";
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, next);
        shadow.pushEntryToHistory(next);
        assertEquals(next, shadow.getLastLoadedUrl());
        popup.findViewById(R.id.btBack).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        popup.findViewById(R.id.btForward).performClick();
        assertEquals(1, shadow.getGoForwardInvocations());
        // a stream link goes out to the device's player
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "rtsp://127.0.0.1/live");
        Intent out = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("rtsp://127.0.0.1/live", out.getDataString());
        // the back key closes it
        popup.onBackPressed();
        assertTrue(popup.isFinishing());
    }

    /** The full-screen web view (the subscriber login on phones without global purchase) loads its page; back closes it. */
    @Test
    public void fullScreenWebViewLoadsItsPage() throws Exception {
        app = MainScreen.start("appconfig_epaper.xml");
        app.passStartScreens();
        MainActivity main = app.main;
        main.showSubscriberLogin(main);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), login.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, login).setup().get();
        assertEquals(login.getAction(), shadowOf((WebView) web.findViewById(R.id.webview_act_webview)).getLastLoadedUrl());
        assertTrue(login.getAction().startsWith(app.server.base() + "/"));
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    /** The config's message shows once per start until "don't show again", which is kept. */
    @Test
    public void messageShowsUntilDontShowAgain() throws Exception {
        app = MainScreen.start();
        AlertDialog message = (AlertDialog) MainScreen.dialogWith(R.id.wvHtmlMessage);
        assertNotNull(message);
        assertEquals(app.server.base() + "/web/message.html",
                shadowOf((WebView) message.findViewById(R.id.wvHtmlMessage)).getLastLoadedUrl());
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.passStartScreens();

        // shown again at the next start; this time "don't show again"
        app.restart();
        message = (AlertDialog) MainScreen.dialogWith(R.id.wvHtmlMessage);
        assertNotNull(message);
        message.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.idle(100);
        assertEquals("1", app.main.getSharedPreferences("", Context.MODE_PRIVATE).getString("LAST_SHOWN", ""));

        app.restart();
        assertNull(MainScreen.dialogWith(R.id.wvHtmlMessage));
    }

    /** A non-empty construction answer opens the construction page in the in-app web view. */
    @Test
    public void constructionAnswerOpensTheConstructionPage() throws Exception {
        // the stand-in's folders, with an answer under construction
        stubs = AppStart.copyStubs();
        Path content = stubs.resolve("content");
        Files.write(content.resolve("construction"), "Wartungsarbeiten".getBytes(StandardCharsets.UTF_8));
        System.setProperty("content.dir", content.toString());
        try {
            app = MainScreen.start();
        } finally {
            System.clearProperty("content.dir");
        }
        Intent page = null;
        for (Intent i; (i = shadowOf(app.main).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(WebViewPopupActivity.class.getName())) page = i;
        }
        assertNotNull(page);
        assertEquals(app.server.base() + "/construction", page.getAction());
        assertTrue(page.getBooleanExtra("directLoad", false));
    }

    /** The iPaper-select web view, started by its intent, loads its page and offers its JavaScript bridge. */
    @Test
    public void iPaperSelectWebViewAndItsBridge() throws Exception {
        app = MainScreen.start();
        app.passStartScreens();
        Intent intent = new Intent(app.server.base() + "/web/more.html")
                .setClass(app.main, WebViewIPaperSelectActivity.class)
                .putExtra("directLoad", true).putExtra("navigation", true);
        WebViewIPaperSelectActivity select = Robolectric.buildActivity(WebViewIPaperSelectActivity.class, intent).setup().get();
        WebView web = select.findViewById(R.id.webview_act_webview);
        assertEquals(app.server.base() + "/web/more.html", shadowOf(web).getLastLoadedUrl());

        // the page's script reaches the bridge "Android" (WebView calls only annotated methods)
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        assertNotNull(bridge.getClass().getMethod("showToast", String.class).getAnnotation(JavascriptInterface.class));
        bridge.getClass().getMethod("showToast", String.class).invoke(bridge, "Hallo");
        assertEquals("Hallo", ShadowToast.getTextOfLatestToast());
        // forward asks the page's script to show its text
        select.findViewById(R.id.btForward).performClick();
        assertEquals("javascript:showText('Geht das?')", shadowOf(web).getLastLoadedUrl());
    }
}
