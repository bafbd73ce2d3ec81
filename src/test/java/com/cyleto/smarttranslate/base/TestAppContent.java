package com.cyleto.smarttranslate.base;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric uses this in place of AppContent (same package, "Test" prefix). Android grants the
 * manifest's normal permissions at install, before the application starts; Robolectric grants
 * none, so this does it here. The dangerous ones stay for the app to request.
 */
public class TestAppContent extends AppContent {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions("android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
                "android.permission.INTERNET", "android.permission.MODIFY_AUDIO_SETTINGS",
                "android.permission.VIBRATE");
        super.onCreate();
    }
}
