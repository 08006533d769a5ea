package cz.galrirex.inewshd;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Like InitApp68CompleteListener, but it also carries a string. The preferences, string and
 * finished Task go to initAppTopicSubscription.
 */
final class InitApp69CompleteListener implements OnCompleteListener {
	private final SharedPreferences preferences;
	private final String value;

	InitApp69CompleteListener(SharedPreferences preferences, String value) {
		this.preferences = preferences;
		this.value = value;
	}

	@Override
	public void onComplete(Task task) {
		MainActivity.initAppTopicSubscription(preferences, value, task);
	}
}
