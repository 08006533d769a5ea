package cz.galrirex.inewshd;

import android.widget.CompoundButton;

/**
 * Forwards each checked change, with its source button, to the activity. It fires on both checking
 * and unchecking.
 */
public final class ClickedBottomBarItem36CheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;

    public ClickedBottomBarItem36CheckedListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        this.activity.onShowAdsToggled(compoundButton, z);
    }
}
