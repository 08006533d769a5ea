package cz.galrirex.inewshd;

import android.widget.ImageView;

import de.zalrevex.inews.util.Text2SpeechUtils;

// D8 synthesized lambda: ArticleViewActivity$$ExternalSyntheticLambda7.java
public final /* synthetic */ class ArticleViewActivity$$ExternalSyntheticLambda7 implements Text2SpeechUtils.StateChangeListener {
    public final /* synthetic */ ArticleViewActivity activity;
    /**
     * Both image views are captured at registration. On every speech state change they go to the
     * read-article handler in this order.
     */
    public final /* synthetic */ ImageView firstView;
    public final /* synthetic */ ImageView secondView;

    public /* synthetic */ ArticleViewActivity$$ExternalSyntheticLambda7(ArticleViewActivity activity, ImageView firstView, ImageView secondView) {
        this.activity = activity;
        this.firstView = firstView;
        this.secondView = secondView;
    }

    @Override // de.zalrevex.inews.util.Text2SpeechUtils.StateChangeListener
    public final void stateChanged() {
        this.activity.resetReadArticleButtonsOnStop(this.firstView, this.secondView);
    }
}
