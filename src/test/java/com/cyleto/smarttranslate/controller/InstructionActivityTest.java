/*
 * Robolectric tests of InstructionActivity. After setup the title bar must read Instructions and
 * the body must show the instruction_text string, and both a click on the left menu icon and a
 * back key press must leave the activity finishing.
 */
package com.cyleto.smarttranslate.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;

import com.cyleto.smarttranslate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstructionActivityTest {

    @Test
    public void showsInstructionsUnderTitleAndLeftIconCloses() {
        InstructionActivity activity = Robolectric.buildActivity(InstructionActivity.class).setup().get();
        assertEquals("Instructions", ((TextView) activity.findViewById(R.id.menu_text)).getText().toString());
        assertEquals(activity.getString(R.string.instruction_text),
                ((TextView) activity.findViewById(R.id.instruction_tv)).getText().toString());
        activity.findViewById(R.id.menu_left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backCloses() {
        InstructionActivity activity = Robolectric.buildActivity(InstructionActivity.class).setup().get();
        // onKeyDown is called directly with a back key-down event, so the test exercises the
        // activity's own key handling rather than the system's back dispatch.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
