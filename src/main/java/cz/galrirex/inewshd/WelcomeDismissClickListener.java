/*
 * Forwards a click on its view to MainActivity's welcomeDismissTask, along with the preferences,
 * refresh flag array and dialog captured at construction.
 */
package cz.galrirex.inewshd;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;

public final /* synthetic */ class WelcomeDismissClickListener implements View.OnClickListener {

    public final /* synthetic */ MainActivity
            activity;
    public final /* synthetic */ SharedPreferences preferences;
    /**
     * The array is held by reference, not copied, so any write welcomeDismissTask makes to it is
     * seen by every other holder of the same array.
     */
    public final /* synthetic */ boolean[] refreshNeeded;
    public final /* synthetic */ AlertDialog welcomeDialog;

    public /* synthetic */ WelcomeDismissClickListener(MainActivity activity, SharedPreferences preferences, boolean[] refreshNeeded, AlertDialog welcomeDialog) {
        this.activity = activity;
        this.preferences = preferences;
        this.refreshNeeded = refreshNeeded;
        this.welcomeDialog = welcomeDialog;
    }

    @Override
    public final void onClick(View v) {
        activity.welcomeDismissTask(this.preferences, this.refreshNeeded, this.welcomeDialog, v);
    }
}
