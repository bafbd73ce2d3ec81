/*
 * Stand-in for the iFlytek cloud speech SDK (not served): only what the app calls.
 */
package com.iflytek.cloud;

/**
 * One recognition result: JSON {"sn":..,"ls":..,"ws":[{"cw":[{"w":"word"}]}, ...]}.
 */
public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
