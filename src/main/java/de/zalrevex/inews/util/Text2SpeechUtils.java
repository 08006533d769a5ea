/*
 * Reads a list of texts aloud, one at a time, through Android's TextToSpeech. play creates the
 * engine; its init callback picks a locale by the first two letters of the language and speaks the
 * first text, and each onDone speaks the next text unless playback is paused. mPosition marks the
 * next text and mState the current state, and both are shared by the public controls and the
 * engine callbacks. pause and stop call the engine directly, so play must run first.
 */
package de.zalrevex.inews.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.Toast;

import cz.galrirex.inewshd.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Text2SpeechUtils {

    /**
     * onDone locks the outer object, the same monitor pause uses, so a pause cannot fall between
     * its state check and the advance.
     */
    private final UtteranceProgressListener mUtteranceProgressListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
            LogUtils.i("UtteranceProgressListener::onStart called MaxSpeechInputLength: "
                    + TextToSpeech.getMaxSpeechInputLength());
        }

        @Override
        public void onDone(String utteranceId) {
            LogUtils.i("UtteranceProgressListener::onDone called");
            synchronized (Text2SpeechUtils.this) {
                if (mState == TextToSpeechState.pause) return;
                speakNextText();
            }
        }

        @Override
        public void onError(String utteranceId) {
            LogUtils.i("UtteranceProgressListener::onError called utteranceId: " + utteranceId);
            // On error it moves to the next text without the pause check or lock that onDone uses.
            speakNextText();
        }
    };
    private final TextToSpeechOnInitListener mTextToSpeechOnInitListener;
    private final ArrayList<String> mTexts;
    private final String mLanguage;
    private final Context mContext;
    private TextToSpeechState mState = TextToSpeechState.stop;
    private StateChangeListener mStateChangeListener;

    private TextToSpeech mTextToSpeech;

    private int mPosition = 0;
    private int maxSpeechInputLength = 0;

    public Text2SpeechUtils(Context context, List<String> texts, final String language) {
        mContext = context;
        mLanguage = language;

        // The texts are copied, so later changes to the caller's list do not affect playback.
        mTexts = new ArrayList<String>(texts);

        mTextToSpeechOnInitListener = new TextToSpeechOnInitListener();
    }

    /**
     * Takes the text at mPosition and advances the index, so afterwards mPosition points one past
     * the text being spoken; past the end it stops instead. QUEUE_FLUSH drops anything still
     * queued, and every utterance uses the same id.
     */
    private void speakNextText() {
        if (mPosition >= mTexts.size()) {
            stop();
            return;
        }
        mState = TextToSpeechState.running;
        if (mStateChangeListener != null) mStateChangeListener.stateChanged();
        String text = mTexts.get(mPosition++);

        if (mTextToSpeech != null) {
            mTextToSpeech.setOnUtteranceProgressListener(mUtteranceProgressListener);
            mTextToSpeech.speak(text.toLowerCase(), TextToSpeech.QUEUE_FLUSH, null, "utteranceId");
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isPaused() {
        return mState == TextToSpeechState.pause;
    }

    public boolean isStopped() {
        return mState == TextToSpeechState.stop;
    }

    public synchronized void pause() {
        mState = TextToSpeechState.pause;
        mTextToSpeech.stop();
        // Steps back over the increment made in speakNextText, so resume repeats the interrupted
        // text from its start: while index 2 plays mPosition is 3, and pause sets it back to 2.
        mPosition = mPosition > 0 ? mPosition - 1 : 0;
        if (mStateChangeListener != null) mStateChangeListener.stateChanged();
    }

    /**
     * Each call creates a new engine, and speech starts only in onInit once the engine is ready.
     */
    public void play() {
        mTextToSpeech = new TextToSpeech(mContext, mTextToSpeechOnInitListener);

        if (mTextToSpeech.getDefaultEngine() == null) {
            Toast.makeText(mContext, "No engine", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Speaks the text at mPosition. After stop the position lies past the end of any list shorter
     * than 100000, so resume just stops again.
     */
    public void resume() {
        speakNextText();
    }

    public void setmStateChangeListener(StateChangeListener stateChangeListener) {
        mStateChangeListener = stateChangeListener;
    }

    public void stop() {
        mState = TextToSpeechState.stop;
        mTextToSpeech.stop();
        mTextToSpeech.shutdown();
        mPosition = 100000;
        if (mStateChangeListener != null) mStateChangeListener.stateChanged();
    }

    enum TextToSpeechState {
        stop, pause, running
    }

    public interface StateChangeListener {
        void stateChanged();
    }

    public class TextToSpeechOnInitListener implements TextToSpeech.OnInitListener {

        @Override
        public void onInit(int status) {
            try {
                // Any failure to read the limit is ignored, because the value is only logged.
                maxSpeechInputLength = TextToSpeech.getMaxSpeechInputLength();
                LogUtils.i("text2SpeechUtil maxSpeechInputLength: " + maxSpeechInputLength);
            } catch (Exception e) {
            }

            LogUtils.i("TextToSpeechOnInitListener::onInit called");
            if (status != TextToSpeech.SUCCESS) {
                Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
                if (mTextToSpeech != null) mTextToSpeech.shutdown();
                if (mStateChangeListener != null) mStateChangeListener.stateChanged();
                return;
            }

            for (Locale locale : Locale.getAvailableLocales()) {
                // Needs an mLanguage of at least two characters: for "de-DE" the first available
                // locale whose language is "de" is chosen. If none matches, the engine keeps its
                // current language.
                if (locale.getLanguage().contentEquals(mLanguage.subSequence(0, 2))) {
                    mTextToSpeech.setLanguage(locale);
                    break;
                }
            }

            // Playback starts here once the engine has initialised.
            speakNextText();
        }

    }

}
