/*
 * Stateless Play services Task completion callback that hands each completed Task to the static
 * MainActivity.showNewsstandEditLogB.
 */
package cz.galrirex.inewshd;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class MainActivityShowNewsstandEditListener implements OnCompleteListener {
    @Override
    public final void onComplete(Task result) {
        MainActivity.showNewsstandEditLogB(result);
    }
}
