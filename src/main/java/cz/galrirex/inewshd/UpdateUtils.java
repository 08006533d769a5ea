package cz.galrirex.inewshd;

import de.zalrevex.inews.util.AndroidUtils;
import de.zalrevex.inews.util.LogUtils;

import inews.model.AppConfig;

/**
 * The update check that runs when the app comes back to the foreground: where the config asks for
 * it (epaper/checkforupdates), the newest issue is compared with the server's copy.
 */
public class UpdateUtils {

    /**
     * Runs the activity's newest-issue check when the config's epaper/checkforupdates is on and a
     * network is there. Blocks while it runs, so call it off the UI thread.
     *
     * @param reason only logged; the app passes 0
     */
    public static void checkForUpdate(MainActivity activity, int reason) {
        if (activity == null)
            return;
        AppConfig config = activity.getAppConf();
        if (config == null || !config.epaperCheckForUpdate) {
            LogUtils.i("checkForUpdate(" + reason + "): switched off in the config");
            return;
        }
        if (!AndroidUtils.isNetworkConnected(activity)) {
            LogUtils.i("checkForUpdate(" + reason + "): no network");
            return;
        }
        activity.checkNewestIssue();
    }
}
