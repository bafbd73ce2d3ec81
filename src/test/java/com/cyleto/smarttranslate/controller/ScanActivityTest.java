/*
 * Robolectric tests of ScanActivity's device list and discovery toggle, and of the connect flow
 * through the app's shared BluetoothChatService to an Earpiece simulated on the shadow socket's
 * streams. Each test enables the adapter with one bonded device and resets AppContent's static
 * instance. The service's threads run for real, so the tests poll with waitFor, which idles the
 * main looper so that handler messages posted by those threads get delivered.
 */
package com.cyleto.smarttranslate.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.cyleto.smarttranslate.R;
import com.cyleto.smarttranslate.base.AppContent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import earpiece.Earpiece;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private AppContent app;
    private BluetoothAdapter adapter;
    private ActivityController<MainActivity> main;
    private ActivityController<ScanActivity> scan;
    private BluetoothSocket socket;

    /** A socket whose connect is refused. */
    @Implements(BluetoothSocket.class)
    public static class RefusingSocket extends ShadowBluetoothSocket {
        @Implementation
        @Override
        protected void connect() throws IOException {
            throw new IOException("refused");
        }
    }

    @Before
    public void setUp() {
        app = (AppContent) RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(AppContent.class, "instance", app);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // A single bonded device means the list holds exactly one row before any scan.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device(ADDRESS, "Earpiece")));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : new ActivityController<?>[]{scan, main}) {
            if (controller != null && !controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 250 times, 20 ms apart, for about five seconds, idling the main looper
        // between checks. It returns silently on timeout, so each caller asserts the condition
        // again or relies on a later assertion.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private RecyclerView list() {
        return scan.get().findViewById(R.id.scan_list);
    }

    private void tapFirstDevice() {
        RecyclerView list = list();
        // Measuring and laying out the list by hand makes the RecyclerView create row holders,
        // which findViewHolderForAdapterPosition needs.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.scan_list_item_layout).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private Earpiece connectedEarpiece() throws Exception {
        // Waits until the service has a ConnectedThread, then takes that thread's socket by
        // reflection.
        waitFor(() -> ReflectionHelpers.getField(app.commService, "mConnectedThread") != null);
        socket = ReflectionHelpers.getField(ReflectionHelpers.getField(app.commService, "mConnectedThread"), "mmSocket");
        shadowOf(Looper.getMainLooper()).idle();
        // The earpiece reads what the app writes to the socket and writes into what the app's read
        // thread receives.
        return new Earpiece(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
    }

    private void send(byte[] frame) throws IOException {
        // Bytes fed into the socket's input stream come out of ConnectedThread's read.
        shadowOf(socket).getInputStreamFeeder().write(frame);
        shadowOf(socket).getInputStreamFeeder().flush();
    }

    private void found(BluetoothDevice device) {
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsBondedAndNamedFoundDevicesOnceAndTogglesDiscovery() {
        scan = Robolectric.buildActivity(ScanActivity.class).setup();
        assertEquals(1, list().getAdapter().getItemCount());
        List<Integer> inserted = new ArrayList<>();
        // Records only insertions, so the test can check below that exactly one row was added, at
        // position 1.
        list().getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });

        scan.get().findViewById(R.id.scan_bt_layout).performClick();
        assertTrue(adapter.isDiscovering());
        // The same address found twice and an unnamed device must together add just one row after
        // the bonded one.
        found(device("66:77:88:99:AA:BB", "Phone"));
        found(device("66:77:88:99:AA:BB", "Phone"));
        found(device("66:77:88:99:AA:CC", null));
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals(Collections.singletonList(1), inserted);
        scan.get().findViewById(R.id.scan_bt_layout).performClick();
        assertFalse(adapter.isDiscovering());

        // Discovery that ends by itself: the next tap starts a new scan.
        scan.get().findViewById(R.id.scan_bt_layout).performClick();
        // Cancelling discovery and then sending the finished broadcast imitate a scan that ends by
        // itself.
        adapter.cancelDiscovery();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        scan.get().findViewById(R.id.scan_bt_layout).performClick();
        assertTrue(adapter.isDiscovering());
        scan.get().findViewById(R.id.scan_back).performClick();
        assertFalse(adapter.isDiscovering());
        assertTrue(scan.get().isFinishing());
    }

    @Test
    public void earpieceAnswerSavesDeviceClosesScanTurnsSpeakerOffAndVoiceKeyStartsRecogniser() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        CheckBox speakerSwitch = main.get().findViewById(R.id.speaker_sw);
        main.get().findViewById(R.id.title_bluetooth).performClick();
        // The scan screen is started from the intent that MainActivity launched on the bluetooth
        // title tap, as in the real flow.
        scan = Robolectric.buildActivity(ScanActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        tapFirstDevice();
        Earpiece earpiece = connectedEarpiece();

        // Earpiece.reply builds the answer to the first frame the app sends; flipping one bit of
        // byte 4 makes it a wrong answer. The wrong answer must change nothing: no saved address,
        // the scan screen stays open and the speaker stays on.
        byte[] wrong = Earpiece.reply(earpiece.readFrame());
        wrong[4] ^= 1;
        send(wrong);
        // waitFor only shows that the read thread consumed the bytes; the sleep and idle give the
        // handler time to act on them before the negative checks run.
        waitFor(() -> socket.getInputStream().available() == 0);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", app.getString(AppContent.CONNECT_DEVICE_MAC));
        assertFalse(scan.get().isFinishing());
        assertTrue(speakerSwitch.isChecked());

        byte[] right = wrong.clone();
        right[4] ^= 1;
        send(right);
        waitFor(() -> scan.get().isFinishing());
        assertEquals(ADDRESS, app.getString(AppContent.CONNECT_DEVICE_MAC));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(speakerSwitch.isChecked());

        // The voice key press goes to the app over the link, and the test waits for the no_speak
        // toast as the sign that the recogniser ran.
        earpiece.pressVoiceKey();
        waitFor(() -> app.getString(R.string.no_speak).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.no_speak), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = RefusingSocket.class)
    public void refusedConnectClosesDialogWithConnectionFailedToast() throws Exception {
        scan = Robolectric.buildActivity(ScanActivity.class).setup();
        tapFirstDevice();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is captured before waiting, so the check follows the very dialog the tap
        // opened.
        waitFor(() -> !dialog.isShowing());
        assertFalse(dialog.isShowing());
        assertEquals(app.getString(R.string.conn_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void droppedLinkClosesDialogWithConnectionFailedToast() throws Exception {
        scan = Robolectric.buildActivity(ScanActivity.class).setup();
        tapFirstDevice();
        // Reading the app's first frame shows the link is fully up. Closing the input feeder then
        // ends the stream, ConnectedThread's read loop stops and the service reports a lost link.
        connectedEarpiece().readFrame();
        shadowOf(socket).getInputStreamFeeder().close();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.conn_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(scan.get().isFinishing());
    }
}
