package cz.galrirex.inewshd;

import android.widget.ImageView;

// D8 synthesized lambda: ArticleViewActivity$$ExternalSyntheticLambda8.java
public final /* synthetic */ class ArticleViewActivity$$ExternalSyntheticLambda8 implements Runnable {
    /**
     * Holds no activity reference. The static handler gets only the two image views, f$0 first and
     * f$1 second.
     */
    public final /* synthetic */ ImageView f$0;
    public final /* synthetic */ ImageView f$1;

    public /* synthetic */ ArticleViewActivity$$ExternalSyntheticLambda8(ImageView imageView, ImageView imageView2) {
        this.f$0 = imageView;
        this.f$1 = imageView2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ArticleViewActivity.resetReadArticleButtons(this.f$0, this.f$1);
    }
}
