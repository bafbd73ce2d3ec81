/*
 * Stand-in for the iFlytek cloud speech SDK (not served): only what the app calls.
 */
package com.iflytek.cloud;

import android.content.Context;

/**
 * Set up once by the application with its app id; the stand-in needs neither.
 */
public class SpeechUtility {

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
