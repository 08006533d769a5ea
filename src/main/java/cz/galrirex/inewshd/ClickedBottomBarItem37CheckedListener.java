package cz.galrirex.inewshd;

import android.widget.CompoundButton;

/**
 * Works like ClickedBottomBarItem36CheckedListener but goes to a different handler. The boolean is
 * the new checked state.
 */
public final class ClickedBottomBarItem37CheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;

    public ClickedBottomBarItem37CheckedListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        this.activity.onAttachLogToggled(compoundButton, z);
    }
}
