/*
 * Stand-in for the iFlytek cloud speech SDK (not served): only what the app calls.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recogniser. There is no microphone: what "the user says" to the next startListening is set
 * with say(). startListening answers on the main thread with onBeginOfSpeech, then onEndOfSpeech
 * and one onResult a segment (sn 1, 2, ...; the last one final), or onError(10118) when nothing
 * was said.
 */
public class SpeechRecognizer {
    private static String[] said;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        if (listener != null) {
            listener.onInit(ErrorCode.SUCCESS);
        }
        return new SpeechRecognizer();
    }

    /**
     * What the user says to the next startListening, one or more segments; none, or a null or
     * empty first segment: nothing.
     */
    public static void say(String... segments) {
        said = segments;
    }

    /**
     * Accepted; there is no engine for the parameters to tune.
     */
    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        final String[] segments = said;
        said = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
                if (segments == null || segments.length == 0 || segments[0] == null || segments[0].isEmpty()) {
                    listener.onError(new SpeechError(ErrorCode.NO_SPEECH));
                    return;
                }
                listener.onEndOfSpeech();
                for (int i = 0; i < segments.length; i++) {
                    boolean last = i == segments.length - 1;
                    listener.onResult(new RecognizerResult(result(i + 1, segments[i], last)), last);
                }
            }
        });
        return ErrorCode.SUCCESS;
    }

    private static String result(int sn, String text, boolean last) {
        try {
            JSONObject word = new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", text)));
            return new JSONObject().put("sn", sn).put("ls", last).put("ws", new JSONArray().put(word)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Ends the current listening without an answer.
     */
    public void stopListening() {
        handler.removeCallbacksAndMessages(null);
    }

    public void destroy() {
        stopListening();
    }
}
