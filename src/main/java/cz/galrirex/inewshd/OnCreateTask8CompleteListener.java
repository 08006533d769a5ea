package cz.galrirex.inewshd;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Stateless completion callback. Every finished Task, whether it succeeded or failed, goes to the
 * static MainActivity.lambda$onCreate$8.
 */
final class OnCreateTask8CompleteListener implements OnCompleteListener {
	OnCreateTask8CompleteListener() {
	}

	@Override
	public void onComplete(Task task) {
		MainActivity.lambda$onCreate$8(task);
	}
}
