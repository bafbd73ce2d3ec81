/*
 * Checks that the application starts A2dpService when it launches, and that the service keeps its
 * mA2dp field pointing at the latest A2DP proxy the Bluetooth adapter offers. After the service is
 * started again and destroyed, a proxy offered later must not replace the last one.
 */
package com.cyleto.smarttranslate.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class A2dpServiceTest {

    private static void waitFor(A2dpService service, BluetoothA2dp proxy) throws InterruptedException {
        // Polls at most 50 times, 20 ms apart, without idling the main looper, then asserts.
        for (int i = 0; i < 50 && service.mA2dp != proxy; i++) {
            Thread.sleep(20);
        }
        assertSame(proxy, service.mA2dp);
    }

    @Test
    public void startedByTheApplicationAndKeepsTheLatestA2dpProxy() throws Exception {
        // The application recorded this start before the test body ran; its intent is reused to
        // build the service.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(A2dpService.class.getName(), started.getComponent().getClassName());

        BluetoothA2dp first = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.A2DP, first);
        ServiceController<A2dpService> controller = Robolectric.buildService(A2dpService.class, started).create().startCommand(0, 1);
        A2dpService service = controller.get();
        waitFor(service, first);

        BluetoothA2dp second = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.A2DP, second);
        waitFor(service, second);

        // Started again, then destroyed: no request timer is left running.
        controller.startCommand(0, 2).destroy();
        Thread.sleep(100);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.A2DP, Shadow.newInstanceOf(BluetoothA2dp.class));
        Thread.sleep(600);
        assertSame(second, service.mA2dp);
    }
}
