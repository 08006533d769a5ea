package cz.galrirex.inewshd;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Stateless completion callback. Every finished Task, whether it succeeded or failed, goes to the
 * static MainActivity.onCreateTopicSubscribedFirst.
 */
final class NewsstandSubscribedListener implements OnCompleteListener {
	NewsstandSubscribedListener() {
	}

	@Override
	public void onComplete(Task task) {
		MainActivity.onCreateTopicSubscribedFirst(task);
	}
}
