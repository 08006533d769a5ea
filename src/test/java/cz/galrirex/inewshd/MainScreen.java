package cz.galrirex.inewshd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import de.zalrevex.inews.util.LogUtils;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import server.ContentServer;

/**
 * The app as a user meets it in the job tests: the content stand-in, MainActivity started
 * from its launcher intent (AppStart), its start-up run to the end, and the few things a user does
 * on every start (the welcome request, the config's message, the splash).
 */
final class MainScreen {

    final ContentServer server;
    ActivityController<? extends android.app.Activity> controller;
    MainActivity main;

    private MainScreen(ContentServer server, ActivityController<? extends android.app.Activity> controller) {
        this.server = server;
        this.controller = controller;
    }

    /** A first start of the app, as after installing it on a device with its storage mounted. */
    static MainScreen start() throws Exception {
        // a device with its storage mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ContentServer server = AppStart.startServer();
        try {
            MainScreen s = new MainScreen(server, null);
            s.launch();
            return s;
        } catch (Exception | Error e) {
            server.stop();
            throw e;
        }
    }

    /** A first start with this config variant served (content.config). */
    static MainScreen start(String config) throws Exception {
        System.setProperty("content.config", config);
        try {
            return start();
        } finally {
            System.clearProperty("content.config");
        }
    }

    /** Closes the app and starts it again in a new process (the same device: its preferences and files stay). */
    MainScreen restart() throws Exception {
        controller.pause().stop().destroy();
        launch();
        return this;
    }

    private void launch() throws Exception {
        // a new process: the config's messages not yet shown, no log file open yet
        Field shown = MainActivity.class.getDeclaredField("messagesShown");
        shown.setAccessible(true);
        shown.setBoolean(null, false);
        Field log = LogUtils.class.getDeclaredField("fileHandler");
        log.setAccessible(true);
        if (log.get(null) != null) {
            ((Handler) log.get(null)).close();
            log.set(null, null);
        }
        MainActivity.logCatFile = null;
        controller = AppStart.startController(AppStart.MAIN);
        main = (MainActivity) controller.get();
        AppStart.waitForStartUp(server, 1500, 30000);
        // the config's message comes 3 s after the start
        idle(3500);
    }

    void stop() {
        try {
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper on for ms (animations, delayed posts). */
    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the app's threads work for ms of real time, running the main looper meanwhile. */
    void work(long ms) throws InterruptedException {
        long end = AppStart.realNow() + ms;
        while (AppStart.realNow() < end) {
            Thread.sleep(100);
            idle(100);
        }
        idle(0);
    }

    /** The bottom bar's item of this config name (home, iPaper, search, settings, info, …), shown or not. */
    View barItem(String name) {
        ViewGroup bar = main.findViewById(R.id.bottom_panel);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (("bottomBarItem_" + name).contentEquals(String.valueOf(bar.getChildAt(i).getContentDescription()))) {
                return bar.getChildAt(i);
            }
        }
        return null;
    }

    /** The activity intent the app sends when the view is tapped (null if none). */
    Intent startedByTap(View v) {
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what was sent before
        }
        v.performClick();
        idle(0);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Accepts the welcome request, closes the messages and taps the splash away. */
    void passStartScreens() {
        Dialog welcome = dialogWith(R.id.accept_all);
        if (welcome != null) {
            welcome.findViewById(R.id.accept_all).performClick();
        }
        Dialog message;
        while ((message = dialogWith(R.id.wvHtmlMessage)) != null) {
            ((android.app.AlertDialog) message).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            idle(100);
        }
        if (main.ivSplashScreenAd != null && main.ivSplashScreenAd.getVisibility() == View.VISIBLE) {
            main.ivSplashScreenAd.performClick();
        }
        idle(100);
    }

    /** The showing dialog that holds the view with this id, or null. */
    static Dialog dialogWith(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    /** The first view of this class under (or at) a view, depth first; null if none. */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The first visible TextView (or Button) under a view that shows this text; null if none. */
    static TextView withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = withText(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The visible texts under a view, in layout order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
