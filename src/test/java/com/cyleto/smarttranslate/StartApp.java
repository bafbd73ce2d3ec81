/*
 * Robolectric run that starts the app the way the launcher does. It looks up the package's launch
 * intent and loads the activity class named in that intent's component. It drives that activity
 * through setup, meaning create, start, resume and visible, then prints the application class, the
 * launcher class, both language titles, whether the empty-list placeholder is visible and the
 * speaker switch state. It asserts nothing.
 */
package com.cyleto.smarttranslate;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * README's start command: Robolectric creates the manifest's Application, this starts the launcher
 * activity from its launcher intent and prints what the main screen shows. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Taking the launcher from the manifest, instead of naming an activity here, keeps this
        // run in step with the manifest's launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("application: " + app.getClass().getName());
        System.out.println("launcher: " + launcher.getName());
        System.out.println("origin language: " + ((TextView) main.findViewById(R.id.title_tv_origin)).getText());
        System.out.println("target language: " + ((TextView) main.findViewById(R.id.title_tv_target)).getText());
        System.out.println("empty-list placeholder shown: "
                + (main.findViewById(R.id.bg_layout).getVisibility() == View.VISIBLE));
        System.out.println("speaker switch: " + (((CheckBox) main.findViewById(R.id.speaker_sw)).isChecked() ? "on" : "off"));
    }
}
