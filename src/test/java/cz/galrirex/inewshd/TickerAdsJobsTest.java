package cz.galrirex.inewshd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Issue 16, J31 and J32: the ticker and weather panels, and the ads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TickerAdsJobsTest {

    private MainScreen app;

    @After
    public void stop() {
        if (app != null) app.stop();
    }

    /** J31: the panels fill at start-up, the ticker ear opens the rotating ticker, an entry opens its link, the weather ear opens the days. */
    @Test
    public void tickerAndWeatherPanels() throws Exception {
        app = MainScreen.start();
        app.passStartScreens();
        MainActivity main = app.main;
        View ticker = main.findViewById(R.id.tickerUberPanel);
        TextView tickerText = main.findViewById(R.id.tickerText);
        assertEquals(View.VISIBLE, ticker.getVisibility());
        assertEquals("Ticker", ((TextView) main.findViewById(R.id.tickerLabel)).getText().toString());

        float closed = ticker.getTranslationY();
        main.findViewById(R.id.tickerLabel).performClick();
        app.idle(600);
        assertTrue(ticker.getTranslationY() < closed);
        assertEquals("Eilmeldung: Neue Neckarbrücke ist offen", tickerText.getText().toString());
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
}
