package cz.galrirex.inewshd;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Like FirebaseInstallationListener, but it also carries a string. The preferences, string and
 * finished Task go to initAppTopicSubscription.
 */
final class TopicSubscriptionListener implements OnCompleteListener {
	private final SharedPreferences preferences;
	private final String value;

	TopicSubscriptionListener(SharedPreferences preferences, String value) {
		this.preferences = preferences;
		this.value = value;
	}

	@Override
	public void onComplete(Task task) {
		MainActivity.initAppTopicSubscription(preferences, value, task);
	}
}
