/*
 * Drives MainActivity under Robolectric against a TranslateServer on a loopback port, with the
 * stub iFlytek recogniser and synthesiser standing in for the microphone and speaker. setUp starts
 * the server and saves its URL, app id, key and language indices into the app before the activity
 * is built. Each test then simulates speech or taps, and polls until the resulting work posted to
 * the main looper has run. What the app says aloud is read back from ShadowLog entries tagged
 * SpeechSynthesizer, and the translated cards come from the activity's dataList field.
 */
package com.cyleto.smarttranslate.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cyleto.smarttranslate.R;
import com.cyleto.smarttranslate.base.AppContent;
import com.cyleto.smarttranslate.mode.MessageEvent;
import com.cyleto.smarttranslate.mode.TransMode;
import com.cyleto.smarttranslate.util.TranslateUtil;
import com.iflytek.cloud.SpeechRecognizer;

import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import translateserver.TranslateServer;

@RunWith(RobolectricTestRunner.class)
public class TranslationTest {
    /**
     * The server signs with this key, and the app's sign must match it; any other key gets error
     * 54001.
     */
    private static final String KEY = "test-key";
    private TranslateServer server;
    private AppContent app;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = (AppContent) RuntimeEnvironment.getApplication();
        // Points the static field named instance at the Robolectric application, so that static
        // lookups see the same object whose data is saved below.
        ReflectionHelpers.setStaticField(AppContent.class, "instance", app);
        // Port 0 lets the system pick a free loopback port, which getPort reads back for the URL.
        server = new TranslateServer(0, KEY, Paths.get(TranslateServer.GLOSSARY));
        server.start();
        app.saveData(TranslateUtil.TRANSLATE_URL, "http://127.0.0.1:" + server.getPort() + TranslateServer.PATH);
        app.saveData(TranslateUtil.TRANSLATE_APP_ID, "test-app");
        app.saveData(TranslateUtil.TRANSLATE_KEY, KEY);
        languages(0, 1);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        // The activity is torn down before the server stops.
        controller.pause().stop().destroy();
        server.stop();
    }

    /** Origin and target indices (0 中文 / zh, 1 English / en), read on the next start. */
    private void languages(int origin, int target) {
        app.saveData("originSelected", origin);
        app.saveData("targetSelected", target);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls at most 250 times, 20 ms apart (about 5 s). It returns silently on timeout, so
        // every caller asserts afterwards. Idling the main looper runs the callbacks the stub
        // recogniser and synthesiser post there.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private List<TransMode> cards() {
        return ReflectionHelpers.getField(controller.get(), "dataList");
    }

    private static String lastSpoken() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SpeechSynthesizer");
        // Gives an empty string before anything is spoken, otherwise the newest message, such as
        // "voice=vimary text=hello".
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    /** The earpiece's voice key while the user says text, in one or more segments. */
    private void speak(String... segments) {
        // The stub recogniser takes these segments on its next startListening and clears them, so
        // each call to speak covers one recording.
        SpeechRecognizer.say(segments);
        EventBus.getDefault().post(new MessageEvent(AppContent.VOICE_CONTROL));
    }

    private void speakAndWaitForCard(String text, String spoken) throws Exception {
        int count = cards().size();
        speak(text);
        // Waits for both a new card and the expected speech, so it does not stop at a card whose
        // speech is still pending.
        waitFor(() -> cards().size() > count && lastSpoken().equals(spoken));
        assertEquals(spoken, lastSpoken());
    }

    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // A view holder exists only after layout, so the list is measured and laid out in a
        // 1000×2000 box first. Only positions that fit in that box can be fetched.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private View card(int position) {
        return row(controller.get().findViewById(R.id.content_list), position);
    }

    /** Long press on the card, then the selector's entry. */
    private void select(int card, int entry) {
        card(card).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        row(dialog.findViewById(R.id.selector_list), entry).findViewById(R.id.tv_selecotor_item).performClick();
        // Picking an entry must also close the selector.
        assertFalse(dialog.isShowing());
    }

    private void mediaKey(int action, int code) {
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
    }

    @Test
    public void voiceKeyTranslatesSpeechIntoSpokenCard() throws Exception {
        // With no segments, the stub reports error 10118 and the app shows the no_speak toast.
        speak();
        waitFor(() -> app.getString(R.string.no_speak).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.no_speak), ShadowToast.getTextOfLatestToast());

        app.saveData(TranslateUtil.TRANSLATE_KEY, "wrong-key");
        speak("你好");
        // The wrong key makes the sign mismatch. The server answers 54001, the app logs that under
        // tag "TAG", and no card is added.
        waitFor(() -> ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> l.msg.contains("54001")));
        assertTrue(cards().isEmpty());

        app.saveData(TranslateUtil.TRANSLATE_KEY, KEY);
        // 你好 goes zh→en through the glossary to "hello", spoken with voice vimary.
        speakAndWaitForCard("你好", "voice=vimary text=hello");
        assertEquals("你好", ((TextView) card(0).findViewById(R.id.tv_origin)).getText());
        assertEquals("hello", ((TextView) card(0).findViewById(R.id.tv_target)).getText());
        assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.bg_layout).getVisibility());

        // Two segments, then one: the second recording keeps none of the first's segments.
        speak("早上", "朋友");
        // Both segments are translated together into one spoken text.
        waitFor(() -> lastSpoken().equals("voice=vimary text=morning friend"));
        assertEquals("voice=vimary text=morning friend", lastSpoken());
        speakAndWaitForCard("谢谢", "voice=vimary text=thanks");

        controller.pause().stop();
        // The indices are saved while the activity is stopped, so start and resume pick up en→zh.
        // English words are joined without spaces, so "hello friend" becomes 你好朋友 in voice vixy.
        languages(1, 0);
        controller.start().resume();
        speakAndWaitForCard("hello friend", "voice=vixy text=你好朋友");
    }

    @Test
    public void cardsSpeakCopyAndDelete() throws Exception {
        speakAndWaitForCard("你好", "voice=vimary text=hello");
        speakAndWaitForCard("谢谢", "voice=vimary text=thanks");
        controller.get().findViewById(R.id.speaker_sw).performClick();

        View voice = card(0).findViewById(R.id.iv_voice);
        voice.performClick();
        assertEquals("voice=vimary text=hello", lastSpoken());
        // The animation runs while the stub is still speaking. Idling runs its posted onCompleted,
        // which stops the animation.
        assertTrue(((AnimationDrawable) voice.getBackground()).isRunning());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((AnimationDrawable) voice.getBackground()).isRunning());

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Selector entries, as the asserts show: 0 copies the origin, 1 copies the target, 2
        // deletes this card and 3 deletes all cards.
        select(0, 0);
        assertEquals("你好", clipboard.getPrimaryClip().getItemAt(0).getText());
        assertEquals(app.getString(R.string.copy_clipdata_tips), ShadowToast.getTextOfLatestToast());
        select(0, 1);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText());

        card(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.selector_tv_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Cancelling the selector leaves both cards in place.
        assertEquals(2, cards().size());

        select(0, 2);
        assertEquals(1, cards().size());
        assertEquals("谢谢", cards().get(0).getOriginContext());
        select(0, 3);
        assertTrue(cards().isEmpty());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.bg_layout).getVisibility());
    }

    @Test
    public void headsetKeysSpeakNextAndPreviousSpeakableCard() throws Exception {
        speakAndWaitForCard("你好", "voice=vimary text=hello");
        speakAndWaitForCard("谢谢", "voice=vimary text=thanks");
        // The card goes straight into the activity's list, so the adapter must be told of the
        // insert at position 2 by hand.
        cards().add(new TransMode("zh", "ja", "再见", "さようなら"));
        ((RecyclerView) controller.get().findViewById(R.id.content_list)).getAdapter().notifyItemInserted(2);
        int spoken = ShadowLog.getLogsForTag("SpeechSynthesizer").size();

        // A key-up alone must speak nothing: after 300 ms and an idle, the synthesiser log has not
        // grown.
        mediaKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(spoken, ShadowLog.getLogsForTag("SpeechSynthesizer").size());

        mediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
        waitFor(() -> lastSpoken().equals("voice=vimary text=hello"));
        assertEquals("voice=vimary text=hello", lastSpoken());
        mediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        waitFor(() -> lastSpoken().equals("voice=vimary text=thanks"));
        assertEquals("voice=vimary text=thanks", lastSpoken());
    }
}
