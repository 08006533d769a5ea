package cz.galrirex.inewshd;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Completion callback that hands the captured SharedPreferences and the finished Task to the
 * static initAppFirebaseInstallation.
 */
final class FirebaseInstallationListener implements OnCompleteListener {
	private final SharedPreferences preferences;

	FirebaseInstallationListener(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public void onComplete(Task task) {
		MainActivity.initAppFirebaseInstallation(preferences, task);
	}
}
