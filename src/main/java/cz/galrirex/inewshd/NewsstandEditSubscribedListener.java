package cz.galrirex.inewshd;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Stateless completion callback. Every finished Task goes to the static
 * showNewsstandEditLogA.
 */
final class NewsstandEditSubscribedListener implements OnCompleteListener {
	NewsstandEditSubscribedListener() {
	}

	@Override
	public void onComplete(Task task) {
		MainActivity.showNewsstandEditLogA(task);
	}
}
