/*
 * Stand-in for the iFlytek cloud speech SDK (not served): only what the app calls.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

/**
 * The synthesiser. There is no speaker: each text is logged (tag SpeechSynthesizer) with its voice.
 * Callbacks come on the main thread: onSpeakBegin, then onCompleted once the text is played and
 * not paused. pauseSpeaking and resumeSpeaking report onSpeakPaused and onSpeakResumed;
 * stopSpeaking ends it silently.
 */
public class SpeechSynthesizer {
    private static final String TAG = "SpeechSynthesizer";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<String, String> params = new HashMap<>();
    private SynthesizerListener listener;
    private boolean speaking;
    private boolean paused;
    private boolean played;

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        if (listener != null) {
            listener.onInit(ErrorCode.SUCCESS);
        }
        return new SpeechSynthesizer();
    }

    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startSpeaking(String text, final SynthesizerListener listener) {
        stopSpeaking();
        Log.i(TAG, "voice=" + params.get(SpeechConstant.VOICE_NAME) + " text=" + text);
        this.listener = listener;
        speaking = true;
        paused = false;
        played = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSpeakBegin();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        played = true;
                        if (!paused) {
                            complete();
                        }
                    }
                });
            }
        });
        return ErrorCode.SUCCESS;
    }

    private void complete() {
        speaking = false;
        listener.onCompleted(null);
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public void pauseSpeaking() {
        if (speaking && !paused) {
            paused = true;
            listener.onSpeakPaused();
        }
    }

    /**
     * May be called from any thread; it takes effect on the main thread.
     */
    public void resumeSpeaking() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (speaking && paused) {
                    paused = false;
                    listener.onSpeakResumed();
                    if (played) {
                        complete();
                    }
                }
            }
        });
    }

    public void stopSpeaking() {
        handler.removeCallbacksAndMessages(null);
        speaking = false;
    }

    public void destroy() {
        stopSpeaking();
    }
}
