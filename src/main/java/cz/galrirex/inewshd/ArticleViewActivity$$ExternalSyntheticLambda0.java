package cz.galrirex.inewshd;

import android.view.View;

// D8 synthesized lambda: ArticleViewActivity$$ExternalSyntheticLambda0.java
public final /* synthetic */ class ArticleViewActivity$$ExternalSyntheticLambda0 implements View.OnClickListener {
    /**
     * Holds the activity so a click on the view can be forwarded to its loadArticle click handler,
     * with the view passed through.
     */
    public final /* synthetic */ ArticleViewActivity activity;

    public /* synthetic */ ArticleViewActivity$$ExternalSyntheticLambda0(ArticleViewActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.clicked_image(view);
    }
}
