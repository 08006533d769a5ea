package cz.galrirex.inewshd;

import android.view.View;

// D8 synthesized lambda: ArticleViewActivity$$ExternalSyntheticLambda2.java
public final /* synthetic */ class ArticleViewActivity$$ExternalSyntheticLambda2 implements View.OnClickListener {
    /**
     * Holds the activity so a click is forwarded to its onCreate click handler numbered 3, with
     * the view passed through.
     */
    public final /* synthetic */ ArticleViewActivity activity;

    public /* synthetic */ ArticleViewActivity$$ExternalSyntheticLambda2(ArticleViewActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.clicked_image(view);
    }
}
