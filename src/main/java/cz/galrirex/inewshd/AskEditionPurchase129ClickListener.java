/*
 * Routes each click, with the clicked view, to the activity's onDeleteAllPurchasesClicked; the
 * listener keeps no state beyond the activity reference.
 */
package cz.galrirex.inewshd;

import android.view.View;

public final class AskEditionPurchase129ClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public AskEditionPurchase129ClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onDeleteAllPurchasesClicked(view);
    }
}
