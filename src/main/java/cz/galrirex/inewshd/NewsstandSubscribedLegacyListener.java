package cz.galrirex.inewshd;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Stateless completion callback. Every finished Task, whether it succeeded or failed, goes to the
 * static MainActivity.onCreateTopicSubscribedSecond.
 */
final class NewsstandSubscribedLegacyListener implements OnCompleteListener {
	NewsstandSubscribedLegacyListener() {
	}

	@Override
	public void onComplete(Task task) {
		MainActivity.onCreateTopicSubscribedSecond(task);
	}
}
