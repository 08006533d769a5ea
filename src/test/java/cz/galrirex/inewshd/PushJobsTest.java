package cz.galrirex.inewshd;

import static cz.galrirex.inewshd.MainScreen.dialogWith;
import static cz.galrirex.inewshd.PurchaseJobsTest.clickText;
import static cz.galrirex.inewshd.PurchaseJobsTest.cover;
import static cz.galrirex.inewshd.PurchaseJobsTest.idle;
import static cz.galrirex.inewshd.PurchaseJobsTest.latestDialog;
import static cz.galrirex.inewshd.PurchaseJobsTest.openSettings;
import static cz.galrirex.inewshd.PurchaseJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import com.android.billingclient.api.BillingClient;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import de.valdezo.firebase.FirebaseJobs;
import de.zalrevex.inews.util.NewsstandUtils;
import inews.model.PDFTitle;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Executor;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import server.ContentServer;

/**
 * The newsstand and push: from the app's start against the content
 * stand-in and the Firebase stand-ins; a push is delivered to the app's own messaging service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushJobsTest {

    private ContentServer server;
    private Path copy;

    @After
    public void tearDown() {
        WorkManagerImpl.setDelegate(null);
        AppStart.stopServer(server);
        if (copy != null) AppStart.deleteCopy(copy);
    }

    private MainActivity start(String config) throws Exception {
        server = AppStart.startServer(config);
        return AppStart.startMain(server);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * A reader who had the newsstand on, with choices kept, and no subscribed edition now:
     * the settings offer no newsstand row; its dialog shows the kept choices, can't stay active,
     * and its OK keeps the choices and gives up the newsstand topic.
     */
    @Test
    public void newsstandSettings() throws Exception {
        prefs("Newsstand.cfg").edit().putBoolean("active", true).putBoolean("mobile", true)
                .putBoolean("wifi", false).putString("prefered_edition_id", "ED1")
                .putString("prefered_edition_name", "Stadt Ausgabe").commit();
        MainActivity activity = start("appconfig.xml");
        assertTrue(FirebaseMessaging.getInstance().isSubscribed("newsstand"));

        Dialog settings = openSettings(activity);
        View row = settings.findViewById(R.id.settings_newsstand);
        waitFor(() -> row.getVisibility() == View.GONE, 5000);

        // the row's button, as it would be tapped with the row shown
        activity.clicked_newsstand_edit(row);
        AlertDialog newsstand = (AlertDialog) dialogWith(R.id.cbNewsstandActive);
        CheckBox active = newsstand.findViewById(R.id.cbNewsstandActive);
        assertFalse(active.isChecked());
        assertFalse(active.isEnabled());
        assertTrue(((CheckBox) newsstand.findViewById(R.id.cbMobile)).isChecked());
        assertFalse(((CheckBox) newsstand.findViewById(R.id.cbWifi)).isChecked());
        assertEquals("Stadt Ausgabe", ((TextView) newsstand.findViewById(R.id.tvPreferedEdition)).getText().toString());
        newsstand.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        SharedPreferences cfg = prefs("Newsstand.cfg");
        assertFalse(cfg.getBoolean("active", true));
        assertTrue(cfg.getBoolean("mobile", false));
        assertEquals("ED1", cfg.getString("prefered_edition_id", null));
        assertFalse(FirebaseMessaging.getInstance().isSubscribed("newsstand"));
    }

    /**
     * A subscriber of two editions sees the start's default edition in the settings' newsstand
     * row before any choice; the other edition chosen there is stored under the key the start checks.
     */
    @Test
    public void newsstandFirstEditionChoice() throws Exception {
        copy = AppStart.serveCopy();
        PurchaseJobsTest.subscribe(copy, "ED1", "ED2");
        MainActivity activity = start("appconfig_epaper.xml");

        View row = openSettings(activity).findViewById(R.id.settings_newsstand);
        waitFor(() -> row.getVisibility() == View.VISIBLE, 5000);
        clickText(row, activity.getString(R.string.lbl_change));
        AlertDialog newsstand = (AlertDialog) dialogWith(R.id.cbNewsstandActive);
        assertEquals("Stadt Ausgabe", ((TextView) newsstand.findViewById(R.id.tvPreferedEdition)).getText().toString());
        newsstand.findViewById(R.id.btPreferedEdition).performClick();
        ListView editions = ((AlertDialog) latestDialog()).getListView();
        editions.performItemClick(editions.getAdapter().getView(1, null, editions), 1, editions.getItemIdAtPosition(1));
        newsstand.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("ED2", prefs("Newsstand.cfg").getString("prefered_edition_id", null));
    }

    /**
     * A data message from the newsstand topic queues the app's download work; it loads and
     * unpacks the newest paid edition from the stand-in and tells so in a notification.
     */
    @Test
    public void newsstandPush() throws Exception {
        workAtOnceOnWifi();
        // the newsstand on (Wi-Fi allowed, as it is by default), after four pushes
        prefs("Newsstand.cfg").edit().putBoolean("active", true).commit();
        prefs("").edit().putInt("pushTries", 4).commit();

        // today's edition bought in the store (switched to paid)
        MainActivity activity = start("appconfig_epaper.xml");
        PDFTitle.PublicationDate.PDFEdition edition = (PDFTitle.PublicationDate.PDFEdition) cover(activity).getTag();
        BillingClient.paidForTests = true;
        cover(activity).performClick();
        latestDialog().findViewById(R.id.purchase_single).performClick();
        waitFor(() -> activity.isEditionPaid(edition), 5000);

        de.valdezo.firebase.FirebaseMessaging service = Robolectric.setupService(de.valdezo.firebase.FirebaseMessaging.class);
        service.onMessageReceived(new RemoteMessage.Builder("/topics/newsstand").setMessageId("m1").build());
        idle();

        List<WorkInfo> work = WorkManager.getInstance(app()).getWorkInfosByTag(FirebaseJobs.class.getName()).get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.SUCCEEDED, work.get(0).getState());
        // its alarm cancels the work only after the longest load time
        ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime > System.currentTimeMillis() + 60000);

        NotificationManager nm = app().getSystemService(NotificationManager.class);
        String available = activity.getString(R.string.ns_edition_available_long,
                activity.getDataSource().getEditionNameByID(edition.name));
        waitFor(() -> {
            Notification n = shadowOf(nm).getNotification(NewsstandUtils.NEWSSTAND_NOTIFICATION_ID);
            return n != null && available.equals(n.extras.getString(Notification.EXTRA_TEXT));
        }, 40000);
        File dir = NewsstandUtils.getNewsStandPdfDirectory(activity.getDataSource(), edition);
        assertTrue(new File(dir, "downloaded").exists());
        assertTrue(activity.pdfManager.isEditionDownloaded(edition));
        // so the next push is not the one given up on
        assertEquals(0, prefs("").getInt("pushTries", -1));
    }

    /** A push whose download gets no edition (newsstand off) is retried later, and the device may sleep. */
    @Test
    public void newsstandPushRetried() throws Exception {
        workAtOnceOnWifi();
        server = AppStart.startServer("appconfig_epaper.xml");

        Robolectric.setupService(de.valdezo.firebase.FirebaseMessaging.class)
                .onMessageReceived(new RemoteMessage.Builder("/topics/newsstand").setMessageId("m1").build());
        idle();

        List<WorkInfo> work = WorkManager.getInstance(app()).getWorkInfosByTag(FirebaseJobs.class.getName()).get();
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /**
     * WorkManager as the app's manifest sets it up, running its work at once (its default
     * process is this one, as the app's own process is on a device), on a phone with a working Wi-Fi.
     */
    private static void workAtOnceOnWifi() {
        Executor now = Runnable::run;
        Configuration config = new Configuration.Builder().setExecutor(now).setTaskExecutor(now)
                .setDefaultProcessName(Application.getProcessName()).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app(), config, new WorkManagerTaskExecutor(now), true));
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
    }

    /** A pushed article's notification opens the app, which opens the article; a second push opens its own. */
    @Test
    public void pushOpensArticle() throws Exception {
        startLoggedIn();

        Intent tap = notificationTap(new RemoteMessage.Builder("/topics/news")
                .setNotification("Eilmeldung", "Dorffest in Neckargemünd")
                .addData("id", "art-9").addData("title", "Dorffest in Neckargemünd").build());
        assertEquals("art-9", tap.getStringExtra("id"));

        MainActivity opened = openedBy(tap);
        Intent article = nextStarted(opened, ArticleViewActivity.class, 15000);
        assertEquals("art-9", article.getStringExtra("ai"));
        assertEquals(server.base() + "/article/art-9", article.getStringExtra("u"));
        ArticleViewActivity shown = Robolectric.buildActivity(ArticleViewActivity.class, article).setup().get();
        waitFor(() -> shown.findViewById(R.id.initProgressBar).getVisibility() == View.GONE, 10000);
        assertEquals("Dorffest in Neckargemünd", ((TextView) shown.findViewById(R.id.article_title)).getText().toString());

        tap = notificationTap(new RemoteMessage.Builder("/topics/news").setNotification("Eilmeldung", "Neue Neckarbrücke eröffnet")
                .addData("id", "art-1").addData("title", "Neue Neckarbrücke eröffnet").build());
        assertEquals("art-1", nextStarted(openedBy(tap), ArticleViewActivity.class, 15000).getStringExtra("ai"));
    }

    /** A push without an article id opens the app on its start page and no article. */
    @Test
    public void pushWithoutArticle() throws Exception {
        startLoggedIn();

        Intent tap = notificationTap(new RemoteMessage.Builder("/topics/news")
                .setNotification("Eilmeldung", "Ohne Artikel").addData("title", "Ohne Artikel").build());
        assertNull(tap.getStringExtra("id"));

        MainActivity opened = openedBy(tap);
        Thread.sleep(2000);
        idle();
        Intent started;
        while ((started = shadowOf(opened).getNextStartedActivity()) != null) {
            assertFalse(started.getComponent() != null
                    && ArticleViewActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    /**
     * The config's push categories are subscribed at start-up; the push row lets the reader
     * turn one off, which stays off.
     */
    @Test
    public void pushTopics() throws Exception {
        MainActivity activity = start("appconfig.xml");
        SharedPreferences settings = prefs("");
        assertEquals("subscribed", settings.getString("news", ""));
        assertEquals("subscribed", settings.getString("sport", ""));
        assertTrue(FirebaseMessaging.getInstance().isSubscribed("news"));
        assertTrue(FirebaseMessaging.getInstance().isSubscribed("sport"));

        Dialog settingsDialog = openSettings(activity);
        View row = settingsDialog.findViewById(R.id.settings_push_notify);
        assertEquals(View.VISIBLE, row.getVisibility());
        clickText(row, activity.getString(R.string.lbl_change));
        AlertDialog topics = (AlertDialog) latestDialog();
        ListView list = topics.getListView();
        assertEquals("news", list.getAdapter().getItem(0));
        assertTrue(list.isItemChecked(0));
        assertTrue(list.isItemChecked(1));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getItemIdAtPosition(1));
        topics.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(FirebaseMessaging.getInstance().isSubscribed("news"));
        assertFalse(FirebaseMessaging.getInstance().isSubscribed("sport"));
        assertEquals("unsubscribed", settings.getString("sport", ""));
    }

    // ---------------------------------------------------------------------------------------------

    /** A reader who logged in before starts the app. */
    private void startLoggedIn() throws Exception {
        prefs("GlobalPurchase").edit().putString("userName", "leser@example.invalid")
                .putString("password", "lesen123").commit();
        start("appconfig.xml");
    }

    /** The app as the notification's tap opens it, its start-up run. */
    private MainActivity openedBy(Intent tap) throws Exception {
        MainActivity opened = (MainActivity) Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        AppStart.waitForStartUp(server, 2500, 40000);
        return opened;
    }

    /** Delivers the push to the app's service; the tap intent of the notification it posts. */
    private static Intent notificationTap(RemoteMessage message) {
        de.valdezo.firebase.FirebaseMessaging service = Robolectric.setupService(de.valdezo.firebase.FirebaseMessaging.class);
        service.onMessageReceived(message);
        idle();
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getNotification(0);
        assertNotNull(n);
        assertEquals(message.getNotification().getTitle(), n.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        return tap;
    }

    /** The next activity the app starts of that class, waiting for it while the app works. */
    private static Intent nextStarted(MainActivity activity, Class<?> cls, long maxMs) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(activity).getNextStartedActivity()) != null) {
                if (cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, maxMs);
        return found[0];
    }
}
