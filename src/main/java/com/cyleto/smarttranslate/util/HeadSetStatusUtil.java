package com.cyleto.smarttranslate.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

/**
 * Connection state of the Bluetooth headset profile.
 */
public class HeadSetStatusUtil {

    /**
     * @return a BluetoothProfile state: 0 disconnected, 1 connecting, 2 connected, 3
     * disconnecting.
     */
    public static int getBtHeadsetStatsus(Context context) {
        return BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET);
    }
}
