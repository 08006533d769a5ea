package cz.galrirex.inewshd;

import android.app.Activity;
import android.content.Intent;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import java.time.Duration;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import server.ContentServer;

/**
 * Starts the app under Robolectric against the content stand-in (server.ContentServer in stubs/),
 * as Android would start it: the stand-in at the manifest's APPCONFIG_URL, WorkManager set up as
 * the library's start-up provider would do it (library manifests are not merged here), then the
 * activity from its launcher intent through create, start and resume. {@link #waitForStartUp}
 * lets the app's own start-up (its threads, the main looper, the clock) run until it is done.
 * Shared by AppLauncher and the start-up test.
 */
final class AppStart {

    static final String MAIN = "cz.galrirex.inewshd.MainActivity";

    private AppStart() {
    }

    static ContentServer startServer() throws Exception {
        return ContentServer.start();
    }

    /** Creates, starts and resumes the activity named by its class name. */
    @SuppressWarnings("unchecked")
    static Activity startActivity(String name) throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        try {
            WorkManager.initialize(app, new Configuration.Builder().build());
        } catch (IllegalStateException alreadyInitialized) {
            // set up already
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, name);
        if (name.equals(MAIN)) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    /**
     * Runs the main looper and the clock along with real time until the app has made no request to
     * the stand-in for quietMs, at most maxMs.
     */
    static void waitForStartUp(ContentServer server, long quietMs, long maxMs) throws InterruptedException {
        long start = System.nanoTime();
        long lastChange = start;
        int seen = -1;
        while (true) {
            ShadowLooper.idleMainLooper();
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            long now = System.nanoTime();
            List<String> requests = server.requests();
            if (requests.size() != seen) {
                seen = requests.size();
                lastChange = now;
            }
            if ((now - lastChange) / 1_000_000 >= quietMs || (now - start) / 1_000_000 >= maxMs) {
                break;
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
