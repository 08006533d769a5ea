/*
 * Text2SpeechUtils state listener that, on each state change, passes its two captured image views
 * to the activity's resetReadArticleButtonsOnStop, read button first.
 */
package cz.galrirex.inewshd;

import android.widget.ImageView;

import de.zalrevex.inews.util.Text2SpeechUtils;

/**
 * Unlike ResetReadArticleButtonsRunnable, this keeps the activity and calls an instance method, so
 * a registered listener keeps that activity reachable.
 */
public final /* synthetic */ class ResetReadArticleButtonsOnStopListener implements Text2SpeechUtils.StateChangeListener {
    public final /* synthetic */ ArticleViewActivity activity;
    public final /* synthetic */ ImageView readButton;
    public final /* synthetic */ ImageView pauseButton;

    public /* synthetic */ ResetReadArticleButtonsOnStopListener(ArticleViewActivity activity, ImageView readButton, ImageView pauseButton) {
        this.activity = activity;
        this.readButton = readButton;
        this.pauseButton = pauseButton;
    }

    @Override // de.zalrevex.inews.util.Text2SpeechUtils.StateChangeListener
    public final void stateChanged() {
        this.activity.resetReadArticleButtonsOnStop(this.readButton, this.pauseButton);
    }
}
