/*
 * Stand-in for the iFlytek cloud speech SDK (not served): only what the app calls.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
