package cz.galrirex.inewshd;

import android.view.View;

public final /* synthetic */ class ConsumeLandscapeLongClickListener implements View.OnLongClickListener {
    /**
     * Keeps no state. The return value of the static consumeLongClickLandscape decides whether the
     * long click is consumed.
     */
    @Override // android.view.View.OnLongClickListener
    public final /* synthetic */ boolean onLongClick(View view) {
        return ArticleViewActivity.consumeLongClickLandscape(view);
    }
}
