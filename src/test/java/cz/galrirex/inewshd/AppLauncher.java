package cz.galrirex.inewshd;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import server.ContentServer;

/**
 * "Start the app": not a test (its name matches none of Surefire's default includes, so
 * `mvn test` skips it). Run it with
 *   mvn -q test -Dtest=AppLauncher
 * It starts the content stand-in (stubs/server, serving stubs/content), starts MainActivity under
 * Robolectric as Android would, lets its start-up run to the end, prints the requests it made, the
 * view tree with its texts (and that of any dialog shown) and saves a PNG of the window in
 * target/screenshots/ (MainActivity's splash ad, which covers the screen until tapped, is saved
 * first as *-splash.png and then tapped away).
 * Options (-D...): launch.activity=<class> starts another Activity; content.config=appconfig_epaper.xml
 * serves the second config variant (e-paper start, custom purchase check); launch.qualifiers=<q>
 * sets the device (e.g. w800dp-h1280dp-mdpi for a tablet); launch.wait=<s> caps the start-up wait
 * (default 60); launch.png=<file> names the picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    private ContentServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void launch() throws Exception {
        String name = System.getProperty("launch.activity", AppStart.MAIN);
        String shortName = name.substring(name.lastIndexOf('.') + 1);
        String png = System.getProperty("launch.png", "target/screenshots/" + shortName + ".png");
        if (System.getProperty("launch.qualifiers") != null) {
            RuntimeEnvironment.setQualifiers(System.getProperty("launch.qualifiers"));
        }

        server = AppStart.startServer();
        System.out.println("== content stand-in at " + server.base() + ", config "
                + System.getProperty("content.config", "appconfig.xml"));
        Activity activity = AppStart.startActivity(name);
        AppStart.waitForStartUp(server, 5000, Long.getLong("launch.wait", 60) * 1000);

        System.out.println("== requests to the stand-in:");
        for (String r : server.requests()) System.out.println("  " + r);

        View root = activity.getWindow().getDecorView();
        if (activity instanceof MainActivity) {
            // the splash ad covers the screen until it is tapped, as a user would
            ImageView splash = ((MainActivity) activity).ivSplashScreenAd;
            if (splash != null && splash.getVisibility() == View.VISIBLE) {
                save(root, png.replace(".png", "-splash.png"));
                splash.performClick();
                ShadowLooper.idleMainLooper();
                System.out.println("== tapped the splash ad away");
            }
        }
        System.out.println("== " + name + " (" + root.getWidth() + "x" + root.getHeight() + " px)");
        dump(root, "");
        save(root, png);

        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = 0; i < dialogs.size(); i++) {
            Dialog d = dialogs.get(i);
            if (!d.isShowing()) continue;
            View dv = d.getWindow().getDecorView();
            System.out.println("== dialog " + (i + 1) + " (" + dv.getWidth() + "x" + dv.getHeight() + " px)");
            dump(dv, "");
            save(dv, png.replace(".png", "-dialog" + (i + 1) + ".png"));
        }
    }

    private static void save(View v, String png) throws Exception {
        if (v.getWidth() == 0 || v.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        File out = new File(png).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("== screenshot: " + out);
    }

    private static void dump(View v, String indent) {
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                sb.append(" id=").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                sb.append(" id=0x").append(Integer.toHexString(v.getId()));
            }
        }
        sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v.getVisibility() != View.VISIBLE) sb.append(" visibility=").append(v.getVisibility());
        if (v instanceof TextView) sb.append(" text=\"").append(((TextView) v).getText()).append('"');
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
