/*
 * Stand-in for the iFlytek cloud speech SDK (not served): only what the app calls.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int errorCode;

    public SpeechError(int errorCode) {
        super("speech error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
