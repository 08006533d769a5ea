/*
 * Starts the main activity against a local content server and checks it from two sides: the
 * server's request log must hold the config, the phone layout, the e-paper titles and the dated
 * supplements, each answered 200. The window must show the served page names, the first home
 * article and the bottom bar labels, and must not show the offline label. collectShownTexts walks
 * the view tree depth first to gather the visible texts, and stopServer shuts the server down
 * after each test.
 */
package cz.galrirex.inewshd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
import server.ContentServer;

/** The start: MainActivity starts against the content stand-in and fills its first screen from it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    /**
     * Set inside the test and read by stopServer; it stays null if the start fails.
     */
    private ContentServer server;

    @After
    public void stopServer() {
        // The null check keeps a failed start from hiding its own error behind a
        // NullPointerException.
        if (server != null) server.stop();
    }

    @Test
    public void firstScreenShowsTheServedPagesAndArticles() throws Exception {
        // The server is started before the activity, which sends its first requests to it.
        server = AppStart.startServer();
        Activity activity = AppStart.startActivity(AppStart.MAIN);
        AppStart.waitForStartUp(server, 3000, 60000);

        // Each entry reads as method, path with query, then status, e.g. "GET /appconfig.xml 200".
        List<String> requests = server.requests();
        assertTrue(requests.toString(), requests.contains("GET /appconfig.xml 200"));
        assertTrue(requests.toString(), requests.contains("GET /layout/phone.xml 200"));
        // the e-paper tree and the day's supplements
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("GET /epaper/titles.xml?") && r.endsWith(" 200")));
        // The query part varies, so only the path prefix and the trailing status are matched.
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("GET /supplements/dated.xml?") && r.endsWith(" 200")));

        List<String> shown = new ArrayList<>();
        collectShownTexts(activity.getWindow().getDecorView(), shown);
        // the pages of the served phone layout, the first article of its home page query and the
        // bottom bar of the served config
        for (String text : new String[] {"Home", "Region", "Sport", "Kultur", "Top-Themen",
                "Neue Neckarbrücke eröffnet", "Die Brücke am Morgen", "E-Paper", "Suche"}) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }
        // Showing the offline label would mean the served content never arrived.
        assertFalse(shown.toString(), shown.contains(activity.getString(R.string.lbl_offline)));
        // the bottom bar's items with their served icons; the ticker and weather panels
        ViewGroup bar = activity.findViewById(R.id.bottom_panel);
        // An empty bar would let the icon loop below pass without checking anything.
        assertTrue(bar.getChildCount() > 0);
        for (int i = 0; i < bar.getChildCount(); i++) {
            android.widget.ImageView icon = bar.getChildAt(i).findViewById(R.id.barItemImage);
            // Children without the image view are skipped rather than failed.
            if (icon != null) assertTrue(bar.getChildAt(i).getContentDescription() + " icon", icon.getDrawable() != null);
        }
        assertTrue(activity.findViewById(R.id.tickerUberPanel).getVisibility() == View.VISIBLE);
        assertTrue(activity.findViewById(R.id.weatherUberPanel).getVisibility() == View.VISIBLE);
    }

    private static void collectShownTexts(View v, List<String> out) {
        // isShown is false when this view or any ancestor is not visible, so hidden texts stay out
        // even though they are in the tree.
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectShownTexts(g.getChildAt(i), out);
        }
    }
}
