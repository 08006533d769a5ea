/*
 * Click handler for the global purchase login dialog, which it reaches through the holder. It
 * reads the name and password fields and takes one of three paths. Both fields empty signs the
 * user out. One empty shows a hint and reopens the dialog. Both filled prepares the credentials as
 * the app config asks, then registers a new user or starts a login. Every path that does not
 * return early ends by reloading subscriptions through the activity's event handler.
 */
package cz.galrirex.inewshd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.GlobalPurchaseUtil;
import de.zalrevex.inews.util.Holder;
import de.zalrevex.inews.util.LogUtils;
import de.zalrevex.inews.util.MeteredPaywallUtil;

import inews.model.AppConfig;

import java.security.NoSuchAlgorithmException;

class MainActivity$76 implements View.OnClickListener {
    final MainActivity activity;
    /**
     * Holds the dialog whose fields are read, so it must be filled before a click arrives.
     */
    final Holder dialogHolder;
    final GlobalPurchaseUtil.GlobalPurchaseUserData subscriberData;
    final boolean createNewUser;
    final AppConfig config;
    final AlertDialog alertDialog;

    MainActivity$76(MainActivity activity, Holder dialogHolder, GlobalPurchaseUtil.GlobalPurchaseUserData subscriberData, boolean createNewUser, AppConfig config, AlertDialog alertDialog) {
        this.activity = activity;
        this.dialogHolder = dialogHolder;
        this.subscriberData = subscriberData;
        this.createNewUser = createNewUser;
        this.config = config;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
        String userName = ((TextView)((Dialog)this.dialogHolder.get()).findViewById(R.id.username)).getText().toString();
        String password = ((TextView)((Dialog)this.dialogHolder.get()).findViewById(R.id.password)).getText().toString();
        // Both fields empty means sign out: purchase data and the metered paywall are reset and
        // the topic is left, then execution falls through to the code below and the final reload.
        if (userName.length() == 0 && password.length() == 0) {
            GlobalPurchaseUtil.resetPurchaseData();
            this.activity.eventHandler.sendEmptyMessage(1);
            MeteredPaywallUtil.reset(MainActivity.instance);

            try {
                // An IllegalStateException from messaging is swallowed so sign-out goes on; the
                // listener only logs the task outcome.
                FirebaseMessaging.getInstance().unsubscribeFromTopic("newsstand").addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        String tag = "MainActivity";
                        String message;
                        if (!task.isSuccessful()) {
                            message = "Topic subscription failed";
                        } else {
                            message = "NewsStand subscribed";
                        }

                        Log.d(tag, message);
                    }
                });
            } catch (IllegalStateException e) {
            }
        } else if (userName.length() == 0 || password.length() == 0) {
            // Exactly one field empty gives a long, centred toast and reopens the dialog in the
            // same mode, returning before any reload.
            Toast toast = Toast.makeText(this.activity, R.string.gp_msg_no_name_or_password, 1);
            toast.setGravity(17, 0, 0);
            toast.show();
            this.activity.showGlobalPurchaseLogin(MainActivity.instance, this.createNewUser);
            return;
        }

        String loginPassword = password;
        // With the config flag set, both name and password are upper-cased, e.g. "anna" becomes
        // "ANNA".
        if (this.config.globalPurchase_SendLoginDataInUpperCase) {
            loginPassword = password.toUpperCase();
        }

        String loginName;
        if (this.config.globalPurchase_SendLoginDataInUpperCase) {
            loginName = userName.toUpperCase();
        } else {
            loginName = userName;
        }

        // A configured algorithm name replaces the password with the upper-cased string of its
        // encrypted bytes; an unknown algorithm is logged and the unencrypted value is kept.
        if (CommonUtils.notEmpty(this.config.globalPurchase_PasswordEncryption)) {
            try {
                loginPassword = CommonUtils.bytesToString(CommonUtils.encryptString(loginPassword, this.config.globalPurchase_PasswordEncryption)).toUpperCase();
            } catch (NoSuchAlgorithmException e) {
                LogUtils.e(e);
                e.printStackTrace();
            }
        }

        // The existence check uses the prepared name, but registration passes name and password as
        // typed.
        if (this.createNewUser) {
            if (GlobalPurchaseUtil.checkUserNameExists(loginName)) {
                Toast toast = Toast.makeText(this.activity, R.string.gp_msg_username_exists, 1);
                toast.setGravity(17, 0, 0);
                toast.show();
                this.activity.showGlobalPurchaseLogin(MainActivity.instance, true);
                return;
            }

            GlobalPurchaseUtil.saveSubscriberData(GlobalPurchaseUtil.registerUser(userName, password));
        } else if (!CommonUtils.isEmpty(loginName)) {
            // If a wrong-name message is configured and the name fails the pattern, a warning
            // appears: the ok button clears and refocuses the name field, and the button labelled
            // cancel goes on to log in with the prepared values.
            if (this.config.accountWrongNameMessage.length() > 0 && !userName.matches(this.config.accountCheckPattern)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setMessage(this.config.accountWrongNameMessage);
                builder.setNegativeButton(this.activity.getString(R.string.ok), (dialog, which) -> {
                    TextView userNameView = (TextView)((Dialog)this.dialogHolder.get()).findViewById(R.id.username);
                    userNameView.setText("");
                    userNameView.requestFocus();
                });
                // The lambda needs an effectively final copy because loginPassword is reassigned
                // above.
                String encodedPassword = loginPassword;
                builder.setPositiveButton(this.activity.getString(R.string.cancel), (dialog, which) -> {
                    this.activity.doLogin(loginName, encodedPassword);
                    this.alertDialog.dismiss();
                });
                builder.show();
            } else {
                this.activity.doLogin(loginName, loginPassword);
                this.alertDialog.dismiss();
                this.activity.findViewById(R.id.initProgressBar).setVisibility(4);
            }
        }

        // Also reached while the name warning is still open, before either of its buttons is
        // pressed.
        GlobalPurchaseUtil.reloadSubscriptions(this.activity.eventHandler, 1);
    }
}
