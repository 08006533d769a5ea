/*
 * Receives Firebase Cloud Messaging messages and either schedules a background download or shows a
 * notification. A message whose sender contains "newsstand" and that has no notification payload
 * enqueues a FirebaseJobs work request of type "download". That request needs a network connection
 * and backs off exponentially from 30 seconds. On API 23 and later, an alarm is also set to cancel
 * the request after NewsstandUtils.NEWSSTAND_MAX_LOADTIME. Every other message gets a title and
 * body from its notification payload, falling back to the data payload's title. It is then posted
 * as a notification that opens MainActivity, but only while MainActivity.instance is non-null.
 */
package de.valdezo.firebase;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import cz.galrirex.inewshd.MainActivity;
import cz.galrirex.inewshd.R;
import cz.galrirex.inewshd.ShareManager;

import de.zalrevex.inews.util.LogUtils;
import de.zalrevex.inews.util.NewsstandUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FirebaseMessaging extends FirebaseMessagingService {

	/**
	 * Called when message is received.
	 *
	 * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// Any NullPointerException or NoSuchMethodError raised while handling is printed here and
		// does not propagate out of the callback.
		try {

			LogUtils.i("Message data from: " + remoteMessage.getFrom());

			LogUtils.i("Message data id: " + remoteMessage.getMessageId());
			if (remoteMessage.getNotification() != null) {
				LogUtils.i("Message data notification body: " + remoteMessage.getNotification().getBody());
				LogUtils.i("Message data notification title: " + remoteMessage.getNotification().getTitle());
			}
			// The getFrom null test comes first, so contains is never called on null. A newsstand
			// message that carries a notification payload takes the notification path, not the
			// download.
			if (remoteMessage.getFrom() != null && remoteMessage.getFrom().contains("newsstand") && remoteMessage.getNotification() == null) {
				scheduleJob("download");
			} else {
				Log.i(ShareManager.TAG, "Message start notification");
				handleNow(remoteMessage);
			}
		} catch (NullPointerException | NoSuchMethodError e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNewToken(@NonNull String token) {
		// The refreshed token is only logged. This method sends it nowhere.
		Log.d(ShareManager.TAG, "Refreshed token: " + token);
	}

	/**
	 * Schedule async work using WorkManager.
	 */
	private void scheduleJob(String type) {
		// FirebaseJobs.doWork reads "type". Only "download" starts the load there; any other value
		// returns success at once.
		Data sendData = new Data.Builder()
				.putString("type", type)
				.build();

		Constraints constraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.build();

		// When FirebaseJobs returns retry, WorkManager waits 30 seconds first and lengthens the
		// wait exponentially after that. CONNECTED keeps the work from starting without a network.
		OneTimeWorkRequest myWork =
				new OneTimeWorkRequest.Builder(FirebaseJobs.class)
						.setInputData(sendData)
						.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30000, TimeUnit.MILLISECONDS)
						.setConstraints(constraints)
						.build();
		WorkManager.getInstance(this).enqueue(myWork);

		// The alarm cancels the work only if it is still there once the newsstand's longest load
		// time has passed.
		try {
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			// Below API 23 no alarm is set, so the work has no cancel deadline and can keep
			// retrying.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// RTC_WAKEUP with setAndAllowWhileIdle lets the cancel fire even in idle mode. The
				// PendingIntent cancels by the request's id, so finished work is unaffected.
				alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + NewsstandUtils.NEWSSTAND_MAX_LOADTIME,
						WorkManager.getInstance(this).createCancelPendingIntent(myWork.getId()));
			}
		} catch (Exception e) {
			Log.d("FirebaseMessaging", e.getMessage());
		}
	}

	/**
	 * Read title and body of the message and show them as a notification.
	 */
	private void handleNow(RemoteMessage message) {
		Log.d(ShareManager.TAG, "Short lived task is done.");
		String title = "";
		String alert = "";

		RemoteMessage.Notification notificationPush = message.getNotification();
		if (notificationPush != null) {
			title = message.getNotification().getTitle();
			alert = message.getNotification().getBody();
		}

		// The title falls back to the data payload only when the notification title is missing or
		// empty. The body has no data fallback here.
		if ((title == null || title.length() == 0) && (message.getData().size() > 0)) {
			title = message.getData().get("title");
		}

		// Null title or body become empty strings, so sendNotification never receives null text.
		sendNotification(title == null ? "" : title, alert != null ? alert : "", message.getData());
	}

	/**
	 * Create and show a simple notification containing the received FCM message.
	 *
	 * @param messageBody FCM message body received.
	 */
	private void sendNotification(String title, String messageBody, Map<String, String> data) {
		Intent intent = new Intent(this, MainActivity.class);

		// One string resource serves as channel ID, channel name and fallback body text.
		String channelId = getString(R.string.article);
		// Any key missing from data adds a null extra, which MainActivity receives as absent.
		if (data.size() > 0) {
			intent.putExtra("id", data.get("id"));
			intent.putExtra("alert", data.get("alert"));
			intent.putExtra("title", data.get("title"));
		}
		// While MainActivity.instance is null, nothing is posted and the message is dropped
		// without a log.
		if (MainActivity.instance != null) {
			PendingIntent pendingIntent = null;
			try {
				// With request code 0 and FLAG_UPDATE_CURRENT, each new notification replaces the
				// extras of the previous pending intent. If creation throws, pendingIntent stays
				// null and the notification opens nothing when tapped.
				pendingIntent = PendingIntent.getActivity(MainActivity.instance, 0, intent,
						PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

			} catch (Exception e) {
				LogUtils.e("FirebaseMessaging PendingIntent.getActivity() Fehler: " + e.getMessage());
			}
			Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			if(messageBody==null || messageBody.length() <= 0){
				messageBody = channelId;
			}

			NotificationCompat.Builder notificationBuilder =
					new NotificationCompat.Builder(this, channelId)
							.setSmallIcon(R.drawable.app_icon)
							.setContentTitle(title)
							.setContentText(messageBody)
							.setAutoCancel(true)
							.setSound(defaultSoundUri)
							.setContentIntent(pendingIntent);

			NotificationManager notificationManager =
					(NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			// Since android Oreo notification channel is needed.
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				// This runs on every notification. Creating a channel whose ID already exists does
				// not reset settings the user has changed.
				NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
				notificationManager.createNotificationChannel(channel);
			}

			// The notification ID is fixed at 0, so each new notification replaces the one still
			// showing instead of stacking.
			notificationManager.notify(0, notificationBuilder.build());
		}
	}
}
