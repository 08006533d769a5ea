package cz.galrirex.inewshd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.android.billingclient.api.BillingClient;
import com.artifex.mupdf.ImageViewWithPosition;
import com.artifex.mupdf.MuPDFActivity;
import com.artifex.mupdf.MuPDFPageView;
import cz.galrirex.inewshd.calendar.CalendarActivity;
import inews.model.PDFTitle.PublicationDate.PDFEdition;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import server.ContentServer;

/**
 * The e-paper jobs from the app's start with the e-paper start screen
 * (appconfig_epaper.xml) against the content stand-in: the editions page, choosing an edition and
 * a day, downloading and reading an edition, deleting it, the archive, the archive life, the
 * newest-issue check and the supplements. The billing stand-in answers unpaid; tests that
 * download switch it to paid and back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EPaperJobsTest {

    private ContentServer server;
    private Path copied;

    @Before
    public void setUp() throws Exception {
        // the app's static state outlives an activity (one process runs all tests)
        MainActivity.pageNumberDownloadIndication.clear();
        MainActivity.editionEditMode = false;
        server = AppStart.startServer("appconfig_epaper.xml");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000);
    }

    @After
    public void tearDown() {
        AppStart.stopServer(server);
        System.clearProperty("content.dir");
        if (copied != null) AppStart.deleteCopy(copied);
    }

    // ------------------------------------------------------------------ jobs

    /**
     * The e-paper start shows the newest day's edition with its cover and state mark and,
     * on a tablet, the grid of older issues; a tap on an older issue shows that day.
     */
    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void ePaperPageShowsTheNewestDayAndOlderIssues() throws Exception {
        MainActivity a = start();
        PDFEdition ed = shownEdition(a);
        assertEquals(day(0), ed.getOwner().name);
        assertEquals("ED1", ed.name);
        assertTrue(text(a.findViewById(R.id.tvEditionDate)).contains(dotted(0)));
        assertEquals("Stadt Ausgabe", text(a.findViewById(R.id.include).findViewById(R.id.tvEditionHeadline)));
        waitFor(() -> ((ImageView) cover(a)).getDrawable() instanceof BitmapDrawable, 5000);
        assertTrue(server.requests().contains("GET /epaper/" + day(0) + "/ED1/cover_m.jpg 200"));
        ImageView mark = a.findViewById(R.id.include).findViewById(R.id.read_mark);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertEquals("unpaid: the buy mark", MainActivity.ipaper_buyResId, shadowOf(mark.getDrawable()).getCreatedFromResId());

        ViewGroup older = a.findViewById(R.id.right).findViewById(R.id.ipaper4_older);
        assertEquals(2, older.getChildCount());
        assertEquals(dotted(1), text(older.getChildAt(0).findViewById(R.id.tvEditionHeadline)));
        assertEquals(dotted(2), text(older.getChildAt(1).findViewById(R.id.tvEditionHeadline)));

        older.getChildAt(0).findViewById(R.id.image).performClick();
        waitFor(() -> day(1).equals(shownEdition(a).getOwner().name), 5000);
        assertTrue(text(a.findViewById(R.id.tvEditionDate)).contains(dotted(1)));
        assertEquals("ED1", shownEdition(a).name);
    }

    /**
     * The header's edition dialog lists the shown editions (here ED1 hidden by the config,
     * so its rows no longer match the config's list) and the edit-mode row; the picked row is the
     * edition the page then shows, and the choice is kept.
     */
    @Test
    public void editionDialogShowsThePickedEditionAndKeepsIt() throws Exception {
        MainActivity a = start();
        a.getAppConf().editions.get(0).isShown = false;

        a.findViewById(R.id.bt_select_edition).performClick();
        idle();
        ListView rows = ((AlertDialog) dialog()).getListView();
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Land", text(rows.getAdapter().getView(0, null, rows).findViewById(R.id.tvSimleNormal)));
        assertEquals("Ausgaben l\u00f6schen", text(rows.getAdapter().getView(1, null, rows).findViewById(R.id.tvSimleNormal)));
        rows.performItemClick(null, 0, 0);
        waitFor(() -> "ED2".equals(shownEdition(a).name), 10000);
        assertEquals(day(0), shownEdition(a).getOwner().name);
        assertEquals("Land", text(a.findViewById(R.id.include).findViewById(R.id.tvEditionHeadline)));
        assertEquals("ED2", a.getSharedPreferences("", 0).getString("selection", null));
    }

    /** The calendar's month page returns a day, and the app shows that day's edition. */
    @Test
    public void calendarDayShowsThatDaysEdition() throws Exception {
        MainActivity a = start();
        a.findViewById(R.id.bt_select_calendar).performClick();
        idle();
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CalendarActivity.class.getName(), asked.intent.getComponent().getClassName());
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, asked.intent).setup().get();

        // the year list: a year picked there shows the same month of that year
        LocalDate now = LocalDate.now();
        findText(calendar.getWindow().getDecorView(), monthTitle(now)).performClick();
        ListView years = calendar.findViewById(R.id.calendar_year_list);
        assertEquals(View.VISIBLE, years.getVisibility());
        years.getAdapter().getView(now.getYear() - 1 - 2024, null, years).performClick();
        idle();
        assertEquals(View.GONE, years.getVisibility());
        assertNotNull(findText(calendar.getWindow().getDecorView(), monthTitle(now.minusYears(1))));
        findText(calendar.getWindow().getDecorView(), monthTitle(now.minusYears(1))).performClick();
        years.getAdapter().getView(now.getYear() - 2024, null, years).performClick();
        idle();

        LocalDate target = LocalDate.now().minusDays(2);
        if (target.getMonthValue() != LocalDate.now().getMonthValue()) {
            calendar.findViewById(R.id.prevMonth).performClick();
            idle();
        }
        View header = findText(calendar.getWindow().getDecorView(), monthTitle(target));
        GridView days = (GridView) ((ViewGroup) header.getParent()).getChildAt(1);
        for (int position = 7; position < days.getAdapter().getCount(); position++) {
            if (String.valueOf(target.getDayOfMonth()).equals(text(days.getAdapter().getView(position, null, days)))) {
                days.performItemClick(null, position, position);
                break;
            }
        }
        assertTrue(calendar.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(calendar).getResultCode());

        shadowOf(a).receiveResult(asked.intent, android.app.Activity.RESULT_OK, shadowOf(calendar).getResultIntent());
        waitFor(() -> target.toString().equals(shownEdition(a).getOwner().name), 10000);
        assertTrue(text(a.findViewById(R.id.tvEditionDate)).contains(dotted(2)));
    }

    /** A cover tap stops at the purchase; once bought, it downloads the edition. */
    @Test
    public void coverTapBuysThenDownloadsTheEdition() throws Exception {
        MainActivity a = start();
        PDFEdition ed = shownEdition(a);

        cover(a).performClick();
        idle();
        Dialog purchase = dialog();
        assertNotNull("unpaid: the purchase dialog", purchase.findViewById(R.id.purchase_single));
        assertFalse(new File(a.pdfManager.getEditionDir(ed)).exists());

        BillingClient.paidForTests = true;
        purchase.findViewById(R.id.purchase_single).performClick();
        waitFor(() -> a.isEditionPaid(ed), 5000);
        cover(a).performClick();
        idle();
        AlertDialog ask = (AlertDialog) dialog();
        assertEquals(a.getString(R.string.download_question), text(ask.findViewById(android.R.id.message)));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        View progress = a.findViewById(R.id.left).findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, progress.getVisibility());

        // The progress goes when the work is done, not before
        waitFor(() -> progress.getVisibility() != View.VISIBLE, 30000);
        File dir = new File(a.pdfManager.getEditionDir(ed));
        for (String name : new String[]{"p_001.pdf", "p_002.pdf", "i.001", "i.002", "a.art-1.xml", "h.art-3.xml", "downloaded"}) {
            assertTrue(name, new File(dir, name).exists());
        }
        assertFalse(new File(dir, "articles.zip").exists());
        assertEquals(ed.id, a.getDataSource().getDownloadedPDFEditions(1).get(0).id);
        assertEquals("previewRead", cover(a).getContentDescription());
    }

    /** With the default config on a phone, the editions page's cover asks to buy, once paid to download. */
    @Test
    public void editionsPageCoverTapBuysThenAsksToDownload() throws Exception {
        AppStart.stopServer(server);
        server = AppStart.startServer("appconfig.xml");
        MainActivity a = (MainActivity) AppStart.startActivity(AppStart.MAIN);
        AppStart.waitForStartUp(server, 1500, 30000);
        barItem(a, "E-Paper").performClick();
        ViewGroup grid = a.findViewById(R.id.left).findViewById(R.id.ipaper4_older);
        waitFor(() -> grid.getChildCount() > 0, 10000);

        grid.getChildAt(0).findViewById(R.id.image).performClick();
        idle();
        assertNotNull("unpaid: the purchase dialog", dialog().findViewById(R.id.purchase_single));
        BillingClient.paidForTests = true;
        dialog().findViewById(R.id.purchase_single).performClick();
        PDFEdition ed = (PDFEdition) grid.getChildAt(0).getTag();
        waitFor(() -> a.isEditionPaid(ed), 5000);
        grid.getChildAt(0).findViewById(R.id.image).performClick();
        idle();
        assertEquals(a.getString(R.string.download_question), text(dialog().findViewById(android.R.id.message)));
    }

    /** A downloaded edition opens in the reader, whose boxes open the article and the ad. */
    @Test
    public void downloadedEditionOpensInTheReader() throws Exception {
        MainActivity a = start();
        PDFEdition ed = download(a);

        cover(a).performClick();
        idle();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(MuPDFActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("pgc", 0));
        assertTrue("the reader's file exists", new File(open.getData().getPath()).exists());

        MuPDFActivity reader = Robolectric.buildActivity(MuPDFActivity.class, open).setup().get();
        assertTrue(screenText(reader).contains("1 / 2   p_001.pdf"));
        assertFalse(screenText(reader).contains("cannot open"));
        MuPDFPageView page = MainScreen.find(reader.getWindow().getDecorView(), MuPDFPageView.class);
        assertTrue("media icons over the page", count(page, ImageViewWithPosition.class) > 0);

        tap(page, 0.5f, 0.2f); // box art-1
        Intent article = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticleViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("art-1", article.getStringExtra("ai"));

        clickText(reader.getWindow().getDecorView(), ">");
        assertTrue(screenText(reader).contains("2 / 2   p_002.pdf"));
        tap(page, 0.5f, 0.7f); // ad box g-ad-1
        waitFor(() -> dialog() != null && dialog().findViewById(R.id.ivPdfAd) != null, 5000);
        BitmapDrawable ad = (BitmapDrawable) ((ImageView) dialog().findViewById(R.id.ivPdfAd)).getDrawable();
        // the box (208000 x 100000 of the 248000-wide page, at a hundredth) cut out and doubled
        assertEquals("the ad, cut from the page", 4160, ad.getBitmap().getWidth());
        assertEquals(2000, ad.getBitmap().getHeight());
    }

    /**
     * An ad box opening its medias itself (hidden ad icon, fewer medias than the minimum) with an
     * image and two links asks which in the reader; the second link picked is the one opened.
     */
    @Test
    public void adBoxChooserOpensThePickedSecondLink() throws Exception {
        Path content = copyContent();
        Path config = content.resolve("appconfig_epaper.xml");
        Files.writeString(config, Files.readString(config).replace("count=\"1\" imagecount", "count=\"9\" imagecount").replace("showIcon=\"true\"", "showIcon=\"false\""));
        Path boxes = content.resolve("articles/demo_DEMO_ED1_DATE.zip/XML/boxes?id=2");
        Files.writeString(boxes, Files.readString(boxes).replace("ad.html\"/>", "ad.html\"/><Media type=\"image\" url=\"${BASE}/media/art-3.jpg\"/>"
                + "<Media type=\"link\" url=\"${BASE}/web/one.html\"><Subtitle>Eins</Subtitle></Media>"
                + "<Media type=\"link\" url=\"${BASE}/web/two.html\"><Subtitle>Zwei</Subtitle></Media>"));
        restartServer(content);
        MainActivity a = start();
        download(a);
        cover(a).performClick();
        idle();
        MuPDFActivity reader = Robolectric.buildActivity(MuPDFActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        MuPDFPageView page = MainScreen.find(reader.getWindow().getDecorView(), MuPDFPageView.class);
        clickText(reader.getWindow().getDecorView(), ">");
        tap(page, 0.5f, 0.7f); // ad box g-ad-1
        waitFor(() -> dialog() instanceof AlertDialog && ((AlertDialog) dialog()).getListView() != null, 5000);
        ListView rows = ((AlertDialog) dialog()).getListView();
        assertEquals("Image", rows.getAdapter().getItem(0));
        assertEquals("Eins", rows.getAdapter().getItem(2));
        assertEquals("Zwei", rows.getAdapter().getItem(3));
        rows.performItemClick(null, 3, 3);
        assertEquals(server.base() + "/web/two.html", shadowOf(a).getNextStartedActivity().getDataString());
    }

    /**
     * In the edit mode (the edition dialog's last row) the cover's close mark deletes the
     * downloaded edition's files and records.
     */
    @Test
    public void editModeCloseMarkDeletesTheEdition() throws Exception {
        MainActivity a = start();
        PDFEdition ed = download(a);
        File dir = new File(a.pdfManager.getEditionDir(ed));
        View close = a.findViewById(R.id.left).findViewById(R.id.close_mark);
        assertEquals("outside the edit mode", View.GONE, close.getVisibility());

        a.findViewById(R.id.bt_select_edition).performClick();
        idle();
        ListView rows = ((AlertDialog) dialog()).getListView();
        rows.performItemClick(null, rows.getAdapter().getCount() - 1, 0);
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.bt_finish_edition_edit).getVisibility());
        close = a.findViewById(R.id.left).findViewById(R.id.close_mark);
        assertEquals(View.VISIBLE, close.getVisibility());

        close.performClick();
        idle();
        AlertDialog ask = (AlertDialog) dialog();
        assertEquals(a.getString(R.string.delete_edition), text(ask.findViewById(android.R.id.message)));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dir.exists());
        assertTrue(a.getDataSource().getDownloadedPDFEditions(-1).isEmpty());
        assertFalse(a.pdfManager.isEditionDownloaded(shownEdition(a)));

        a.findViewById(R.id.bt_finish_edition_edit).performClick();
        idle();
        assertFalse(MainActivity.editionEditMode);
        assertEquals(View.GONE, a.findViewById(R.id.left).findViewById(R.id.close_mark).getVisibility());
    }

    /** A long press on the cover of an edition that is downloading cancels the download. */
    @Test
    public void longPressCancelsTheRunningDownload() throws Exception {
        MainActivity a = start();
        PDFEdition ed = buy(a);
        File dir = new File(a.pdfManager.getEditionDir(ed));
        server.hold("/ED1/p002.pdf");
        startDownload(a);
        waitFor(() -> new File(dir, "p_001.pdf").length() > 0 && MainActivity.isEditionDownloading(ed.id), 10000);

        cover(a).performLongClick();
        idle();
        AlertDialog ask = (AlertDialog) dialog();
        assertEquals(a.getString(R.string.cancel_edition_download), text(ask.findViewById(android.R.id.message)));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        server.release();
        waitFor(() -> !MainActivity.isEditionDownloading(ed.id), 10000);
        assertFalse(new File(dir, "downloaded").exists());
        assertFalse(a.pdfManager.isEditionDownloaded(ed));
        assertFalse(server.requests().toString().contains(".zip"));
        assertTrue(a.getDataSource().getDownloadedPDFEditions(1).isEmpty());
    }

    /**
     * The tablet bar's archive item shows the downloaded editions; a tap opens one and
     * downloads what it lacks, its close mark deletes it.
     */
    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void archiveOpensCompletesAndDeletesDownloadedEditions() throws Exception {
        serveWithoutPage2Thumbnail(); // the first download stops short
        MainActivity a = start();
        PDFEdition ed = downloadShort(a);
        File dir = new File(a.pdfManager.getEditionDir(ed));
        assertFalse(a.pdfManager.isEditionDownloaded(ed));

        barItem(a, "Archiv").performClick();
        idle();
        assertEquals(4, a.getActivePage());
        View main = a.findViewById(R.id.ipaper_archive_main_ed);
        assertEquals(View.VISIBLE, main.getVisibility());
        assertEquals(ed.id, ((PDFEdition) main.getTag()).id);

        main.findViewById(R.id.image).performClick();
        idle();
        assertEquals(MuPDFActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        waitDownloaded(a, ed);

        main.findViewById(R.id.close_mark).performClick();
        idle();
        AlertDialog ask = (AlertDialog) dialog();
        assertEquals(a.getString(R.string.delete_edition), text(ask.findViewById(android.R.id.message)));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dir.exists());
        assertTrue(a.getDataSource().getDownloadedPDFEditions(-1).isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.archive_empty_text).getVisibility());
    }

    /**
     * The settings slider sets the days to keep; on OK the editions downloaded before that
     * go at once, and at the next start those that have grown older.
     */
    @Test
    public void archiveLifeRemovesOlderEditions() throws Exception {
        MainActivity a = start();
        PDFEdition ed = download(a);
        File dir = new File(a.pdfManager.getEditionDir(ed));
        downloadedDaysAgo(a, 2);

        barItem(a, "Mehr").performClick();
        idle();
        Dialog settings = dialog();
        SeekBar days = settings.findViewById(R.id.settings_seekbar);
        tap(days, 0f, 0.5f); // to the left end: one day
        assertEquals("1", text(settings.findViewById(R.id.settings_days)));
        assertEquals(1, a.getPreferences(0).getInt("a_l", 0));
        settings.findViewById(R.id.button_ok).performClick();
        waitFor(() -> !dir.exists() && a.getDataSource().getDownloadedPDFEditions(-1).isEmpty(), 10000);

        // downloaded again; two days later the app starts
        startDownload(a);
        waitDownloaded(a, ed);
        downloadedDaysAgo(a, 2);
        MainActivity again = start();
        waitFor(() -> !dir.exists() && again.getDataSource().getDownloadedPDFEditions(-1).isEmpty(), 10000);
    }

    /**
     * The newest-issue check (the E-Paper bar item runs it) keeps the server's `modified`;
     * once the server has a later one, the stale downloaded copy goes, the cover shows the edition
     * as to download, and a tap loads the new copy.
     */
    @Test
    public void changedNewestIssueReplacesTheStaleCopy() throws Exception {
        MainActivity a = start();
        PDFEdition ed = download(a);
        File dir = new File(a.pdfManager.getEditionDir(ed));
        android.content.SharedPreferences prefs = a.getSharedPreferences("", 0);
        barItem(a, "E-Paper").performClick();
        waitFor(() -> prefs.contains("updateDate") && !a.isCheckingUpdate, 10000);
        barItem(a, "E-Paper").performClick();
        waitFor(() -> !a.isCheckingUpdate, 10000);
        assertTrue("same modified: the copy stays", a.pdfManager.isEditionDownloaded(ed));

        Path content = copyContent();
        Path pages = content.resolve("epaper/DATE/ED1/pages.xml");
        Files.writeString(pages, Files.readString(pages).replace("T00:00:00.000", "T06:00:00.000"));
        restartServer(content);
        long stored = prefs.getLong("updateDate", 0);
        barItem(a, "E-Paper").performClick();
        waitFor(() -> prefs.getLong("updateDate", 0) > stored && !a.isCheckingUpdate, 10000);
        idle();
        assertFalse(dir.exists());
        assertTrue(a.getDataSource().getDownloadedPDFEditions(-1).isEmpty());
        ImageView mark = a.findViewById(R.id.include).findViewById(R.id.read_mark);
        assertEquals("paid, to download", MainActivity.ipaper_downloadResId, shadowOf(mark.getDrawable()).getCreatedFromResId());

        startDownload(a);
        waitFor(() -> a.pdfManager.isEditionDownloaded(shownEdition(a)) && !MainActivity.isEditionDownloading(ed.id), 30000);
        assertTrue(server.requests().contains("GET /epaper/" + day(0) + "/ED1/p001.pdf 200"));
        assertFalse(a.updateFirstEdition);
    }

    /**
     * The day's supplement shows beside the edition and opens as an edition in the reader;
     * with the Weekli consent given, the Weekli strip shows the edition's region.
     */
    @Test
    public void supplementOpensAsEditionAndWeekliShows() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("", 0).edit().putBoolean("showWeekli", true).commit();
        MainActivity a = start();
        View left = a.findViewById(R.id.left);
        assertEquals("Beilagen", text(left.findViewById(R.id.tvSupplementTextP)));
        ViewGroup strip = left.findViewById(R.id.llSupplementsLeft);
        assertEquals(1, strip.getChildCount());
        View supplement = strip.getChildAt(0);
        assertEquals("Wochenend-Magazin", text(supplement.findViewById(R.id.tvSupplementTitle)));
        WebView weekli = left.findViewById(R.id.mainSupplementsWeb);
        assertEquals(View.VISIBLE, weekli.getVisibility());
        assertTrue(shadowOf(weekli).getLastLoadedUrl(), shadowOf(weekli).getLastLoadedUrl().startsWith(server.base() + "/web/weekli.html?region=hd&dir=h"));

        waitFor(supplement::hasOnClickListeners, 10000);
        shadowOf(a).clearNextStartedActivities();
        supplement.performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 30000);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(MuPDFActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getData().getPath(), open.getData().getPath().contains("/sup-1/"));
        MuPDFActivity reader = Robolectric.buildActivity(MuPDFActivity.class, open).setup().get();
        assertTrue(screenText(reader), screenText(reader).contains("1 / 1   p_001.pdf\n"));
    }

    /** A supplement of a dateless feed (not an edition) opens in the app's web view. */
    @Test
    public void feedSupplementOpensInTheWebView() throws Exception {
        serveSupplementFeed();
        MainActivity a = start();
        ViewGroup strip = a.findViewById(R.id.left).findViewById(R.id.llSupplementsLeft);
        waitFor(() -> strip.getChildCount() == 1, 5000);
        View supplement = strip.getChildAt(0);
        assertEquals("Prospekt Baumarkt", text(supplement.findViewById(R.id.tvSupplementTitle)));
        shadowOf(a).clearNextStartedActivities();
        supplement.performClick();
        idle();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewPopupActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.base() + "/supplements/prospekt.html?id=1", web.getAction());
    }

    /** The feed's supplements stay listed when the app, its process kept, is opened again offline. */
    @Test
    public void feedSupplementsStayListedWhenReopenedOffline() throws Exception {
        serveSupplementFeed();
        ActivityController<? extends android.app.Activity> first = AppStart.startController(AppStart.MAIN);
        AppStart.waitForStartUp(server, 1500, 30000);
        ViewGroup firstStrip = first.get().findViewById(R.id.left).findViewById(R.id.llSupplementsLeft);
        waitFor(() -> firstStrip.getChildCount() == 1, 10000);
        first.pause().stop().destroy();
        ArticleJobsTest.goOffline();
        MainActivity a = (MainActivity) AppStart.startActivity(AppStart.MAIN);
        AppStart.waitForStartUp(server, 3000, 30000);
        ViewGroup strip = a.findViewById(R.id.left).findViewById(R.id.llSupplementsLeft);
        assertEquals("[Prospekt Baumarkt]", MainScreen.texts(strip).toString());
    }

    /** A message size written as "600px" costs that message only; the editions still show. */
    @Test
    public void badMessageSizeKeepsTheEditions() throws Exception {
        Path content = copyContent();
        Path config = content.resolve("appconfig_epaper.xml");
        Files.writeString(config, Files.readString(config).replace("width=\"600\" height=\"400\"", "width=\"600px\" height=\"400\""));
        restartServer(content);
        MainActivity a = start();
        assertEquals("ED1", shownEdition(a).name);
    }

    /** On a landscape tablet the supplements grid lists each supplement once and opens it. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void tabletSupplementGridListsEachOnceAndOpens() throws Exception {
        MainActivity a = start();
        GridView grid = a.findViewById(R.id.middle).findViewById(R.id.gvSupplementsMid);
        assertEquals(View.VISIBLE, a.findViewById(R.id.middle).getVisibility());
        waitFor(() -> grid.getChildCount() > 0, 5000);
        assertEquals(1, grid.getAdapter().getCount());
        View supplement = grid.getChildAt(0);
        assertEquals("Wochenend-Magazin", text(supplement.findViewById(R.id.tvSupplementTitle)));
        shadowOf(a).clearNextStartedActivities();
        waitFor(supplement::hasOnClickListeners, 10000);
        supplement.performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 30000);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(MuPDFActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getData().getPath(), open.getData().getPath().contains("/sup-1/"));
    }

    /**
     * The update prompt: after the newest-issue check found the day's first edition changed
     * (and removed its copy), a tap on another downloaded edition of that day asks to update it,
     * and yes loads it anew.
     */
    @Test
    public void updatePromptLoadsADownloadedEditionAnew() throws Exception {
        MainActivity a = start();
        download(a);
        a.findViewById(R.id.bt_select_edition).performClick();
        idle();
        ((AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
        waitFor(() -> "ED2".equals(shownEdition(a).name), 10000);
        PDFEdition ed2 = shownEdition(a);
        startDownload(a); // ED2 is sold by no store item: free
        waitDownloaded(a, ed2);
        File marker = new File(a.pdfManager.getEditionDir(ed2), "downloaded");
        long firstCopy = marker.lastModified();

        android.content.SharedPreferences prefs = a.getSharedPreferences("", 0);
        barItem(a, "E-Paper").performClick();
        waitFor(() -> prefs.contains("updateDate") && !a.isCheckingUpdate, 10000);
        Path content = copyContent();
        Path pages = content.resolve("epaper/DATE/ED1/pages.xml");
        Files.writeString(pages, Files.readString(pages).replace("T00:00:00.000", "T06:00:00.000"));
        restartServer(content);
        barItem(a, "E-Paper").performClick();
        waitFor(() -> a.updateFirstEdition && !a.isCheckingUpdate, 10000);
        idle();

        Thread.sleep(1000); // a new copy gets a later time
        cover(a).performClick();
        idle();
        AlertDialog ask = (AlertDialog) dialog();
        assertEquals(a.getString(R.string.askForUpdate), text(ask.findViewById(android.R.id.message)));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(a.updateFirstEdition);
        waitFor(() -> marker.lastModified() > firstCopy && !MainActivity.isEditionDownloading(ed2.id), 30000);
        assertTrue(a.pdfManager.isEditionDownloaded(ed2));
    }

    /**
     * A download that fails half way (the server lacks page 2's thumbnail) leaves the edition
     * readable but not downloaded; a tap then opens the reader and downloads the rest silently.
     */
    @Test
    public void halfFailedDownloadOpensAndFinishesSilently() throws Exception {
        serveWithoutPage2Thumbnail();
        MainActivity a = start();
        PDFEdition ed = downloadShort(a);
        File dir = new File(a.pdfManager.getEditionDir(ed));
        assertTrue(server.requests().contains("GET /epaper/" + day(0) + "/ED1/p002_s.jpg 404"));
        assertTrue(new File(dir, "p_002.pdf").length() > 0);
        assertFalse(new File(dir, "downloaded").exists());
        assertFalse(a.pdfManager.isEditionDownloaded(ed));
        assertEquals("the first pages are there", ed.id, a.getDataSource().getDownloadedPDFEditions(2).get(0).id);
        int before = server.requests().size();

        cover(a).performClick();
        idle();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(MuPDFActivity.class.getName(), open.getComponent().getClassName());
        waitDownloaded(a, ed);
        List<String> silent = server.requests().subList(before, server.requests().size());
        assertFalse("the files on disk are kept: " + silent, silent.toString().contains(".pdf") || silent.toString().contains(".zip"));
        assertTrue("the articles unpacked", new File(dir, "a.art-1.xml").exists());
        assertEquals(ed.id, a.getDataSource().getDownloadedPDFEditions(1).get(0).id);
    }

    /** A page whose plain http address has "https" in its query downloads all the same. */
    @Test
    public void pageAddressWithHttpsInItsQueryDownloads() throws Exception {
        Path content = copyContent();
        Path pages = content.resolve("epaper/DATE/ED1/pages.xml");
        Files.writeString(pages, Files.readString(pages).replace("ED1/p001.pdf\"", "ED1/p001.pdf?from=https\""));
        restartServer(content);
        MainActivity a = start();
        PDFEdition ed = download(a);
        assertTrue(server.requests().contains("GET /epaper/" + day(0) + "/ED1/p001.pdf?from=https 200"));
        assertTrue(new File(a.pdfManager.getEditionDir(ed), "p_001.pdf").length() > 0);
    }

    /** On Android 6 (API level 23), an article of the articles zip larger than 8 KB unpacks whole. */
    @Test
    public void bigArticleUnpacksWholeOnAndroid6() throws Exception {
        Path content = copyContent();
        Path article = content.resolve("articles/demo_DEMO_ED1_DATE.zip/article/art-1");
        Files.writeString(article, Files.readString(article).replace("</articles>", "<!--" + "x".repeat(10000) + "--></articles>"));
        restartServer(content);
        MainActivity a = start();
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            PDFEdition ed = download(a);
            assertTrue(Files.readString(new File(a.pdfManager.getEditionDir(ed), "a.art-1.xml").toPath()).endsWith("--></articles>\n"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Dates the app's download records back by that many days. */
    private static void downloadedDaysAgo(MainActivity a, int days) {
        new DatabaseHelper(a).getWritableDatabase().execSQL("UPDATE PDFINF SET downloadDate=?",
                new Object[]{System.currentTimeMillis() - days * 86_400_000L});
    }

    /** The bottom bar's item with that label. */
    private static View barItem(MainActivity a, String label) {
        View item = findText(a.findViewById(R.id.bottom_panel), label);
        assertNotNull(label, item);
        return (View) item.getParent();
    }

    /** A copy of the stand-in's content (beside its users), to serve changed. */
    private Path copyContent() throws IOException {
        copied = AppStart.copyStubs();
        return copied.resolve("content");
    }

    /** Serves the config with a dateless supplement feed in place of the channel objects. */
    private void serveSupplementFeed() throws Exception {
        Path content = copyContent();
        Path config = content.resolve("appconfig_epaper.xml");
        Files.writeString(config, Files.readString(config).replaceFirst(
                "type=\"channelObjects\"([^>]*)url=\"[^\"]*\"", "type=\"cominto\"$1url=\"\\${BASE}/supplements/feed.xml\""));
        restartServer(content);
    }

    /** Serves the content of dir from now on (null: the stand-in's own). */
    private void restartServer(Path dir) throws Exception {
        server.stop();
        if (dir == null) System.clearProperty("content.dir");
        else System.setProperty("content.dir", dir.toString());
        server = AppStart.startServer();
    }

    private MainActivity start() throws Exception {
        MainActivity a = (MainActivity) AppStart.startActivity(AppStart.MAIN);
        AppStart.waitForStartUp(server, 1500, 30000);
        waitFor(() -> a.findViewById(R.id.include) != null && cover(a).getTag() instanceof PDFEdition, 10000);
        return a;
    }

    /** Buys the shown edition (the billing stand-in switched to paid). */
    private PDFEdition buy(MainActivity a) throws Exception {
        PDFEdition ed = shownEdition(a);
        BillingClient.paidForTests = true;
        cover(a).performClick();
        idle();
        dialog().findViewById(R.id.purchase_single).performClick();
        waitFor(() -> a.isEditionPaid(ed), 5000);
        return ed;
    }

    /** Serves the content without page 2's thumbnail: a download stops short of the end. */
    private void serveWithoutPage2Thumbnail() throws Exception {
        Path content = copyContent();
        Files.delete(content.resolve("epaper/DATE/ED1/p002_s.jpg"));
        restartServer(content);
    }

    /** Buys and downloads the shown edition as far as the server serves it. */
    private PDFEdition downloadShort(MainActivity a) throws Exception {
        PDFEdition ed = buy(a);
        startDownload(a);
        idle();
        waitFor(() -> server.requests().stream().anyMatch(r -> r.contains(".zip"))
                && !MainActivity.isEditionDownloading(ed.id), 30000);
        return ed;
    }

    /** Taps the cover and answers the download question yes. */
    private static void startDownload(MainActivity a) {
        cover(a).performClick();
        idle();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Lets the app work until the edition is downloaded. */
    private static void waitDownloaded(MainActivity a, PDFEdition ed) throws InterruptedException {
        waitFor(() -> a.pdfManager.isEditionDownloaded(ed) && !MainActivity.isEditionDownloading(ed.id), 30000);
    }

    /** Buys and downloads the shown edition. */
    private PDFEdition download(MainActivity a) throws Exception {
        PDFEdition ed = buy(a);
        startDownload(a);
        waitDownloaded(a, ed);
        shadowOf(a).clearNextStartedActivities();
        return ed;
    }

    /** The dialog shown last that still shows. */
    static Dialog dialog() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /** The day n days before today, yyyy-MM-dd, as the titles name it. */
    private static String day(int n) {
        return LocalDate.now().minusDays(n).toString();
    }

    private static String dotted(int n) {
        return LocalDate.now().minusDays(n).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
    }

    /** A month page's title, as the calendar shows it. */
    private static String monthTitle(LocalDate day) {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(day.getYear(), day.getMonthValue() - 1, 1);
        return new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(month.getTime());
    }

    static View cover(MainActivity a) {
        return a.findViewById(R.id.include).findViewById(R.id.image);
    }

    private static PDFEdition shownEdition(MainActivity a) {
        return (PDFEdition) cover(a).getTag();
    }

    private static void tap(View v, float fx, float fy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() * fx;
        float y = v.getHeight() * fy;
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        idle();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Lets the app's threads and the main looper run until the condition holds. */
    private static void waitFor(BooleanSupplier condition, long maxMs) throws InterruptedException {
        long end = AppStart.realNow() + maxMs;
        while (true) {
            SystemClock.setCurrentTimeMillis(AppStart.realNow());
            idle();
            if (condition.getAsBoolean()) return;
            if (AppStart.realNow() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String screenText(Dialog a) {
        StringBuilder sb = new StringBuilder();
        collectText(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static String screenText(android.app.Activity a) {
        StringBuilder sb = new StringBuilder();
        collectText(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collectText(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectText(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    private static void clickText(View v, String label) {
        View found = findText(v, label);
        assertNotNull(label, found);
        found.performClick();
        idle();
    }

    private static View findText(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText()) && v.getVisibility() == View.VISIBLE) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static int count(View v, Class<? extends View> type) {
        int n = type.isInstance(v) ? 1 : 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += count(((ViewGroup) v).getChildAt(i), type);
        }
        return n;
    }
}
