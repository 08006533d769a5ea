package cz.galrirex.inewshd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import server.ContentServer;

/**
 * The section pages of the started app (browse, follow-up pages, reload, back, offline
 * screen, rotation, the debug taps), through the app as a user meets it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SectionJobsTest {

    private static final String TABLET = "w800dp-h1280dp-mdpi";

    private ContentServer server;
    private MainActivity activity;
    private java.nio.file.Path stubs;

    @After
    public void stopServer() {
        if (server != null) server.stop();
        if (stubs != null) AppStart.deleteCopy(stubs);
    }

    /** A navbar tab, the arrows and a swipe each show the chosen section page, filled. */
    @Test
    public void tabsArrowsAndSwipesShowTheSectionPagesFilled() throws Exception {
        start();
        swipe(600, 700, 100, 700); // finger right to left: the next section
        waitQuiet();
        assertShown("Neues Bürgerhaus in Mosbach");
        assertNotShown("Neue Neckarbrücke eröffnet");

        View left = activity.findViewById(R.id.ressort_nav_arrow_left);
        assertTrue(left.isShown());
        left.performClick();
        waitQuiet();
        assertShown("Neue Neckarbrücke eröffnet");
        assertNotShown("Neues Bürgerhaus in Mosbach");

        View right = activity.findViewById(R.id.ressort_nav_arrow_right);
        assertTrue(right.isShown());
        right.performClick();
        waitQuiet();
        assertShown("Neues Bürgerhaus in Mosbach");
        assertNotShown("Neue Neckarbrücke eröffnet");

        tap("Kultur");
        waitQuiet();
        assertShown("Theater zeigt neue Komödie");
        assertNotShown("Neue Neckarbrücke eröffnet");
    }

    /** On the tablet, up/down swipes and the follow indicator step through the follow page, which a turn lays out anew. */
    @Test
    @Config(qualifiers = TABLET)
    public void swipesAndFollowIndicatorStepThroughFollowPages() throws Exception {
        start();
        assertShown("Neue Neckarbrücke eröffnet");
        swipe(400, 1000, 400, 400); // finger upwards: the next follow page
        waitQuiet();
        assertEquals(1, activity.getActivePage());
        assertShown("Baustelle auf der B37");
        assertShown(activity.getString(R.string.lbl_previous_page)); // the follow page's indicator

        swipe(400, 400, 400, 1000); // finger downwards: back to the section page
        waitQuiet();
        assertEquals(0, activity.getActivePage());
        assertShown("Neue Neckarbrücke eröffnet");

        View indicator = activity.findViewById(R.id.followIndView);
        assertTrue(indicator.isShown());
        indicator.performClick();
        waitQuiet();
        assertShown("Baustelle auf der B37");
        tap(activity.getString(R.string.lbl_previous_page)); // steps back as a swipe down does
        waitQuiet();
        assertEquals(0, activity.getActivePage());

        // A turn on the follow page shows its boxes laid out for the new orientation, and back
        indicator.performClick();
        waitQuiet();
        rotate("+land");
        waitUntil(() -> shownTexts().contains("Baustelle auf der B37") && !shownTexts().contains("Wetter: Sonne zum Wochenende"));
        rotate("+port");
        waitUntil(() -> shownTexts().contains("Wetter: Sonne zum Wochenende"));
    }

    /** Leaving a page within 10 s of its interstitial ad, the app goes on (the ad's second step finds it gone). */
    @Test
    public void leavingAPageSoonAfterItsInterstitialGoesOn() throws Exception {
        start();
        tap("Kultur");
        waitQuiet();
        assertTrue(activity.findViewById(R.id.interstitialAd).isShown());
        tap("Home");
        AppStart.waitForStartUp(server, 11000, 11000); // past the ad's 10 s
        assertShown("Neue Neckarbrücke eröffnet");
    }

    /** The bar's reload item loads config and pages again and draws the page anew. */
    @Test
    @Config(qualifiers = TABLET)
    public void reloadItemLoadsConfigAndPagesAgain() throws Exception {
        start();
        int layouts = count("GET /layout/tablet.xml 200");
        int configs = count("GET /appconfig_ver.xml 200");
        tapBarItem("reload");
        waitQuiet();
        assertEquals(layouts + 1, count("GET /layout/tablet.xml 200"));
        // the config is checked again (its version; the same version is read from the cache)
        assertEquals(configs + 1, count("GET /appconfig_ver.xml 200"));
        assertShown("Neue Neckarbrücke eröffnet");
        // the app still listens for the network once, and stops when it closes
        android.net.ConnectivityManager cm = activity.getSystemService(android.net.ConnectivityManager.class);
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        assertEquals(0, shadowOf(cm).getNetworkCallbacks().size());
    }

    /** A reload asks the server for the page again: a title changed there shows at once. */
    @Test
    @Config(qualifiers = TABLET)
    public void reloadShowsTheChangedTitle() throws Exception {
        stubs = AppStart.serveCopy();
        try {
            start();
        } finally {
            System.clearProperty("content.dir");
        }
        java.nio.file.Path home = stubs.resolve("content/query/home.xml");
        java.nio.file.Files.writeString(home, java.nio.file.Files.readString(home)
                .replace("Neue Neckarbrücke eröffnet", "Neckarbrücke wieder gesperrt"));
        tapBarItem("reload");
        waitQuiet();
        assertShown("Neckarbrücke wieder gesperrt");
    }

    /** Pulling the phone's page down reloads through the app's own refresh handler. */
    @Test
    public void pullToRefreshReloads() throws Exception {
        start();
        int layouts = count("GET /layout/phone.xml 200");
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 360, 300, 0));
        for (int y = 350; y <= 1100; y += 50)
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 360, y, 0));
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout srl = activity.findViewById(R.id.swipeRefreshLayout);
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 360, 1100, 0));
        assertTrue(srl.isRefreshing());
        // the spinner slides in and starts the refresh when its animation ends; Robolectric
        // draws no frames, so that end is reached here
        java.lang.reflect.Field f = srl.getClass().getDeclaredField("mRefreshListener");
        f.setAccessible(true);
        ((android.view.animation.Animation.AnimationListener) f.get(srl)).onAnimationEnd(null);
        waitQuiet();
        assertEquals(layouts + 1, count("GET /layout/phone.xml 200"));
        assertShown("Neue Neckarbrücke eröffnet");
        assertFalse(srl.isRefreshing());
    }

    /** A list row made anew for a shown article takes the article over from its old row. */
    @Test
    public void newListRowTakesItsArticleOver() throws Exception {
        start();
        android.widget.ListView list = activity.findViewById(R.id.viewlist);
        int moved = 0;
        for (int p = 0; p < list.getChildCount(); p++) {
            ViewGroup row = list.getAdapter().getView(list.getFirstVisiblePosition() + p, null, list).findViewById(R.id.layout);
            if (row != null && row.getChildCount() == 1) moved++;
        }
        assertTrue(moved > 0);
    }

    /** Back after more than half an hour away, the app reloads. */
    @Test
    public void resumeAfterLongPauseReloads() throws Exception {
        start();
        int layouts = count("GET /layout/phone.xml 200");
        android.app.Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(activity);
        // half an hour away: the app's clock is the wall clock, so the pause's time stamp is
        // moved back by that much
        java.lang.reflect.Field stop = MainActivity.class.getDeclaredField("lastAppStop");
        stop.setAccessible(true);
        stop.setLong(activity, stop.getLong(activity) - 31 * 60 * 1000L);
        in.callActivityOnResume(activity);
        waitQuiet();
        assertEquals(layouts + 1, count("GET /layout/phone.xml 200"));
        assertShown("Neue Neckarbrücke eröffnet");
    }

    /** Reload without a network: the app says so and loads nothing. */
    @Test
    @Config(qualifiers = TABLET)
    public void reloadWithoutNetworkSaysSoAndLoadsNothing() throws Exception {
        start();
        int requests = server.requests().size();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        tapBarItem("reload");
        waitQuiet();
        assertEquals(activity.getString(R.string.network_not_available),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(requests, server.requests().size());
        assertShown("Neue Neckarbrücke eröffnet");
    }

    /** Reload with the server gone: the page stays as it was stored. */
    @Test
    @Config(qualifiers = TABLET)
    public void reloadWithTheServerGoneKeepsThePage() throws Exception {
        start();
        server.stop();
        tapBarItem("reload");
        waitUntil(() -> !activity.findViewById(R.id.initProgressBar).isShown());
        assertEquals(0, activity.getActivePage());
        assertShown("Neue Neckarbrücke eröffnet");
    }

    /** Turned while away: on return the section page is drawn for the new orientation. */
    @Test
    @Config(qualifiers = TABLET)
    public void pageTurnedWhileAwayIsDrawnAnewOnReturn() throws Exception {
        start();
        android.app.Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(activity);
        org.robolectric.RuntimeEnvironment.setQualifiers("+land");
        in.callActivityOnResume(activity);
        waitUntil(() -> shownTexts().contains("Neue Neckarbrücke eröffnet")
                && !shownTexts().contains("Aktuell aus der Region"));
        assertTrue(activity.isLandscapePageDisplayed());
    }

    /** With the server unreachable the app shows its no-content screen; back closes it. */
    @Test
    public void unreachableServerShowsNoContentScreenAndBackCloses() throws Exception {
        activity = (MainActivity) AppStart.startActivity(AppStart.MAIN);
        for (int i = 0; i < 300 && !activity.findViewById(R.id.offlinepanel).isShown(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
        assertShown(activity.getString(R.string.lbl_offline));
        back();
        assertTrue(activity.isFinishing());
    }

    /** The options menu lists the bar items the bar has no room for and opens them. */
    @Test
    public void optionsMenuListsAndOpensTheBarItemsWithoutRoom() throws Exception {
        start();
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(activity.onPrepareOptionsMenu(menu));
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) labels.add(menu.getItem(i).getTitle().toString());
        assertEquals("[Merkliste, Mehr]", labels.toString());
        activity.onOptionsItemSelected(menu.getItem(0));
        Intent bookmarks = nextStartedScreen();
        assertEquals(BookmarksActivity.class.getName(), bookmarks.getComponent().getClassName());
    }

    /** Back steps from the e-paper page to the home page, then asks before quitting. */
    @Test
    public void backStepsBackThenAsksBeforeQuitting() throws Exception {
        start();
        tap("E-Paper");
        waitQuiet();
        assertEquals(6, activity.getActivePage());
        back();
        waitQuiet();
        assertEquals(0, activity.getActivePage());
        assertShown("Neue Neckarbrücke eröffnet");
        back();
        android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(ask);
        assertTrue(ask.isShowing());
        assertEquals(activity.getString(R.string.exit_app_ask),
                shadowOf(ask).getMessage().toString());
        assertFalse(activity.isFinishing());
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    /**
     * Turning the tablet lays the section page out for the new orientation, and on the
     * e-paper page the deferred step rebuilds the edition page (its middle column is a
     * landscape one).
     */
    @Test
    @Config(qualifiers = TABLET)
    public void rotatingTheTabletLaysPagesOutAgain() throws Exception {
        start();
        assertShown("Aktuell aus der Region"); // a box of the portrait home page only
        rotate("+land");
        // the landscape page has no data yet: they are fetched, then the page is drawn
        waitUntil(() -> shownTexts().contains("Neue Neckarbrücke eröffnet")
                && !shownTexts().contains("Aktuell aus der Region"));
        assertTrue(activity.isLandscapePageDisplayed());
        // the header ad is laid out again for the new orientation
        assertNotNull(activity.findViewById(R.id.adspace));

        tapBarItem("iPaper");
        waitQuiet();
        assertEquals(6, activity.getActivePage());
        assertTrue(activity.findViewById(R.id.middle).isShown());
        rotate("+port");
        waitUntil(() -> !activity.findViewById(R.id.middle).isShown());
        assertEquals(6, activity.getActivePage());
    }

    /** Five quick taps on the background after a first one switch on detailed logging. */
    @Test
    public void quickTapsOnTheBackgroundRaiseTheLogLevel() throws Exception {
        start();
        View bg = activity.findViewById(R.id.mainbg);
        for (int i = 0; i < 5; i++) bg.performClick();
        assertFalse(de.zalrevex.inews.util.LogUtils.isVerbose());
        bg.performClick();
        assertTrue(de.zalrevex.inews.util.LogUtils.isVerbose());
        assertEquals(activity.getString(R.string.msgLogLevelVerboseOn),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /**
     * The screens the app opens from its bar find the running app and
     * stay open.
     */
    @Test
    public void screensOpenedByTheAppFindItRunning() throws Exception {
        start();
        tap("Suche");
        Intent search = nextStartedScreen();
        Activity opened = org.robolectric.Robolectric.buildActivity(ArticleSearchActivity.class, search).setup().get();
        assertFalse(opened.isFinishing());

        // the bar's "More" item lists what did not fit; its bookmarks row opens the bookmarks
        tap("More");
        android.app.Dialog more = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(more.isShowing());
        List<TextView> rows = new ArrayList<>();
        collect(more.getWindow().getDecorView(), rows);
        View row = null;
        for (TextView tv : rows) if (tv.getText().toString().equals("Merkliste")) row = tv;
        assertNotNull(row);
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        Intent bookmarks = nextStartedScreen();
        assertEquals(BookmarksActivity.class.getName(), bookmarks.getComponent().getClassName());
        opened = org.robolectric.Robolectric.buildActivity(BookmarksActivity.class, bookmarks).setup().get();
        assertFalse(opened.isFinishing());
    }

    private void rotate(String orientation) {
        org.robolectric.RuntimeEnvironment.setQualifiers(orientation);
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        // the window takes the new size, as on a device: its view root asks for its frame again
        activity.getWindow().setAttributes(activity.getWindow().getAttributes());
    }

    private void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) AppStart.waitForStartUp(server, 300, 500);
        assertTrue("not reached in time", done.getAsBoolean());
    }

    private void tapBarItem(String name) {
        for (View item : activity.barItems) {
            if (((inews.model.BarInfo.BarItem) item.getTag()).name.equals(name)) {
                if (item.isShown()) {
                    item.performClick();
                    return;
                }
            }
        }
        throw new AssertionError(name + " not shown in the bar");
    }

    /** The next screen the app started (the permission requests at start are no screens). */
    private Intent nextStartedScreen() {
        Intent i;
        while ((i = shadowOf(activity).getNextStartedActivity()) != null && i.getComponent() == null) { }
        assertNotNull("no screen started", i);
        return i;
    }

    private int count(String request) {
        int n = 0;
        for (String r : server.requests()) if (r.equals(request)) n++;
        return n;
    }

    private void back() {
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    private void start() throws Exception {
        server = AppStart.startServer();
        activity = (MainActivity) AppStart.startActivity(AppStart.MAIN);
        AppStart.waitForStartUp(server, 2000, 60000);
        // the splash ad covers the page until it is tapped
        if (activity.ivSplashScreenAd != null && activity.ivSplashScreenAd.isShown()) {
            activity.ivSplashScreenAd.performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    private void waitQuiet() throws InterruptedException {
        AppStart.waitForStartUp(server, 1500, 20000);
    }

    private void swipe(float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    private void assertShown(String text) {
        assertTrue(text + " in " + shownTexts(), shownTexts().contains(text));
    }

    private void assertNotShown(String text) {
        assertFalse(text + " in " + shownTexts(), shownTexts().contains(text));
    }

    /** Taps the shown text where a finger would: the view that takes the touch. */
    private void tap(String text) {
        View v = findShown(text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    private TextView findShown(String text) {
        List<TextView> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        for (TextView tv : out) {
            if (tv.getText().toString().equals(text)) return tv;
        }
        throw new AssertionError(text + " not in " + shownTexts());
    }

    private List<String> shownTexts() {
        List<TextView> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        List<String> out = new ArrayList<>();
        for (TextView tv : views) out.add(tv.getText().toString());
        return out;
    }

    private static void collect(View v, List<TextView> out) {
        if (v instanceof TextView && v.isShown()) out.add((TextView) v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
