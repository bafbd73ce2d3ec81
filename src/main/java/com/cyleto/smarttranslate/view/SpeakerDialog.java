/*
 * Shows a square, centred dialog that plays a frame animation and forwards its show and dismiss
 * events to a callback. onCreate sets the animation drawable as the image's background. It makes
 * the dialog non-cancelable, so back presses and outside touches do not close it and the caller
 * must dismiss it in code. On show the callback runs and the animation starts; on dismiss the
 * callback runs and a running animation is stopped.
 */
package com.cyleto.smarttranslate.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cyleto.smarttranslate.R;

public class SpeakerDialog extends Dialog {
    private Context context;
    private OnSelectorCallback callback;
    private ImageView speakerIv;
    private AnimationDrawable animationDrawable;

    public SpeakerDialog(Context context, @NonNull OnSelectorCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.speaker_dialog);
        speakerIv = this.findViewById(R.id.speaker_iv);
        animationDrawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.voice_dialog_anim);
        speakerIv.setBackground(animationDrawable);
        this.setCancelable(false);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.dismiss();
                // The stop happens only while the animation is running, so dismissing before it
                // has started skips it.
                if (animationDrawable != null && animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
            }
        });
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                callback.onShow();
                animationDrawable.run();
            }
        });

        Window window = getWindow();
        WindowManager windowManager = window.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();

        // Width is 40% of the display width, for example 432 px on a 1080 px display, and the
        // height copies it so the dialog is square.
        params.width = (int) (display.getWidth() * 0.4f);
        params.height = params.width;
        // An alpha of 1.0 keeps the window fully opaque.
        params.alpha = 1.0f;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);

    }

    /**
     * These are invoked from the dialog's own show and dismiss listeners, so dismiss fires however
     * the dialog was closed.
     */
    public interface OnSelectorCallback {
        void dismiss();

        void onShow();
    }
}
