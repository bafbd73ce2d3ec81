/*
 * Turns media-button broadcasts from a headset into EventBus messages: only key-down events of
 * ACTION_MEDIA_BUTTON are handled, mapping next, previous and any play or pause key to string
 * events, while hook and stop keys are only logged.
 */
package com.cyleto.smarttranslate.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.cyleto.smarttranslate.mode.MessageEvent;

import org.greenrobot.eventbus.EventBus;

//当耳机按钮被按下，收到按键信息的广播
public class MediaButtonReceiver extends BroadcastReceiver {
    private static String TAG = "TAG";

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();

        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Checked first because the key action is read before the intent action is tested.
        if(keyEvent == null){
            Log.e(TAG,"keyEvent为null");
            return;
        }
        int keyAction = keyEvent.getAction();
        boolean isDown = (keyAction == KeyEvent.ACTION_DOWN);

        // Ignoring key-up keeps one press from posting twice.
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)
                || !isDown) {
            return;
        }

        int keyCode = keyEvent.getKeyCode();
        if(KeyEvent.KEYCODE_MEDIA_NEXT == keyCode){
            Log.e(TAG,"KEYCODE_MEDIA_NEXT");
            EventBus.getDefault().post(new MessageEvent("KEYCODE_MEDIA_NEXT"));
        }else if(KeyEvent.KEYCODE_MEDIA_PLAY == keyCode
                || KeyEvent.KEYCODE_MEDIA_PAUSE == keyCode
                || KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode){
            // Play, pause and toggle all collapse into one event, so subscribers cannot tell them
            // apart.
            EventBus.getDefault().post(new MessageEvent("KEYCODE_MEDIA_PLAY_PAUSE"));
            Log.e(TAG,"PLAY_PAUSE");
        }else if(KeyEvent.KEYCODE_HEADSETHOOK == keyCode){
            Log.e(TAG,"HEADSETHOOK");
        }else if(KeyEvent.KEYCODE_MEDIA_PREVIOUS == keyCode){
            EventBus.getDefault().post(new MessageEvent("KEYCODE_MEDIA_PREVIOUS"));
        }else if(KeyEvent.KEYCODE_MEDIA_STOP ==keyCode){
            Log.e(TAG,"STOP");
        }
    }
}
