package cz.galrirex.inewshd;

import android.view.View;

// D8 synthesized lambda: ArticleViewActivity$$ExternalSyntheticLambda11.java
public final /* synthetic */ class ArticleViewActivity$$ExternalSyntheticLambda11 implements View.OnLongClickListener {
    /**
     * Keeps no state. The static onCreate handler's return value decides whether the long click is
     * consumed.
     */
    @Override // android.view.View.OnLongClickListener
    public final /* synthetic */ boolean onLongClick(View view) {
        return ArticleViewActivity.consumeLongClickLandscape(view);
    }
}
