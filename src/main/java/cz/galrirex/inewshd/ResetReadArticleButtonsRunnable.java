package cz.galrirex.inewshd;

import android.widget.ImageView;

public final /* synthetic */ class ResetReadArticleButtonsRunnable implements Runnable {
    /**
     * Holds no activity reference. The static handler gets only the two image views, readButton
     * first and pauseButton second.
     */
    public final /* synthetic */ ImageView readButton;
    public final /* synthetic */ ImageView pauseButton;

    public /* synthetic */ ResetReadArticleButtonsRunnable(ImageView readButton, ImageView pauseButton) {
        this.readButton = readButton;
        this.pauseButton = pauseButton;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ArticleViewActivity.resetReadArticleButtons(this.readButton, this.pauseButton);
    }
}
