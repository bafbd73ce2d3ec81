/*
 * Lazily created singleton that registers MediaButtonReceiver with AudioManager as the
 * media-button event receiver, and unregisters it again. Each call rebuilds the ComponentName from
 * the given context's package name, so close removes the same component that open added.
 */
package com.cyleto.smarttranslate.base;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;

/**
 * Makes MediaButtonReceiver the receiver of the headset's media keys while the main screen runs.
 */
public class HeadSetUtil {
    private static HeadSetUtil headSetUtil;

    public static HeadSetUtil getInstance() {
        if (headSetUtil == null) {
            headSetUtil = new HeadSetUtil();
        }
        return headSetUtil;
    }

    private ComponentName receiver(Context context) {
        return new ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName());
    }

    public void open(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.registerMediaButtonEventReceiver(receiver(context));
    }

    public void close(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.unregisterMediaButtonEventReceiver(receiver(context));
    }
}
