package cz.galrirex.inewshd;

import android.view.View;

public final /* synthetic */ class PdfMediaButtonClickListener implements View.OnClickListener {
    /**
     * Holds the activity so a click on the "plus" media icon goes to its media handler, with the
     * icon (tagged with the article's first media) passed through.
     */
    public final /* synthetic */ ArticleViewActivity activity;

    public /* synthetic */ PdfMediaButtonClickListener(ArticleViewActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.pressed_btMedia(view);
    }
}
