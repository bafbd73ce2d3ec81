/*
 * Robolectric tests of MainActivity's start-up defaults, language pickers, speaker switch and back
 * key. Before each test, AppContent's static instance is pointed at the test application, and
 * after each test the activity is taken through pause, stop and destroy. The tests expect the
 * default language pair to follow the UI locale, and the speaker switch to follow the headset
 * profile state, both at start and on connection-state broadcasts.
 */
package com.cyleto.smarttranslate.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyleto.smarttranslate.R;
import com.cyleto.smarttranslate.base.AppContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // A static field outlives a single test, so it is reset to this test's application before
        // any activity starts.
        ReflectionHelpers.setStaticField(AppContent.class, "instance", RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Ends the lifecycle of the last started activity before the next test; an activity that
        // is already destroyed is skipped.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    private CheckBox speakerSwitch() {
        return controller.get().findViewById(R.id.speaker_sw);
    }

    @Test
    public void startShowsEnglishToChineseEmptyListSpeakerOnAndAsksPermissions() {
        MainActivity activity = start();
        assertEquals("English", text(R.id.title_tv_origin));
        assertEquals("中文", text(R.id.title_tv_target));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bg_layout).getVisibility());
        assertTrue(speakerSwitch().isChecked());
        // Microphone permission must be among the permissions the activity requested during
        // start-up.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains("android.permission.RECORD_AUDIO"));
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseUiStartsChineseToEnglishAndConnectedHeadsetTurnsSpeakerOff() {
        // The zh qualifier gives a Chinese UI, which flips the default pair to Chinese to English,
        // and the headset profile is reported connected before start, so the speaker switch must
        // start off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET,
                BluetoothProfile.STATE_CONNECTED);
        start();
        assertEquals("中文", text(R.id.title_tv_origin));
        assertEquals("English", text(R.id.title_tv_target));
        assertFalse(speakerSwitch().isChecked());
    }

    /**
     * Opens the language popup by clicking a title view, finds it as the latest popup the
     * application shadow recorded, moves its wheel to index and then dismisses the popup.
     */
    private void pick(int titleId, int pickerId, int index) {
        controller.get().findViewById(titleId).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        NumberPicker picker = popup.getContentView().findViewById(pickerId);
        // What a fling on the wheel ends with: the value set and the listener told.
        ReflectionHelpers.callInstanceMethod(NumberPicker.class, picker, "setValueInternal",
                ClassParameter.from(int.class, index), ClassParameter.from(boolean.class, true));
        popup.dismiss();
    }

    @Test
    public void pickedLanguagesChangeTitlesAndComeBackOnNextStart() {
        start();
        // Index 0 on the origin wheel and index 1 on the target wheel reverse the English to
        // Chinese default, and the titles must show the new pair.
        pick(R.id.title_tv_origin, R.id.pickerSelectorOrigin, 0);
        pick(R.id.title_tv_target, R.id.pickerSelectorTarget, 1);
        assertEquals("中文", text(R.id.title_tv_origin));
        assertEquals("English", text(R.id.title_tv_target));

        // Destroying the activity and starting a new one checks that the picks were stored, not
        // just kept in the old views.
        controller.pause().stop().destroy();
        start();
        assertEquals("中文", text(R.id.title_tv_origin));
        assertEquals("English", text(R.id.title_tv_target));
    }

    @Test
    public void speakerSwitchToastsAndFollowsHeadsetConnection() {
        start();
        // The first click turns the default-on switch off, and its toast names the headphone; the
        // second click turns it back on.
        speakerSwitch().performClick();
        assertEquals("Playing through the headphone", ShadowToast.getTextOfLatestToast());
        speakerSwitch().performClick();
        assertEquals("Playing through the speaker", ShadowToast.getTextOfLatestToast());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        // The broadcast receiver runs on the main looper, so the looper is idled before the switch
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(speakerSwitch().isChecked());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(speakerSwitch().isChecked());
    }

    @Test
    public void backToastsFirstAndGoesHomeOnSecondPress() {
        MainActivity activity = start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only toasts and keeps the activity. With no clock time passing, the
        // second press starts a HOME intent and finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }
}
