/*
 * Dialog button listener that captures five checkboxes, a newsstand config and a flag when it is
 * built, and on a press passes them, then the dialog and button index, to the activity's
 * newsstandEditSaveTask. Because the checkboxes are passed as view references rather than
 * snapshots of their checked state, the handler sees them as they are at press time. The argument
 * order interleaves the config after the first checkbox, so it must match the handler's signature
 * exactly.
 */
package cz.galrirex.inewshd;

import android.content.DialogInterface;
import android.widget.CheckBox;

import de.zalrevex.inews.util.GlobalPurchaseUtil;

public final class NewsstandEditSaveListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final CheckBox checkBox;
    public final GlobalPurchaseUtil.NewsstandConfig config;
    public final CheckBox checkBox2;
    public final CheckBox checkBox3;
    public final CheckBox checkBox4;
    public final CheckBox checkBox5;
    /**
     * Fixed when the listener is created and passed on unchanged; it is not re-evaluated on each
     * press.
     */
    public final boolean flag;

    public NewsstandEditSaveListener(MainActivity mainActivity, CheckBox checkBox, GlobalPurchaseUtil.NewsstandConfig newsstandConfig, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4, CheckBox checkBox5, boolean z) {
        this.activity = mainActivity;
        this.checkBox = checkBox;
        this.config = newsstandConfig;
        this.checkBox2 = checkBox2;
        this.checkBox3 = checkBox3;
        this.checkBox4 = checkBox4;
        this.checkBox5 = checkBox5;
        this.flag = z;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.newsstandEditSaveTask(this.checkBox, this.config, this.checkBox2, this.checkBox3, this.checkBox4, this.checkBox5, this.flag, dialogInterface, i);
    }
}
