package de.valdezo.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import cz.galrirex.inewshd.DataSource;
import cz.galrirex.inewshd.DeviceUuidFactory;
import cz.galrirex.inewshd.R;

import de.zalrevex.inews.util.AndroidUtils;
import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.GoogleAnalyticsUtils;
import de.zalrevex.inews.util.LogUtils;
import de.zalrevex.inews.util.NetUtil;
import de.zalrevex.inews.util.NewsstandUtils;

import java.util.Arrays;

/**
 * WorkManager worker. For a "download" job it loads newsstand content on a separate thread.
 */
public class FirebaseJobs extends Worker {

    private static final String TAG = "MyJobService";

    private boolean result = false;
    private long now = 0;
    private boolean aborted = false;

    public FirebaseJobs(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    public void onStopped(){

    }

    @NonNull
    @Override
    public Result doWork() {
        LogUtils.i("FirebaseJobs Google Analytics event");

        Data data = this.getInputData();
        Log.d(TAG, "FirebaseJobs doWork: receive data" + data);
        LogUtils.i("FirebaseJobs jobParameters: " + data);

        String type = data.getString("type");
        // Only the value "download" starts any work. Any other value returns success without doing
        // anything.
        if (type.equals("download")) {
            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getApplicationContext().getApplicationInfo().name + "WAKE_LOCK_FOR_NEWSSTAND");
            // The wake lock expires after 20 minutes (20 * 60 * 1000 = 1,200,000 ms). It is
            // released when the download thread finishes, or by this timeout.
            wakeLock.acquire(20 * 60 * 1000L /*20 minutes*/);
            Thread thread = new Thread(() -> {
                LogUtils.d("FirebaseJobs " + "Thread() Google Analytics event -> download");
                try {
                    LogUtils.i(AndroidUtils.getNetworkInfoForLog(getApplicationContext()));
                    CommonUtils.tryToSleep(5000);
                    DataSource dataSource = new DataSource(getApplicationContext());

                    SharedPreferences settings = getApplicationContext().getSharedPreferences("", Context.MODE_PRIVATE);
                    // This counter persists across runs. Calls proceed while it is 0 to 4. When
                    // the stored value reaches 5, that call aborts and resets it to 0, so the
                    // following call proceeds again. A load that succeeds resets it too, so only
                    // runs since the last success count.
                    int pushTries = settings.getInt("pushTries", 0);
                    if (pushTries == 5) {
                        LogUtils.i("FirebaseJobs Load Edition via push abort with max retry");
                        settings.edit().putInt("pushTries", 0).apply();
                        aborted = true;
                        return;
                    } else {
                        settings.edit().putInt("pushTries", pushTries + 1).apply();
                    }
                    // The app config is loaded only when the DataSource has none yet.
                    if (dataSource.getConfig() == null) {
                        dataSource.init(getApplicationContext());
                        LogUtils.i("FirebaseJobs dataSource init finished.");
                        LogUtils.i("FirebaseJobs server config version = " + Arrays.toString(NetUtil.getUrlData(dataSource.getAPPCONFIG_URL_ver())));
                    }

                    dataSource.initParse(getApplicationContext().getResources().getColor(R.color.bg_site_bg), false, true);
                    DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(getApplicationContext());
                    dataSource.initPurchases(getApplicationContext(), deviceUuidFactory.getDeviceUuid().toString(), true);

                    // The timer starts just before the newsstand load, so setup time is excluded.
                    // The timing event is sent only when the load returns true.
                    now = System.currentTimeMillis();
                    result = NewsstandUtils.getNewsStandContent(getApplicationContext(), dataSource);
                    if (result) settings.edit().putInt("pushTries", 0).apply();

                    if (now > 0 && result) {
                        LogUtils.i("FirebaseJobs Google Analytics event on thread");
                        GoogleAnalyticsUtils.sendTiming(getApplicationContext(), System.currentTimeMillis() - now, "newsstand", "", "newsstand_duration");
                    }
                    LogUtils.i("FirebaseJobs Load Edition via push result: " + result);
                } catch (Exception e) {
                    LogUtils.e(e);
                    LogUtils.i("FirebaseJobs Load Edition via push abort");
                }
            });
            // The thread runs in the background. doWork waits for it to finish, so the load result
            // reaches the output and decides the outcome reported to WorkManager.
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
            Data downloadOutput = (new Data.Builder()).putBoolean("result", result).build();
            if (aborted) {
                return Result.failure(downloadOutput);
            }
            if (!result) {
                return Result.retry();
            }
            return Result.success(downloadOutput);
        }

        // Create the output of the job
        Data output = (new Data.Builder()).putBoolean("result", true).build();

        // Signal to WorkManager that the work was successful and return the output
        return Result.success(output);
    }
}
