package com.gyf.barlibrary;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Stand-in for the ImmersionBar status-bar library (not served): init() makes the status bar
 * translucent over the activity's window; destroy() lets the activity go.
 */
public class ImmersionBar {
    private Activity activity;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public void init() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public void destroy() {
        activity = null;
    }
}
