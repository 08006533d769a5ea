package cz.galrirex.inewshd;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;

/**
 * Gives the handler the preferences, the boolean[] and the AlertDialog. The handler reads the
 * values the toggle listeners wrote only when they were given this same array.
 */
public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda149 implements View.OnClickListener {

    public final /* synthetic */ MainActivity
            activity;
    public final /* synthetic */ SharedPreferences f$1;
    public final /* synthetic */ boolean[] f$2;
    public final /* synthetic */ AlertDialog f$3;

    public /* synthetic */ MainActivity$$ExternalSyntheticLambda149(MainActivity activity, SharedPreferences sharedPreferences, boolean[] zArr, AlertDialog alertDialog) {
        this.activity = activity;
        this.f$1 = sharedPreferences;
        this.f$2 = zArr;
        this.f$3 = alertDialog;
    }

    @Override
    public final void onClick(View v) {
        activity.welcomeDismissTask(this.f$1, this.f$2, this.f$3, v);
    }
}
