package cz.galrirex.inewshd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import com.android.billingclient.api.BillingClient;
import com.squareup.picasso.PicassoProvider;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.stream.Stream;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import server.ContentServer;

/**
 * Starts the app under Robolectric against the content stand-in (server.ContentServer in stubs/),
 * as Android would start it: the stand-in at the manifest's APPCONFIG_URL, the device clock at the
 * real time (Robolectric's clock, which the app's System.currentTimeMillis() reads, starts near 0,
 * and the app dates editions by it), WorkManager and Picasso set up as their libraries' start-up
 * providers would do it (library manifests are not merged here), then the activity from its
 * launcher intent through create, start and resume. {@link #waitForStartUp} lets the app's own start-up (its
 * threads, the main looper, the clock) run until it is done.
 * Shared by AppLauncher and the tests.
 */
final class AppStart {

    static final String MAIN = "cz.galrirex.inewshd.MainActivity";

    private AppStart() {
    }

    static ContentServer startServer() throws Exception {
        return ContentServer.start();
    }

    /** The stand-in serving this config variant (content.config) to a device with its storage mounted. */
    static ContentServer startServer(String config) throws Exception {
        System.setProperty("content.config", config);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return startServer();
    }

    /** Stops the stand-in and undoes what tests switch: the billing stand-in unpaid, the default config and content. */
    static void stopServer(ContentServer server) {
        BillingClient.paidForTests = false;
        System.clearProperty("content.config");
        System.clearProperty("content.dir");
        if (server != null) server.stop();
    }

    /** A copy of the stand-in's folders (its content and its users) in a new temp folder, to serve changed. */
    static Path copyStubs() throws IOException {
        Path stubs = Files.createTempDirectory("stubs");
        try (Stream<Path> files = Files.walk(Paths.get("stubs/content"))) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path to = stubs.resolve(Paths.get("stubs").relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(to);
                else Files.copy(f, to);
            }
        }
        Files.createDirectories(stubs.resolve("server"));
        Files.copy(Paths.get("stubs/server/users.txt"), stubs.resolve("server/users.txt"));
        return stubs;
    }

    /** A copy of the stand-in's folders (copyStubs), served by the stand-in started next. */
    static Path serveCopy() throws IOException {
        Path copy = copyStubs();
        System.setProperty("content.dir", copy.resolve("content").toString());
        return copy;
    }

    /** Deletes a copy made by copyStubs. */
    static void deleteCopy(Path stubs) {
        try (Stream<Path> all = Files.walk(stubs)) {
            all.sorted(java.util.Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        } catch (IOException ignored) {
            // left in the temp folder
        }
    }

    /** Creates, starts and resumes the activity named by its class name. */
    static Activity startActivity(String name) throws Exception {
        return startController(name).get();
    }

    /** As startActivity, but hands back the controller, to pause, resume or destroy it later. */
    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> startController(String name) throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        SystemClock.setCurrentTimeMillis(realNow());
        try {
            WorkManager.initialize(app, new Configuration.Builder().build());
        } catch (IllegalStateException alreadyInitialized) {
            // set up already
        }
        Robolectric.setupContentProvider(PicassoProvider.class);
        // a new process starts on the first section page: the page an earlier test left shown
        // stays in MainActivity's static field (Robolectric keeps app classes across tests)
        java.lang.reflect.Field shown = MainActivity.class.getDeclaredField("displayedPage");
        shown.setAccessible(true);
        shown.set(null, null);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, name);
        if (name.equals(MAIN)) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** MainActivity started and its start-up run; the start-up's permission requests are not what tests look for. */
    static MainActivity startMain(ContentServer server) throws Exception {
        MainActivity activity = (MainActivity) startActivity(MAIN);
        waitForStartUp(server, 2500, 40000);
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /**
     * Runs the main looper and the clock along with real time until the app has made no request to
     * the stand-in for quietMs, at most maxMs.
     */
    static void waitForStartUp(ContentServer server, long quietMs, long maxMs) throws InterruptedException {
        long start = realNow();
        long lastChange = start;
        int seen = -1;
        while (true) {
            SystemClock.setCurrentTimeMillis(realNow());
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            long now = realNow();
            int n = server.requests().size();
            if (n != seen) {
                seen = n;
                lastChange = now;
            }
            if (now - lastChange >= quietMs || now - start >= maxMs) {
                break;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The wall clock (java.time reads it past Robolectric's clock). */
    static long realNow() {
        return Instant.now().toEpochMilli();
    }
}
