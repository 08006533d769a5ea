/*
 * Play services task completion listener: when a task completes, successfully or not, the finished
 * Task is handed to the static MainActivity.showGlobalPurchaseLogOut.
 */
package cz.galrirex.inewshd;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class ShowGlobalPurchaseLoginCompleteListener implements OnCompleteListener {
    public ShowGlobalPurchaseLoginCompleteListener() {
    }

    @Override
    public final void onComplete(Task task) {
        MainActivity.showGlobalPurchaseLogOut(task);
    }
}
