package cz.galrirex.inewshd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** The ticker and weather panels, and the ads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TickerAdsJobsTest {

    private MainScreen app;

    @After
    public void stop() {
        if (app != null) app.stop();
    }

    /** The panels fill at start-up, the ticker ear opens the rotating ticker, an entry opens its link, the weather ear opens the days. */
    @Test
    public void tickerAndWeatherPanels() throws Exception {
        app = MainScreen.start();
        app.passStartScreens();
        MainActivity main = app.main;
        View ticker = main.findViewById(R.id.tickerUberPanel);
        TextView tickerText = main.findViewById(R.id.tickerText);
        assertEquals(View.VISIBLE, ticker.getVisibility());
        assertEquals("Ticker", ((TextView) main.findViewById(R.id.tickerLabel)).getText().toString());
        // the ear shows whole just above the bottom bar; opened, the text stands whole above it
        int barTop = onScreen(main.findViewById(R.id.bottom_panel)).top;
        Rect ear = onScreen(main.findViewById(R.id.tickerLabel));
        assertTrue(ear + " above " + barTop, ear.height() == main.findViewById(R.id.tickerLabel).getHeight() && ear.bottom <= barTop);

        float closed = ticker.getTranslationY();
        main.findViewById(R.id.tickerLabel).performClick();
        app.idle(600);
        assertTrue(ticker.getTranslationY() < closed);
        assertEquals("Eilmeldung: Neue Neckarbrücke ist offen", tickerText.getText().toString());
        Rect text = onScreen(tickerText);
        assertTrue(text + " above " + barTop, text.height() == tickerText.getHeight() && text.bottom <= barTop
                && tickerText.getLineCount() * tickerText.getLineHeight() <= tickerText.getHeight());
        app.work(5500);
        assertEquals("Stadtrat beschließt Haushalt", tickerText.getText().toString());

        tickerText.performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(app.server.base() + "/article/art-2?ref=ticker&src=app", link.getDataString());

        // the ticker closes again; then the weather ear opens the days
        main.findViewById(R.id.tickerLabel).performClick();
        app.idle(600);
        View weather = main.findViewById(R.id.weatherUberPanel);
        assertEquals(View.VISIBLE, weather.getVisibility());
        float rest = weather.getTranslationY();
        main.findViewById(R.id.weatherLabel).performClick();
        app.idle(600);
        assertTrue(weather.getTranslationY() < rest);
        assertEquals("Heidelberg", ((TextView) main.findViewById(R.id.weatherLoc)).getText().toString());
        ViewGroup days = main.findViewById(R.id.weatherContent);
        assertEquals(3, days.getChildCount());
        for (int i = 0; i < 3; i++) {
            ImageView icon = days.getChildAt(i).findViewById(R.id.weatherImg);
            assertNotNull(icon.getDrawable());
        }
        assertEquals("21 °C", ((TextView) days.getChildAt(1).findViewById(R.id.weatherMax)).getText().toString());
    }

    /** The weather panel names the city of the edition the user chose, else the weather's own. */
    @Test
    public void weatherNamesTheChosenEditionsCity() throws Exception {
        // used before: its first start kept ED1 for the newsstand, the user chose ED2 since
        Context device = RuntimeEnvironment.getApplication();
        device.getSharedPreferences("Newsstand.cfg", Context.MODE_PRIVATE).edit().putString("prefered_edition_id", "ED1").commit();
        device.getSharedPreferences("", Context.MODE_PRIVATE).edit().putString("selection", "ED2").commit();
        app = MainScreen.start();
        app.passStartScreens();
        assertEquals("Mosbach", ((TextView) app.main.findViewById(R.id.weatherLoc)).getText().toString());
    }

    /** Splash, box ads, the interstitial and the article ad appear where the config puts them; a tap opens the ad's link. */
    @Test
    public void adsWhereTheConfigPutsThem() throws Exception {
        app = MainScreen.start();
        MainActivity main = app.main;
        // the splash ad: the served image over the start
        assertEquals(View.VISIBLE, main.ivSplashScreenAd.getVisibility());
        assertNotNull(main.ivSplashScreenAd.getDrawable());
        app.passStartScreens();

        // the Home page's image ad (the 4th row of the list) opens its link
        ViewGroup list = main.findViewById(R.id.viewlist);
        ImageView boxAd = MainScreen.find(list.getChildAt(3), ImageView.class);
        assertNotNull(boxAd.getDrawable());
        assertEquals(app.server.base() + "/web/ad.html", app.startedByTap(boxAd).getDataString());

        // the Kultur page: its interstitial slides in with the served image, a tap opens the link;
        // its box ad comes through the MillennialMedia stand-in
        MainScreen.withText(main.findViewById(R.id.navbar), "Kultur").performClick();
        app.work(2100); // (the app opens one outside link per 2 s)
        View interstitial = main.findViewById(R.id.interstitialAd);
        assertEquals(View.VISIBLE, interstitial.getVisibility());
        ImageView adImage = interstitial.findViewById(R.id.imgAdSpace);
        assertNotNull(adImage.getDrawable());
        assertEquals(app.server.base() + "/web/ad.html", app.startedByTap(adImage).getDataString());
        assertTrue(logged("MillennialMedia", "no ad for demo-adtech-1"));

        // the article's ad, through the Adnuntius stand-in
        MainScreen.withText(main.findViewById(R.id.navbar), "Home").performClick();
        app.work(500);
        Intent article = app.startedByTap(MainScreen.withText(list, "Neue Neckarbrücke eröffnet"));
        Robolectric.buildActivity(ArticleViewActivity.class, article).setup();
        app.idle(100);
        assertTrue(logged("Adnuntius", "Article 1 Failure: no ad"));
    }

    /** Ads on a tablet (the e-paper start): the e-paper page's ad, the header ad and its link, the box ads. */
    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void tabletHeaderEPaperAndBoxAds() throws Exception {
        app = MainScreen.start("appconfig_epaper.xml");
        app.passStartScreens();
        MainActivity main = app.main;
        // the e-paper page's ad, through the Google ad stand-in
        assertNotNull(MainScreen.withText(main.findViewById(R.id.right), "Advertisement"));
        assertTrue(logged("AdManagerAdView", "no ad for /1234/demo_epaper"));

        // the section pages: the header ad with the served image opens its link; the box ads
        app.barItem("home").performClick();
        app.work(1500);
        ImageView head = main.findViewById(R.id.adspace);
        assertNotNull(head.getDrawable());
        assertEquals(app.server.base() + "/web/ad.html", app.startedByTap(head).getDataString());
        assertTrue(logged("MillennialMedia", "no ad for demo-adtech-home"));
        // the section tabs are seen beside the ad
        View home = MainScreen.withText(main.findViewById(R.id.navbar), "Home");
        assertTrue(main.findViewById(R.id.navbarsc).getWidth() >= home.getWidth());
        Rect tab = onScreen(home);
        assertTrue(tab.width() > 0 && tab.left >= onScreen(head).right && tab.right <= main.getWindow().getDecorView().getWidth());
    }

    /** The user's ad opt-out (the welcome request saved with ads off) is kept by every kind of ad. */
    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void adOptOutKeptByEveryKind() throws Exception {
        app = MainScreen.start("appconfig_epaper.xml");
        MainActivity main = app.main;
        // ads stay off (the config's default) and the choice is saved
        android.app.Dialog welcome = MainScreen.dialogWith(R.id.save);
        assertTrue(!((android.widget.Switch) welcome.findViewById(R.id.switch_ads)).isChecked());
        welcome.findViewById(R.id.save).performClick();
        app.passStartScreens();
        ShadowLog.reset();

        assertEquals(null, MainScreen.withText(main.findViewById(R.id.right), "Advertisement"));
        app.barItem("home").performClick();
        app.work(1500);
        assertEquals(null, main.findViewById(R.id.adspace));
        MainScreen.withText(main.findViewById(R.id.navbar), "Kultur").performClick();
        app.work(1000);
        assertEquals(null, main.findViewById(R.id.interstitialAd));
        Intent article = app.startedByTap(MainScreen.withText(main.findViewById(R.id.viewpanel), "Theater zeigt neue Komödie"));
        Robolectric.buildActivity(ArticleViewActivity.class, article).setup();
        app.idle(100);
        assertTrue(ShadowLog.getLogsForTag("Adnuntius").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("MillennialMedia").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("AdManagerAdView").isEmpty());

        // the next start shows no splash ad
        app.restart();
        assertEquals(null, app.main.ivSplashScreenAd);
    }

    /** The part of the view inside the window, after its parents' clipping and translations. */
    static Rect onScreen(View v) {
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        return r;
    }

    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }
}
