package cz.galrirex.inewshd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import inews.build.BuildInfo;
import inews.model.PDFTitle;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The update check on resume and from the e-paper item, and the build settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UpdateBuildJobsTest {

    private MainScreen app;

    @After
    public void stop() {
        if (app != null) app.stop();
    }

    /** The e-paper item checks the newest issue with the server; so does coming back after more than a minute. */
    @Test
    public void updateCheckFromEPaperItemAndOnResume() throws Exception {
        app = MainScreen.start();
        app.passStartScreens();
        MainActivity main = app.main;
        String check = "GET /epaper/" + java.time.LocalDate.now() + "/ED1/pages.xml?guest=true 200";

        int before = app.server.requests().size();
        app.barItem("iPaper").performClick();
        app.work(2000);
        assertTrue(app.server.requests().toString(), newRequests(before).contains(check));

        // away for two minutes, then back
        app.controller.pause().stop();
        Field stop = MainActivity.class.getDeclaredField("lastAppStop");
        stop.setAccessible(true);
        stop.setLong(main, System.currentTimeMillis() - 120000);
        before = app.server.requests().size();
        app.controller.restart().resume();
        app.work(2000);
        assertTrue(newRequests(before).contains(check));
    }

    /** Back within a minute, nothing is checked. */
    @Test
    public void noUpdateCheckWhenBackWithinAMinute() throws Exception {
        app = MainScreen.start();
        app.passStartScreens();
        app.barItem("iPaper").performClick();
        app.work(2000);
        app.controller.pause().stop();
        int before = app.server.requests().size();
        app.controller.restart().resume();
        app.work(2000);
        for (String r : newRequests(before)) assertFalse(r, r.contains("guest=true"));
    }

    /** The app reads its config from the manifest's URLs, shows the build's version and navigation colours. */
    @Test
    public void buildSettingsReachTheApp() throws Exception {
        app = MainScreen.start();
        app.passStartScreens();
        MainActivity main = app.main;
        List<String> requests = app.server.requests();
        assertTrue(requests.contains("GET /appconfig_ver.xml 200"));
        assertTrue(requests.contains("GET /appconfig.xml 200"));
        assertEquals("2023.8.41", MainActivity.buildInfo.getString(main, "7"));
        int normal = main.getResources().getColor(R.color.color_nav_text);
        int selected = main.getResources().getColor(R.color.color_nav_text_selected);
        TextView home = MainScreen.withText(main.findViewById(R.id.navbar), "Home");
        TextView region = MainScreen.withText(main.findViewById(R.id.navbar), "Region");
        assertEquals(selected, home.getCurrentTextColor());
        assertEquals(normal, region.getCurrentTextColor());
    }

    /** The free-edition rule: a day is free when its first edition's name is a number of 300 or more. */
    @Test
    public void freeEditionRule() {
        BuildInfo build = new BuildInfo();
        assertTrue(build.isFreeEdition(day("300")));
        assertFalse(build.isFreeEdition(day("299")));
        assertFalse(build.isFreeEdition(day("ED1")));
        assertFalse(build.isFreeEdition(new PDFTitle().new PublicationDate()));
    }

    private static PDFTitle.PublicationDate day(String firstEdition) {
        PDFTitle.PublicationDate pd = new PDFTitle().new PublicationDate();
        PDFTitle.PublicationDate.PDFEdition ed = pd.new PDFEdition();
        ed.name = firstEdition;
        pd.editions.add(ed);
        return pd;
    }

    private List<String> newRequests(int from) {
        List<String> all = app.server.requests();
        return all.subList(from, all.size());
    }
}
