package cz.galrirex.inewshd;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;

/**
 * Holds the same values as the other privacy-settings button but calls welcomeAcceptTask. The array
 * is shared by reference, not copied.
 */
public final /* synthetic */ class WelcomeAcceptClickListener implements View.OnClickListener {

    public final /* synthetic */ MainActivity
            activity;
    public final /* synthetic */ SharedPreferences preferences;
    public final /* synthetic */ boolean[] refreshNeeded;
    public final /* synthetic */ AlertDialog welcomeDialog;

    public /* synthetic */ WelcomeAcceptClickListener(MainActivity activity, SharedPreferences preferences, boolean[] refreshNeeded, AlertDialog welcomeDialog) {
        this.activity = activity;
        this.preferences = preferences;
        this.refreshNeeded = refreshNeeded;
        this.welcomeDialog = welcomeDialog;
    }

    @Override
    public final void onClick(View v) {
        activity.welcomeAcceptTask(this.preferences, this.refreshNeeded, this.welcomeDialog, v);
    }
}
