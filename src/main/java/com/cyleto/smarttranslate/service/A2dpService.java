/*
 * Keeps an A2DP profile proxy for the default Bluetooth adapter. Once started, a timer asks for
 * the proxy immediately and then every 500 ms, and the listener stores the proxy on connect and
 * clears it on disconnect. Each start replaces the previous timer. onDestroy cancels it. onBind
 * returns null, so the service can be started but not bound.
 */
package com.cyleto.smarttranslate.service;

import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.Timer;
import java.util.TimerTask;

/**
 * a2dp服务
 */

public class A2dpService extends Service {
    BluetoothAdapter adapter;
    /**
     * The running request timer: replaced on each start, cancelled when the service is destroyed.
     */
    Timer timer;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        adapter = BluetoothAdapter.getDefaultAdapter();
        // The old timer is cancelled before replacing it, so repeated starts never leave two
        // timers requesting the proxy.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own background thread, not the main thread.
                adapter.getProfileProxy(A2dpService.this, mProfileListener, BluetoothProfile.A2DP);
            }
        },0,500);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Written only by the listener callbacks: set to the proxy on connect and back to null on
     * disconnect.
     */
    BluetoothA2dp mA2dp;

    BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.A2DP) {
                mA2dp = null;
            }
        }
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.A2DP) {
                mA2dp = (BluetoothA2dp) proxy;
            }
        }
    };
}
