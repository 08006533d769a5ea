/*
 * Robolectric tests that drive the app's article screens from the home page against the
 * ContentServer that AppStart starts before each test. Each test starts from MainActivity on its
 * "Home" page. It reaches other screens by reading the intent the app sent, through started(), and
 * building that activity itself with Robolectric. tapBox and bottomBar produce the intents. open
 * builds an article screen and keeps its controller in a map so that destroy can later run the
 * lifecycle the system would. settle and waitFor pass real time: each round copies wall-clock time
 * into SystemClock, drains the main looper and sleeps so the app's worker threads can finish.
 * Views are found by their exact trimmed text through a depth-first walk of the view tree.
 */
package cz.galrirex.inewshd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import server.ContentServer;

/**
 * The article jobs from the app's start against the content stand-in: open an article from a
 * box, read it, bookmarks, share, read aloud, search, the table of contents, media and gallery,
 * and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArticleJobsTest {

    /**
     * Titles the tests look for on the home page and on the article screen. They are both tap
     * targets for tapBox and expected values.
     */
    private static final String ART1 = "Neue Neckarbrücke eröffnet";
    private static final String ART2 = "Stadtrat beschließt Haushalt";

    /**
     * Replaced by articleFailsToLoad after it stops the first server. stop() therefore always
     * stops whichever server is current.
     */
    private ContentServer server;
    private MainActivity main;
    /**
     * Holds each activity built by open together with its controller, so destroy can drive that
     * same activity through pause, stop and destroy.
     */
    private final java.util.Map<Activity, ActivityController<?>> controllers = new java.util.HashMap<>();

    @Before
    public void start() throws Exception {
        // The server must run before MainActivity starts, because the start-up waited for below
        // talks to it.
        server = AppStart.startServer();
        main = (MainActivity) AppStart.startActivity(AppStart.MAIN);
        AppStart.waitForStartUp(server, 2000, 30000);
        // Dialogs the start may show are closed so the home page underneath takes the taps that
        // follow.
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        // the shown page is kept in a static field (for turns of the device): an earlier test's page may stay
        findText(main.getWindow().getDecorView(), "Home").performClick();
        // Gives the page switch time to redraw before the test looks for boxes.
        settle(500);
    }

    @After
    public void stop() {
        // server stays null if startServer threw, so the check avoids a second failure that would
        // hide the first.
        if (server != null) server.stop();
    }

    /** A tap on a box title on the home page opens the article screen with the page's swipe list. */
    @Test
    public void openArticleFromBox() throws Exception {
        // tapBox only returns the intent; nothing is shown until open builds the activity from it.
        Intent it = tapBox(ART1);
        assertEquals(ArticleViewActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("art-1", it.getStringExtra("ai"));
        assertTrue("a free page's article needs no second check", it.getBooleanExtra("pc", false));
        // The na extra holds the article list as a JSON array. The home page here yields 7
        // entries.
        assertEquals(7, new JSONArray(it.getStringExtra("na")).length());
        // open returns once the progress bar is gone, so the title is already filled in.
        ArticleViewActivity article = open(it);
        assertEquals(ART1, shown(article, R.id.article_title));
    }

    /** Text, image and media icon; swipe on (art-3's media icon) and back; text size kept; close. */
    @Test
    public void readArticle() throws Exception {
        ArticleViewActivity article = open(tapBox(ART1));
        assertTrue(shown(article, R.id.article_content).contains("zwei Jahren Bauzeit"));
        assertEquals("Die Brücke am Morgen", shown(article, R.id.article_imgtitle));
        // The image is looked up inside the portrait panel, since the screen holds more than one
        // view with this id.
        ImageView image = (ImageView) article.findViewById(R.id.articlecontent_p).findViewById(R.id.article_image);
        waitFor(() -> image.getDrawable() != null, 10000); // the article image is loaded
        // mediaHolder gets one child per media icon, so the count is the number of icons.
        assertEquals("one media icon", 1, ((ViewGroup) article.findViewById(R.id.mediaHolder)).getChildCount());

        // A swipe from x=600 to x=100 goes right to left and moves to the next article in the
        // list. The reverse swipe at 105 moves back.
        swipe(article, 600, 100);
        assertEquals(ART2, shown(article, R.id.article_title));
        swipe(article, 600, 100);
        assertEquals("Bilder vom Stadtfest", shown(article, R.id.article_title));
        assertEquals("art-3's media icon after a swipe", 1, ((ViewGroup) article.findViewById(R.id.mediaHolder)).getChildCount());
        // Two swipes back undo the two forward swipes, which lands on ART1 again.
        swipe(article, 100, 600);
        swipe(article, 100, 600);
        assertEquals(ART1, shown(article, R.id.article_title));

        TextView story = (TextView) article.findViewById(R.id.articlecontent_p).findViewById(R.id.article_content);
        float before = story.getTextSize();
        article.findViewById(R.id.btLetterSize).performClick();
        // The size buttons live in a popup window, not a dialog, so the test reads them through
        // the application shadow's latest popup.
        ViewGroup sizes = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        sizes.getChildAt(1).performClick(); // larger
        sizes.getChildAt(1).performClick();
        sizes.getChildAt(0).performClick(); // smaller
        float after = story.getTextSize();
        // The net effect is one step larger. The 5% margin accepts any step size above that
        // without depending on its exact value.
        assertTrue("plus twice, minus once: larger", after > before * 1.05);
        article.findViewById(R.id.btCross).performClick();
        assertTrue(article.isFinishing());
        // The screen is taken through its full lifecycle before the next article screen is built,
        // as it would be after a real close.
        destroy(article);

        ArticleViewActivity next = open(tapBox(ART2));
        TextView story2 = (TextView) next.findViewById(R.id.articlecontent_p).findViewById(R.id.article_content);
        // The new screen is compared with the size measured on the old one, with a tolerance of
        // half a pixel.
        assertEquals("the text size is kept", after, story2.getTextSize(), 0.5f);
    }

    /** Save with the star, list (bottom bar), open one, delete the one meant with a long press. */
    @Test
    public void bookmarks() throws Exception {
        ArticleViewActivity a1 = open(tapBox(ART1));
        a1.findViewById(R.id.btSaveArticle).performClick();
        // Each article screen is destroyed before the next tapBox, so only one article screen is
        // alive at a time.
        destroy(a1);
        ArticleViewActivity a2 = open(tapBox(ART2));
        a2.findViewById(R.id.btSaveArticle).performClick();
        destroy(a2);

        // bottomBar finds the item by its shown label, either on the bar or in the "More" dialog.
        // It returns the intent the tap sent.
        Intent it = bottomBar("Merkliste");
        assertEquals(BookmarksActivity.class.getName(), it.getComponent().getClassName());
        // Robolectric does not launch activities from intents, so the list screen is built from
        // the intent by hand.
        BookmarksActivity list = Robolectric.buildActivity(BookmarksActivity.class, it).setup().get();
        settle(500);
        ListView lv = list.findViewById(R.id.favoritesListView);
        assertEquals(2, lv.getAdapter().getCount());
        // The row is a fresh view from the adapter, not the one on screen. Taps on it reach only
        // the listeners the adapter set on the row.
        View row1 = rowShowing(lv, ART1);
        String perex = ((TextView) row1.findViewById(R.id.row_perex)).getText().toString();
        // A summary without '<' shows that the markup was turned into plain text.
        assertTrue("the summary as text: " + perex, perex.contains("Bauzeit") && !perex.contains("<"));

        row1.performClick();
        // The bookmarked article opens with the sai extra rather than ai.
        Intent open = started(list);
        assertEquals("art-1", open.getStringExtra("sai"));
        ArticleViewActivity saved = open(open);
        assertEquals(ART1, shown(saved, R.id.article_title));
        destroy(saved);

        View row2 = rowShowing(lv, ART2);
        // A long press opens a confirmation; the entry is removed only after the positive button
        // is clicked.
        row2.performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(200);
        assertEquals(1, lv.getAdapter().getCount());
        // Checks the stored state through the app's data source, beyond what the list shows.
        assertFalse(main.getDataSource().isArticleSaved("art-2"));
        assertTrue(main.getDataSource().isArticleSaved("art-1"));
    }

    /** The share dialog offers the config's shares; e-mail, clipboard and Threema hand the article on. */
    @Test
    public void share() throws Exception {
        // Registers a package with the shadow package manager so the app treats that messenger as
        // installed. Its share button is then offered and used at 190.
        PackageInfo threema = new PackageInfo();
        threema.packageName = "ch.threema.app";
        shadowOf(main.getPackageManager()).installPackage(threema);
        ArticleViewActivity article = open(tapBox(ART1));

        article.findViewById(R.id.btShare).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dlg.findViewById(R.id.button_share_email).getVisibility());
        assertEquals("WhatsApp is not installed", View.GONE, dlg.findViewById(R.id.button_share_whatsapp).getVisibility());
        dlg.findViewById(R.id.button_share_email).performClick();
        // The e-mail share starts a chooser. The ACTION_SEND intent itself travels in the
        // chooser's EXTRA_INTENT.
        Intent mail = started(article);
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(ART1));
        assertFalse("no markup: " + send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("<"));

        // The dialog is opened again for each share target, since a tap on a target leaves the
        // share dialog.
        article.findViewById(R.id.btShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_share_clipboard).performClick();
        ClipboardManager cm = (ClipboardManager) article.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is read from the first item of the clipboard's primary clip.
        String copied = cm.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains(ART1) && copied.contains("Bauzeit") && !copied.contains("<"));

        article.findViewById(R.id.btShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_share_threema).performClick();
        Intent viaThreema = started(article);
        assertEquals(Intent.ACTION_SEND, viaThreema.getAction());
        // The send intent is addressed to the package installed at the start of this test, not
        // offered to any app that can send.
        assertEquals("ch.threema.app", viaThreema.getPackage());
    }

    /** Read aloud: play, pause, resume and stop. */
    @Test
    public void readAloud() throws Exception {
        ArticleViewActivity article = open(tapBox(ART1));
        ImageView read = article.findViewById(R.id.btReadArticle);
        ImageView pause = article.findViewById(R.id.btPauseArticle);
        assertEquals(View.VISIBLE, read.getVisibility());

        read.performClick();
        // The read button creates a new engine; the shadow keeps the last instance created.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine does not report its start-up by itself, so the test calls the listener
        // with SUCCESS.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The title is spoken first, in lower case.
        assertEquals(ART1.toLowerCase(), shadowOf(tts).getLastSpokenText());
        assertEquals(View.VISIBLE, pause.getVisibility());

        pause.performClick();
        assertTrue(shadowOf(tts).isStopped());
        // Draining the main looper would run any next utterance still queued. One spoken text
        // afterwards shows that the pause held.
        ShadowLooper.idleMainLooper();
        assertEquals("paused: nothing more is read", 1, shadowOf(tts).getSpokenTextList().size());

        // A second tap on the pause button resumes. The spoken list then continues at index 1 with
        // the title again.
        pause.performClick();
        ShadowLooper.idleMainLooper();
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        assertEquals("resumed with the title again", ART1.toLowerCase(), spoken.get(1));
        assertTrue("then the text", spoken.get(spoken.size() - 1).contains("weitere informationen folgen"));
        // More than three utterances shows the text went out paragraph by paragraph rather than as
        // one block.
        assertTrue("the paragraphs one by one, without markup: " + spoken, spoken.size() > 3 && spoken.stream().noneMatch(p -> p.contains("<")));
        assertTrue("read to the end", shadowOf(tts).isShutdown());
        assertEquals(View.GONE, pause.getVisibility());

        // Reading again after the end creates a second engine. The first was shut down at 221.
        read.performClick();
        TextToSpeech second = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(second).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // A tap on read while reading stops it and shuts down the engine.
        read.performClick();
        assertTrue("stopped", shadowOf(second).isShutdown());
        assertEquals(View.GONE, pause.getVisibility());
    }

    /** A speech engine that fails to start reads nothing, and the buttons go back to read. */
    @Test
    public void readAloudEngineFails() throws Exception {
        ArticleViewActivity article = open(tapBox(ART1));
        ImageView pause = article.findViewById(R.id.btPauseArticle);
        article.findViewById(R.id.btReadArticle).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Reports a failed engine start in place of the success other tests pass.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.ERROR);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(tts).getSpokenTextList().isEmpty());
        assertEquals(View.GONE, pause.getVisibility());
    }

    /** The server search from the search bar item, its results, and opening one. */
    @Test
    public void serverSearch() throws Exception {
        ArticleSearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.searchText)).setText("Brücke");
        search.findViewById(R.id.btSearch).performClick();
        // The hit counter shows "?" while the search runs. The wait ends when any other value
        // appears.
        waitFor(() -> !"?".equals(text(search, R.id.tvHits)), 10000);
        // The server logs each request line. "Brücke" arrives percent-encoded as UTF-8, ü becoming
        // %C3%BC, and start=1 asks for the first result page.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /search.xml?") && r.contains("q=Br%C3%BCcke") && r.contains("start=1")));
        ListView lv = search.findViewById(R.id.favoritesListView);
        // The list count and the hit counter must agree on the 6 results.
        assertEquals(6, lv.getAdapter().getCount());
        assertEquals("6", ((TextView) search.findViewById(R.id.tvHits)).getText().toString());

        rowShowing(lv, ART1).performClick();
        Intent it = started(search);
        assertEquals("art-1", it.getStringExtra("ai"));
        assertEquals(ART1, shown(open(it), R.id.article_title));
    }

    /** A server search whose result page fails ends with no hits and names the words typed. */
    @Test
    public void serverSearchFails() throws Exception {
        ArticleSearchActivity search = openSearch();
        // The server is stopped after the search screen is open, so only the search request itself
        // fails.
        server.stop();
        ((EditText) search.findViewById(R.id.searchText)).setText("Neue Brücke");
        search.findViewById(R.id.btSearch).performClick();
        waitFor(() -> !"?".equals(text(search, R.id.tvHits)), 10000);
        assertEquals("0", text(search, R.id.tvHits));
        assertTrue(text(search, R.id.tvNoSearchResult).contains("Neue Brücke"));
    }

    /** Offline, the local search finds the loaded articles as you type. */
    @Test
    public void localSearch() throws Exception {
        // goOffline makes the app see no active network, which switches it to the search over
        // articles already loaded.
        goOffline();
        ArticleSearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.searchText)).setText("Haushalt");
        // No search button is pressed here; typing alone starts the search.
        settle(200);
        ListView lv = search.findViewById(R.id.favoritesListView);
        assertEquals(1, lv.getAdapter().getCount());
        assertNotNull(rowShowing(lv, ART2));
    }

    /** A search that finds nothing says so. */
    @Test
    public void emptySearch() throws Exception {
        goOffline();
        ArticleSearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.searchText)).setText("Zeppelin");
        // The wait is longer than in localSearch because the test then checks the empty-result
        // views as well as the list.
        settle(600);
        // An empty result hides the list and shows the no-result text in its place.
        assertEquals(View.GONE, search.findViewById(R.id.favoritesListView).getVisibility());
        TextView none = search.findViewById(R.id.tvNoSearchResult);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertTrue(none.getText().toString().contains("Zeppelin"));
        assertEquals("0", ((TextView) search.findViewById(R.id.tvHits)).getText().toString());
    }

    /** The table of contents lists the contents, its filter narrows them, a row opens the article. */
    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void tableOfContents() throws Exception {
        // Under this test's wider screen qualifiers the ear button is expected to be visible.
        View ear = main.findViewById(R.id.tocEarButton);
        assertEquals(View.VISIBLE, ear.getVisibility());
        ear.performClick();
        Intent it = started(main);
        assertEquals(TOCActivity.class.getName(), it.getComponent().getClassName());
        ActivityController<TOCActivity> c = Robolectric.buildActivity(TOCActivity.class, it).setup();
        TOCActivity toc = c.get();
        // Gives the table of contents time to load its entries before the full count is taken.
        settle(1500);
        ListView lv = toc.findViewById(R.id.toc_list);
        // Unfiltered row count, the baseline the filter must go below.
        int all = lv.getAdapter().getCount();
        assertNotNull(rowShowing(lv, ART2));

        ((EditText) toc.findViewById(R.id.searchText)).setText("Haushalt");
        settle(200);
        assertTrue("the filter narrows the list", lv.getAdapter().getCount() < all);
        // The row tap ends the table of contents with a result instead of starting the article
        // itself.
        rowShowing(lv, ART2).performClick();
        settle(1000);
        assertTrue(toc.isFinishing());
        // Robolectric does not pass results between activities built separately, so the table's
        // result intent is handed to main by hand. The started intent identifies the request.
        shadowOf(main).receiveResult(it, Activity.RESULT_OK, shadowOf(toc).getResultIntent());
        Intent[] art = new Intent[1];
        // The one-element array lets the lambda store the intent it found; a local variable
        // assigned inside the lambda would have to be effectively final.
        waitFor(() -> (art[0] = started(main)) != null, 5000); // half a second later
        assertEquals("art-2", art[0].getStringExtra("ai"));
        assertEquals(ART2, shown(open(art[0]), R.id.article_title));
    }


    /** The plus icon opens the first media in the gallery viewer, the article photo with its caption first; swipes. */
    @Test
    public void articleMediaGallery() throws Exception {
        ArticleViewActivity article = open(tapBox(ART1));
        ImageView image = (ImageView) article.findViewById(R.id.articlecontent_p).findViewById(R.id.article_image);
        waitFor(() -> image.getDrawable() != null, 10000);
        ViewGroup icons = article.findViewById(R.id.mediaHolder);
        // The plus icon is the btMedia view inside the first child of the media holder.
        icons.getChildAt(0).findViewById(R.id.btMedia).performClick();
        // The intent is read through main's shadow, although the article screen sent it.
        Intent it = started(main);
        assertEquals(ImageViewActivity.class.getName(), it.getComponent().getClassName());
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, it).setup().get();
        settle(500);
        ImageView picture = viewer.findViewById(R.id.galeryimageview_0);
        // assertSame requires the very Bitmap object the article screen holds, so the viewer
        // reuses it rather than loading the photo again.
        assertSame("the article's photo", article.getArticleBitmap(), ((BitmapDrawable) picture.getDrawable()).getBitmap());
        assertEquals("Die Brücke am Morgen", text(viewer, R.id.galeryimageview_text_0));
        // "1 / 2": the article photo is first, followed by one more media image.
        assertEquals("1 / 2", text(viewer, R.id.galeryimageview_number_0));

        // A fling from x=600 to x=100 moves to the next image, "2 / 2".
        fling(picture, 600, 100);
        assertEquals("2 / 2", text(viewer, R.id.galeryimageview_number_0));
        waitFor(() -> picture.getDrawable() != null, 10000); // the media image is loaded
    }

    /** A box's gallery swipes through its images and a tap opens them in the viewer at the image shown. */
    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void boxGallery() throws Exception {
        // The first child of the image holder is the first box gallery on the page.
        View holder = ((ViewGroup) main.findViewById(R.id.lyImageHolder)).getChildAt(0);
        // A touch from x=200 to x=20 is a leftward swipe that moves the gallery to its second
        // image.
        touch(holder, 200, 20);
        settle(500);
        // Equal x values make this a tap, which opens the viewer at the image shown.
        touch(holder, 100, 100);
        Intent it = started(main);
        assertEquals(ImageViewActivity.class.getName(), it.getComponent().getClassName());
        // gal_index counts from 0, so 1 is the second image. The viewer displays it as "2 / 3".
        assertEquals(1, it.getIntExtra("gal_index", -1));
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, it).setup().get();
        settle(1500);
        assertEquals("2 / 3", text(viewer, R.id.galeryimageview_number_0));
        assertEquals("Am Marktplatz", text(viewer, R.id.galeryimageview_text_0));
        // One more leftward fling moves the viewer to the third image.
        fling(viewer.findViewById(R.id.galeryimageview_0), 600, 100);
        assertEquals("Das Feuerwerk", text(viewer, R.id.galeryimageview_text_0));
    }

    /** A scroll that starts on a box's gallery (the page takes the touch over: a cancel) opens no viewer. */
    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void boxGalleryScrollOpensNoViewer() throws Exception {
        View holder = ((ViewGroup) main.findViewById(R.id.lyImageHolder)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // ACTION_DOWN followed by ACTION_CANCEL with no ACTION_UP is how a gesture looks to a
        // child view when its parent takes over the touch.
        holder.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        holder.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_CANCEL, 100, 150, 0));
        // null means no activity was started at all.
        assertNull(started(main));
    }

    /** Video opens the configured player in the app's web view, audio an audio viewer, a link the browser. */
    @Test
    public void videoAudioLinkMedia() throws Exception {
        ArticleViewActivity a2 = open(tapBox(ART2));
        // chooseMedia taps the article image and picks the entry by its label in the choice
        // dialog.
        chooseMedia(a2, "Video");
        Intent video = started(main);
        assertEquals(WebViewPopupActivity.class.getName(), video.getComponent().getClassName());
        // The player URL arrives in the intent's action, not in its data. It is built from the
        // server base and the clip's id.
        assertEquals(server.base() + "/web/player.html?id=clip-1.html", video.getAction());
        destroy(a2);

        // This title belongs to the article that carries the audio item.
        ArticleViewActivity a5 = open(tapBox("Zoo freut sich über Nachwuchs"));
        chooseMedia(a5, "Audio");
        Intent audio = started(main);
        assertEquals(Intent.ACTION_VIEW, audio.getAction());
        assertEquals("audio/*", audio.getType());
        assertEquals(server.base() + "/media/audio-1.mp3", audio.getDataString());
        destroy(a5);

        ArticleViewActivity a1 = open(tapBox(ART1));
        chooseMedia(a1, "Mehr dazu");
        Intent link = started(main);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link is handed on as a plain ACTION_VIEW intent for its URL.
        assertEquals(server.base() + "/web/more.html", link.getDataString());
    }

    /** Rule: a paid page needs a subscription (the prompt instead); on a pay-per-view page a metered article opens and is counted once. */
    @Test
    public void paidPagePaywall() throws Exception {
        // Remembers the latest dialog so that a newly shown dialog can be told apart from it.
        Dialog before = ShadowDialog.getLatestDialog();
        findText(main.getWindow().getDecorView(), "Sport").performClick();
        settle(1000);
        assertTrue("the subscription prompt", ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        // Absence of a headline from that page shows that the app stayed on the page it was on.
        assertTrue("the page stays", allTexts(main.getWindow().getDecorView(), "Derby endet unentschieden").isEmpty());
        ShadowDialog.getLatestDialog().dismiss();

        findText(main.getWindow().getDecorView(), "Region").performClick();
        // The longer wait gives the page time to load before tapBox scrolls through it.
        settle(2000);
        Intent it = tapBox("Dorffest in Neckargemünd");
        // A missing pc extra differs from the free page, where it is true.
        assertFalse("a paid page's article is checked again on the article screen", it.hasExtra("pc"));
        assertEquals("Dorffest in Neckargemünd", shown(open(it), R.id.article_title));
        // Read counts are kept in shared preferences, as a string under the key ID:news.
        String counted = main.getSharedPreferences("MeteredPaywallUserData", Context.MODE_PRIVATE).getString("ID:news", "");
        // indexOf equal to lastIndexOf, given contains, means exactly one occurrence.
        // "art-9,art-9" would fail with 0 against 6.
        assertTrue("the read is counted once: " + counted, counted.contains("art-9") && counted.indexOf("art-9") == counted.lastIndexOf("art-9"));
    }

    /** Rule: an article that fails to load (the server gone) leaves an empty screen that still swipes on. */
    @Test
    public void articleFailsToLoad() throws Exception {
        ArticleViewActivity article = open(tapBox(ART1));
        // The first article has already loaded, so only the swipe that follows meets the stopped
        // server.
        server.stop();
        // swipe waits at most 2 s and does not fail. The checks below then see the failed state.
        swipe(article, 600, 100);
        assertEquals("", shown(article, R.id.article_title));
        assertEquals(View.GONE, article.findViewById(R.id.initProgressBar).getVisibility());
        assertEquals(View.GONE, article.findViewById(R.id.articlecontent_p).findViewById(R.id.article_image).getVisibility());
        // The new server is stored in the field so that stop() shuts it down after the test.
        server = AppStart.startServer();
        // Swiping back loads the first article again from the new server.
        swipe(article, 100, 600);
        assertEquals(ART1, shown(article, R.id.article_title));
    }

    /** The f extra: a pushed article (f=false) is not one from the e-paper, so a paid one is checked. */
    @Test
    public void pushedArticleIsChecked() throws Exception {
        // The intent is built the way a push would open the article. ai, u, sc and f are set
        // directly rather than coming from a box tap.
        Intent push = new Intent(main, ArticleViewActivity.class)
                .putExtra("u", server.base() + "/article/art-12").putExtra("ai", "art-12").putExtra("sc", true).putExtra("f", false);
        ActivityController<ArticleViewActivity> c = Robolectric.buildActivity(ArticleViewActivity.class, push).setup();
        // Finishing right after setup means the screen closed itself instead of showing the
        // article.
        assertTrue("a purchase article is not shown", c.get().isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** Taps the home-page box that shows the title; returns the intent the app sent. */
    Intent tapBox(String title) throws InterruptedException {
        // Waiting first also lets the previous test steps' tasks drain before the tap.
        settle(1600); // the app takes one box tap per 1.5 s
        ListView list = main.findViewById(R.id.viewlist);
        // Stops at the first selection where the title is in the view tree, or after every
        // position has been tried. A missing title then fails in findText.
        for (int i = 0; allTexts(main.getWindow().getDecorView(), title).isEmpty() && i < list.getCount(); i++) {
            list.setSelection(i); // scrolls the page's list as a user would
            // A measure and layout pass at the list's current size makes the list create the rows
            // for the new selection.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        findText(main.getWindow().getDecorView(), title).performClick();
        // A box tap that starts nothing fails the test here, not at a later null dereference.
        Intent it = started(main);
        assertNotNull("no activity started", it);
        return it;
    }

    Intent bottomBar(String label) {
        View item = null;
        // The label's parent is the clickable item. Hidden copies are passed over, and the last
        // visible match wins.
        for (TextView t : allTexts(main.getWindow().getDecorView(), label)) {
            View parent = (View) t.getParent();
            if (parent.getVisibility() == View.VISIBLE) item = parent;
        }
        if (item != null) {
            item.performClick();
        } else {
            ((View) findText(main.getWindow().getDecorView(), "More").getParent()).performClick();
            Dialog more = ShadowDialog.getLatestDialog();
            ((View) findText(more.getWindow().getDecorView(), label).getParent()).performClick();
        }
        // Returns null if the tap started nothing.
        return started(main);
    }

    ArticleSearchActivity openSearch() throws Exception {
        // Opens the search screen through its bottom bar item, the way a user would.
        Intent it = bottomBar("Suche");
        assertEquals(ArticleSearchActivity.class.getName(), it.getComponent().getClassName());
        ArticleSearchActivity search = Robolectric.buildActivity(ArticleSearchActivity.class, it).setup().get();
        settle(200);
        return search;
    }

    static void goOffline() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app sees as having no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    ArticleViewActivity open(Intent it) throws Exception {
        // setup() runs create, start and resume before the wait begins.
        ActivityController<ArticleViewActivity> c = Robolectric.buildActivity(ArticleViewActivity.class, it).setup();
        controllers.put(c.get(), c);
        // Fails with "timed out" if the article has not finished loading within 10 s.
        waitFor(() -> c.get().findViewById(R.id.initProgressBar).getVisibility() == View.GONE, 10000);
        return c.get();
    }

    /** Closes the screen as the system does after finish(). */
    void destroy(Activity a) {
        // finish() comes first so that isFinishing() is true during the lifecycle calls that
        // follow.
        a.finish();
        // Only works for activities built by open. Any other activity has no controller in the
        // map, and the call fails.
        controllers.get(a).pause().stop().destroy();
    }

    /** A horizontal swipe low on the article screen, from x1 to x2. */
    static void swipe(Activity a, float x1, float x2) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // y=900 keeps the touch low on the screen. DOWN and UP come 100 ms apart with no moves in
        // between.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 900, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, 900, 0));
        // Waits up to 2 s of real time for the next article's progress bar to go away.
        long end = AppStart.realNow() + 2000;
        while (AppStart.realNow() < end && a.findViewById(R.id.initProgressBar).getVisibility() != View.GONE) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // One last drain runs the tasks the final sleep left queued.
        ShadowLooper.idleMainLooper();
    }

    /** The next activity the app started (the system's permission requests passed over). */
    static Intent started(Activity a) {
        // Each call takes one intent off the queue, so a second call returns the next one, or null
        // when none is left.
        Intent it = shadowOf(a).getNextStartedActivity();
        while (it != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(it.getAction())) {
            it = shadowOf(a).getNextStartedActivity();
        }
        return it;
    }

    /** Taps the article image and picks the media by its label in the choice. */
    static void chooseMedia(ArticleViewActivity a, String label) {
        a.findViewById(R.id.articlecontent_p).findViewById(R.id.article_image).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // The items and the click come through the dialog's shadow, since the list entries are not
        // shown as separate views.
        CharSequence[] items = shadowOf(choice).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(label)) {
                shadowOf(choice).clickOnItem(i);
                return;
            }
        }
        // Fails when the label is not offered in the choice.
        throw new AssertionError("no media " + label);
    }

    /** A touch on the view from x1 to x2 (a tap when they are equal). */
    static void touch(View v, float x1, float x2) {
        long t = SystemClock.uptimeMillis();
        // y=50 fixes the touch near the top of the view.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, 50, 0));
    }

    /** A quick fling on the view from x1 to x2. */
    static void fling(View v, float x1, float x2) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 300, 0));
        // Four moves at fifths of the way, then UP. From 600 to 100 that is x=500, 400, 300 and
        // 200 at t+10 to t+40 ms, and UP at 100 at t+50.
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, 300, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x2, 300, 0));
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the view with the id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lets the app's worker threads and the main looper run until the condition holds. */
    static void waitFor(java.util.function.BooleanSupplier condition, long maxMs) throws InterruptedException {
        long end = AppStart.realNow() + maxMs;
        // The condition is checked before the time limit, so a condition that already holds
        // returns at once without settling.
        while (!condition.getAsBoolean()) {
            if (AppStart.realNow() > end) throw new AssertionError("timed out");
            settle(50);
        }
    }

    /** Lets the app's worker threads and the main looper run for a while. */
    static void settle(long ms) throws InterruptedException {
        long end = AppStart.realNow() + ms;
        while (AppStart.realNow() < end) {
            // Robolectric's clock does not advance on its own. Copying real time into it lets the
            // app's time-based code, such as the box tap limit, see time pass.
            SystemClock.setCurrentTimeMillis(AppStart.realNow());
            ShadowLooper.idleMainLooper();
            // The sleep lets the app's worker threads run between drains of the main looper.
            Thread.sleep(50);
        }
        // Runs even when ms is 0, so every call drains the main looper at least once.
        ShadowLooper.idleMainLooper();
    }

    /** The text of a view of the article's portrait panel. */
    static String shown(Activity a, int id) {
        // Looks only inside the portrait panel, since a view id may exist elsewhere on the screen
        // as well.
        return ((TextView) a.findViewById(R.id.articlecontent_p).findViewById(id)).getText().toString();
    }

    /** The list row (laid out by the list's adapter) that shows the text. */
    static View rowShowing(ListView lv, String text) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row on each call. The row is never
            // attached to the list.
            View row = lv.getAdapter().getView(i, null, lv);
            if (!allTexts(row, text).isEmpty()) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    static TextView findText(View v, String text) {
        List<TextView> out = allTexts(v, text);
        assertTrue("no view shows " + text, !out.isEmpty());
        // Returns the first match in depth-first order.
        return out.get(0);
    }

    static List<TextView> allTexts(View v, String text) {
        List<TextView> out = new ArrayList<>();
        collect(v, text, out);
        return out;
    }

    private static void collect(View v, String text, List<TextView> out) {
        // Compares the trimmed text exactly. Visibility is not checked, which is why bottomBar
        // tests the parent's visibility itself.
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) out.add((TextView) v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Visits children in index order, so parents come before their children in the result.
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), text, out);
        }
    }
}
