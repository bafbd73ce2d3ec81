/*
 * Provides a base activity that hides the title bar, asks for camera, coarse location and
 * audio-recording permissions on creation, and handles the back key according to two flags set by
 * subclasses. With isOpenKeyListener, a first back press shows a hint and a second within 2
 * seconds goes to the home screen; with isOpenOneBackBtn, back finishes the activity.
 */
package com.cyleto.smarttranslate.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Window;

import com.cyleto.smarttranslate.R;

public class BaseActivity extends AppCompatActivity {

    /**
     * When true, back needs two presses within 2000 ms and then sends the app to the home screen.
     */
    protected boolean isOpenKeyListener = false;
    /**
     * When true, a single back press finishes the activity.
     */
    protected boolean isOpenOneBackBtn = false;
    /**
     * Time in milliseconds of the last back press that showed the hint.
     */
    private long mExitTime;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content view is set, so subclasses set theirs after calling
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestPermission();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();


    }

    /**
     * 跳转
     *
     * @param intent
     */
    public void startActivityBase(Intent intent) {
        startActivity(intent);
        // The same animation is used for entering and leaving, and the current activity is
        // finished so it leaves the back stack.
        overridePendingTransition(R.anim.activity_anim_in, R.anim.activity_anim_in);
        finish();
    }

    public boolean checkPermission() {

        // Below API 23 permissions are granted at install, so this returns true; otherwise all
        // three must be granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
    }

    public void requestPermission() {
        String[] permissions = {
                "android.permission.CAMERA",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.RECORD_AUDIO"
        };
        int requestCode = 1;
        // All three are requested together even if only one is missing.
        if (!checkPermission()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            }
        }

    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isOpenKeyListener) {
                    // Example: presses 1500 ms apart leave for the home screen; presses 2500 ms
                    // apart just show the hint again.
                    if (System.currentTimeMillis() - mExitTime > 2000) {
                        AppContent.getInstance().showToast(getString(R.string.back_btn_tips));
                        mExitTime = System.currentTimeMillis();

                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        startActivity(intent);
                        finish();
                    }
                }

                // Checked independently, so with both flags set a hinted first press also finishes
                // the activity.
                if (isOpenOneBackBtn) {
                    finish();
                }

                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        // Back is always consumed here, so with both flags false it does nothing.
        return true;
    }
}
