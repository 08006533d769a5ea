/*
 * Static helpers that read device build properties, network state, the developer-options setting
 * and the logcat buffer, and that show toasts and post notifications. The toast helpers hand their
 * work to the Activity's UI thread, so they may be called from any thread. notification posts on a
 * fixed "newsstand" channel, which is deleted and recreated on every call on Android O and later.
 */
package de.zalrevex.inews.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import cz.galrirex.inewshd.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * These methods retrieve information about the application running on an Android device.
 *
 */
public class AndroidUtils
{

    private static final String TAG = "AndroidUtils";

    public static int getAndroidVersion()
    {
        return Build.VERSION.SDK_INT;
    }

    public static String getAndroidVersionString()
    {
        return Build.VERSION.RELEASE + "/" + Build.DISPLAY;
    }

    /**
     * @return Returns the branding of the device.
     */
    public static String getBranding()
    {

        return Build.BRAND;
    }

    /**
     * @return the CPU architecture from the first three letters of "os.arch", or null if it is not known
     */
    public static CpuArch getCpuInfo()
    {
        // Takes the first three letters of the upper-cased property. For example "armv7l" gives
        // "ARM" and "x86_64" gives "X86", while "aarch64" gives "AAR" and falls through to null. A
        // value shorter than three characters throws.
        final String cpuArchitecture = System.getProperty("os.arch").substring(0, 3).toUpperCase();

        if (cpuArchitecture.equals("ARM"))
        {
            return CpuArch.ARM;
        }
        if (cpuArchitecture.equals("MIP"))
        {
            return CpuArch.MIPS;
        }
        if (cpuArchitecture.equals("X86"))
        {
            return CpuArch.X86;
        }
        // Any prefix other than ARM, MIP or X86 returns null, so callers must handle null.
        return null;
    }

    /**
     * @return Returns the device.
     */
    public static String getDevice()
    {

        return Build.DEVICE;
    }

    /**
     * @return Returns the hardware of the device.
     */
    public static String getHardware()
    {

        return Build.HARDWARE;
    }

    /**
     * @return Returns the manufacturer of the device.
     */
    public static String getManufacturer()
    {

        return Build.MANUFACTURER;
    }

    /**
     * @return Returns the model of the device.
     */
    public static String getModel()
    {

        return Build.MODEL;
    }

    public static NetworkInfo getNetworkInfo(Context context)
    {
        if (context == null)
        {
            // A null context is logged and yields null, which getNetworkInfoForLog reports as
            // "NetworkInfo is null".
            LogUtils.e("getNetworkInfo: CONTEXT IS NULL");
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active.
        return cm.getActiveNetworkInfo();
    }

    public static String getNetworkInfoForLog(Context context)
    {
        NetworkInfo ni = AndroidUtils.getNetworkInfo(context);
        if (ni != null)
        {
            // connected and connecting can differ: connectedOrConnecting is also true while a link
            // is still being set up.
            return "NetworkInfo: connected=" + ni.isConnected() + ",connecting=" + ni.isConnectedOrConnecting() + ", type=" + ni.getTypeName();
        }
        return "NetworkInfo is null";
    }

    public static boolean isDevelopmentSettingsEnabled(Context context)
    {
        boolean developmentSettingsEnabled = false;
        try
        {
            // getInt without a default throws SettingNotFoundException when the setting is absent.
            // The empty catch below then leaves the result false.
            if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED) == 1)
                developmentSettingsEnabled = true;
        }
        catch (Exception e)
        {
        }
        Log.i(TAG, "developer options: " + developmentSettingsEnabled);
        return developmentSettingsEnabled;
    }


    /**
     * @return true if the network is connected
     */
    public static boolean isNetworkConnected(Context ctx)
    {
        try
        {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo ni = cm.getActiveNetworkInfo();

            // No active network counts as not connected. Any exception, such as a null context, is
            // logged and also yields false.
            return (ni != null && ni.isConnected());
        }
        catch (Exception e)
        {
            Log.e(TAG, "isNetworkConnected Error: " + e.getMessage());
            return false;
        }
    }

    public static void makeToastOnUIThread(final Activity activity, final String text)
    {
        // runOnUiThread runs the toast at once when already on the UI thread, otherwise it posts
        // it to that thread's queue.
        activity.runOnUiThread(new Runnable()
        {

            public void run()
            {
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();

            }
        });
    }

    public static boolean notification(final Context ctx, int id, String title, String msg, int minutes, String icoUrl, PendingIntent pendingIntent)
    {

        NotificationManager mNotificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        final String CHANNEL_ID = "newsstand";


        // The channel id is ignored before Android O, where importance comes from the LOW priority
        // set here.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setContentText(msg)
                .setPriority(NotificationCompat.PRIORITY_LOW);

        if (pendingIntent != null) notificationBuilder.setContentIntent(pendingIntent);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            CharSequence name = "newsstand";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            // Null sound makes the channel silent.
            channel.setSound(null, null);
            // Deleting first makes the importance and sound settings take effect, since recreating
            // an existing channel does not change those settings.
            mNotificationManager.deleteNotificationChannel(CHANNEL_ID);
            mNotificationManager.createNotificationChannel(channel);
        }

        // Posting with an id already shown replaces that notification instead of adding a new one.
        mNotificationManager.notify(id, notificationBuilder.build());

        // Returns true whenever notify returns without throwing.
        return true;
    }

    public static String readLogCat()
    {
        Process process = null;
        BufferedReader bufferedReader = null;
        try
        {
            // The -d flag makes logcat dump the current buffer and exit, so the read loop reaches
            // end of stream.
            process = Runtime.getRuntime().exec("logcat -d");
            bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            StringBuilder log = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null)
            {
                log.append(line + "\n");
            }
            // The finally block still closes the reader and destroys the process before this value
            // reaches the caller.
            return log.toString();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (bufferedReader != null)
            {
                try
                {
                    bufferedReader.close();
                }
                catch (IOException e)
                {
                }
            }
            if (process != null)
            {
                process.destroy();
            }
        }
        // Reached only after an IOException, so failure yields an empty string rather than null.
        return "";
    }

    public static void showToast(final Activity ctx, final String text, final int duration)
    {
        ctx.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // duration is passed straight to Toast, so it should be Toast.LENGTH_SHORT or
                // Toast.LENGTH_LONG.
                Toast.makeText(ctx, text, duration).show();
            }
        });
    }


    /**
     * Values that getCpuInfo can return. Unrecognised architectures get null rather than a
     * constant.
     */
    public enum CpuArch
    {
        ARM, MIPS, X86;
    }


}
