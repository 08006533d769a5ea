package cz.galrirex.inewshd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.android.billingclient.api.BillingClient;
import com.artifex.mupdf.ImageViewWithPosition;
import com.artifex.mupdf.MuPDFActivity;
import com.artifex.mupdf.MuPDFPageView;
import inews.model.PDFTitle.PublicationDate.PDFEdition;
import inews.model.PDFTitle.PublicationDate.PDFEdition.PDFPage;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import server.ContentServer;

/**
 * Articles and media from the e-paper: an article box tapped in the reader of a downloaded
 * edition opens the article from the edition's own files, a media icon its media (the e-paper
 * start, appconfig_epaper.xml).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArticleFromEditionTest {

    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer("appconfig_epaper.xml");
        // Gives external storage 1,000,000 blocks, 500,000 of them free and available, so the
        // download finds room on the device.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000);
    }

    @After
    public void tearDown() {
        // Also clears the paid flag that openDownloadedEdition sets, so the next test starts
        // unpaid with the default config.
        AppStart.stopServer(server);
    }

    /**
     * Offline, the reader's article box shows the article from the edition's a.&lt;id&gt;.xml;
     * a box's media icon opens its media.
     */
    @Test
    public void readerOpensTheEditionsArticleAndMedia() throws Exception {
        MainActivity a = (MainActivity) AppStart.startActivity(AppStart.MAIN);
        MuPDFActivity reader = openDownloadedEdition(a);

        ArticleJobsTest.goOffline();
        // Counts the requests made so far, so the check below looks only at the requests made
        // after the tap.
        int asked = server.requests().size();
        MuPDFPageView page = MainScreen.find(reader.getWindow().getDecorView(), MuPDFPageView.class);
        tapArticleBox(page);
        Intent it = ArticleJobsTest.started(a);
        // The boolean extra f marks an article opened from the e-paper rather than from a section
        // page.
        assertTrue("from the e-paper", it.getBooleanExtra("f", false));

        ArticleViewActivity article = Robolectric.buildActivity(ArticleViewActivity.class, it).setup().get();
        ArticleJobsTest.settle(1500);
        assertEquals("Neue Neckarbrücke eröffnet", ArticleJobsTest.shown(article, R.id.article_title));
        assertTrue(ArticleJobsTest.shown(article, R.id.article_content).contains("zwei Jahren Bauzeit"));
        List<String> since = server.requests().subList(asked, server.requests().size());
        // No request path containing /article/ may appear after going offline, which shows the
        // text came from the edition's files.
        assertFalse("read from the edition, not the server: " + since, since.stream().anyMatch(r -> r.contains("/article/")));

        // In the reader, a box's media icon opens its media (the video box plays directly)
        ImageViewWithPosition videoIcon = null;
        // Picks the icon whose page-box tag has uuid art-2; if no icon matches, videoIcon stays
        // null and the click fails the test.
        for (ImageViewWithPosition icon : all(page, ImageViewWithPosition.class)) {
            if ("art-2".equals(((PDFPage.PageBox) icon.getTag()).uuid)) videoIcon = icon;
        }
        videoIcon.performClick();
        Intent video = ArticleJobsTest.started(a);
        assertEquals(WebViewPopupActivity.class.getName(), video.getComponent().getClassName());
        // The video box starts the web popup directly, with the player page as the intent's action
        // instead of an article view.
        assertEquals(server.base() + "/web/player.html?id=clip-1.html", video.getAction());
    }

    /** Online but with the article server failing, the reader's article box shows the article from the edition's file. */
    @Test
    public void readerKeepsTheEditionsArticleWhenTheServerFails() throws Exception {
        MainActivity a = (MainActivity) AppStart.startActivity(AppStart.MAIN);
        MuPDFActivity reader = openDownloadedEdition(a);

        server.stop();
        MuPDFPageView page = MainScreen.find(reader.getWindow().getDecorView(), MuPDFPageView.class);
        tapArticleBox(page);
        ArticleViewActivity article = Robolectric.buildActivity(ArticleViewActivity.class, ArticleJobsTest.started(a)).setup().get();
        ArticleJobsTest.settle(1500);
        assertEquals("Neue Neckarbrücke eröffnet", ArticleJobsTest.shown(article, R.id.article_title));
        // A gone progress bar shows that the failed fetch did not leave the view stuck loading.
        assertEquals(View.GONE, article.findViewById(R.id.initProgressBar).getVisibility());
    }

    /**
     * Depth-first collection of v and all of its descendants of the given type, in child order.
     */
    private static <T extends View> List<T> all(View v, Class<T> type) {
        List<T> out = new java.util.ArrayList<>();
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), type));
        }
        return out;
    }

    /** Starts the e-paper, buys and downloads the first edition and opens it in the reader. */
    private MuPDFActivity openDownloadedEdition(MainActivity a) throws Exception {
        AppStart.waitForStartUp(server, 1500, 30000);
        // Waits until the e-paper screen is included and its cover is tagged with a PDFEdition,
        // the edition the following clicks act on.
        ArticleJobsTest.waitFor(() -> a.findViewById(R.id.include) != null && EPaperJobsTest.cover(a).getTag() instanceof PDFEdition, 10000);
        PDFEdition ed = (PDFEdition) EPaperJobsTest.cover(a).getTag();
        BillingClient.paidForTests = true; // bought
        EPaperJobsTest.cover(a).performClick();
        ArticleJobsTest.settle(100);
        EPaperJobsTest.dialog().findViewById(R.id.purchase_single).performClick();
        ArticleJobsTest.waitFor(() -> a.isEditionPaid(ed), 5000);
        // On a paid edition, the second cover click shows a dialog whose positive button starts
        // the download.
        EPaperJobsTest.cover(a).performClick();
        ArticleJobsTest.settle(100);
        ((AlertDialog) EPaperJobsTest.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ArticleJobsTest.waitFor(() -> a.pdfManager.isEditionDownloaded(ed) && !MainActivity.isEditionDownloading(ed.id), 30000);
        // Drops the intents started so far, so that started(a) below returns the reader intent
        // from the third cover click.
        shadowOf(a).clearNextStartedActivities();
        EPaperJobsTest.cover(a).performClick();
        ArticleJobsTest.settle(100);
        return Robolectric.buildActivity(MuPDFActivity.class, ArticleJobsTest.started(a)).setup().get();
    }

    /** Taps the article box near the top of the reader's page. */
    private static void tapArticleBox(MuPDFPageView page) throws Exception {
        long t = SystemClock.uptimeMillis();
        // The down and up events come 50 ms apart at the middle of the page width, a fifth of the
        // way down, which is where the article box is.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, page.getWidth() * 0.5f, page.getHeight() * 0.2f, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, page.getWidth() * 0.5f, page.getHeight() * 0.2f, 0));
        ArticleJobsTest.settle(100);
    }

}
