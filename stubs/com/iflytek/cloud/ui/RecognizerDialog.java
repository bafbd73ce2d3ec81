/*
 * Stand-in for the iFlytek cloud speech SDK (not served): only what the app calls.
 */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;

import com.iflytek.cloud.InitListener;

/**
 * The SDK's recognition dialog; the app creates it and releases it, nothing more.
 */
public class RecognizerDialog extends Dialog {

    public RecognizerDialog(Context context, InitListener listener) {
        super(context);
    }

    public void destroy() {
        dismiss();
    }
}
