/*
 * Static one-line wrappers, each calling a single platform API that needs a newer Android version.
 * @TargetApi only silences lint and adds no runtime check, so each caller must test
 * Build.VERSION.SDK_INT first; Box, for example, calls setForeground only above API 22. The
 * wrappers keep the version-specific call out of the caller's body.
 */
package inews.model;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.widget.ImageView;

/**
 * Holds no state, and every member is static.
 */
public final class BoxApiHelper {

    @TargetApi(Build.VERSION_CODES.O)
    public static NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void setAlarmAllowWhileIdle(AlarmManager am, int type, long triggerAtMillis, PendingIntent operation) {
        am.setAndAllowWhileIdle(type, triggerAtMillis, operation);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void setChannelSound(NotificationChannel notificationChannel, Uri soundUri, AudioAttributes audioAttributes) {
        notificationChannel.setSound(soundUri, audioAttributes);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void createChannel(NotificationManager nManager, NotificationChannel notificationChannel) {
        nManager.createNotificationChannel(notificationChannel);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void deleteChannel(NotificationManager nManager, String channelId) {
        nManager.deleteNotificationChannel(channelId);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void setForeground(ImageView imageView, Drawable gd) {
        // View.setForeground exists from API 23, matching the callers' SDK_INT > 22 test.
        imageView.setForeground(gd);
    }
    
    @TargetApi(Build.VERSION_CODES.R)
    public static boolean isExternalStorageManager() {
         // Only valid on API 30 and later.
         return Environment.isExternalStorageManager();
    }

    @TargetApi(Build.VERSION_CODES.S)
    public static boolean canScheduleExactAlarms(AlarmManager alarmManager) {
        // Only valid on API 31 and later.
        return alarmManager.canScheduleExactAlarms();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isDeviceIdleMode(PowerManager pm) {
        return pm.isDeviceIdleMode();
    }
}
