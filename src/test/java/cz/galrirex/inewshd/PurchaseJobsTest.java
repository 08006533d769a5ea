package cz.galrirex.inewshd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.android.billingclient.api.BillingClient;
import inews.model.PDFTitle;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import server.ContentServer;

/**
 * Issue 15, buying and the paywall (J23, J24, J26): from the app's start against the content
 * stand-in, the billing stand-in (unpaid unless a test switches it) and the account stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PurchaseJobsTest {

    private ContentServer server;

    @After
    public void tearDown() {
        BillingClient.paidForTests = false;
        System.clearProperty("content.config");
        if (server != null) server.stop();
    }

    private MainActivity start(String config) throws Exception {
        System.setProperty("content.config", config);
        // a device with its storage mounted, as a phone has it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = AppStart.startServer();
        MainActivity activity = (MainActivity) AppStart.startActivity(AppStart.MAIN);
        AppStart.waitForStartUp(server, 2500, 40000);
        return activity;
    }

    /** J23: the cover of an unpaid edition offers the store items; unpaid nothing is bought, paid it is. */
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

    // ---------------------------------------------------------------------------------------------

    /** The newest edition's cover on the e-paper page (the page is drawn anew after a purchase). */
    static View cover(MainActivity activity) {
        idle();
        return activity.findViewById(R.id.ipaper4inc).findViewById(R.id.image);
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
