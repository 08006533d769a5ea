package cz.galrirex.inewshd;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;

/**
 * Holds the same values as the other privacy-settings button but calls handler 51. The array is
 * shared by reference, not copied.
 */
public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda150 implements View.OnClickListener {

    public final /* synthetic */ MainActivity
            activity;
    public final /* synthetic */ SharedPreferences f$1;
    public final /* synthetic */ boolean[] f$2;
    public final /* synthetic */ AlertDialog f$3;

    public /* synthetic */ MainActivity$$ExternalSyntheticLambda150(MainActivity activity, SharedPreferences sharedPreferences, boolean[] zArr, AlertDialog alertDialog) {
        this.activity = activity;
        this.f$1 = sharedPreferences;
        this.f$2 = zArr;
        this.f$3 = alertDialog;
    }

    @Override
    public final void onClick(View v) {
        activity.welcomeAcceptTask(this.f$1, this.f$2, this.f$3, v);
    }
}
