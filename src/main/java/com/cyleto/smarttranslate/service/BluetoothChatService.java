/*
 * Runs one outgoing RFCOMM connection at a time. connect cancels any earlier threads and starts a
 * ConnectThread; on success that thread hands its socket to connected, which starts a
 * ConnectedThread that reads until the stream ends or fails. The thread references and mState are
 * guarded by the service's monitor, and a thread clears its own reference and reports only while
 * it is still the current one, so a replaced thread fails silently. Failures end in report, and
 * write does nothing unless the state is connected.
 */
package com.cyleto.smarttranslate.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * The earpiece's serial-port (RFCOMM) link: a thread that connects, then a thread that reads.
 * Everything is reported on the handler, by Constants: MESSAGE_STATE_CHANGE (arg1 the state),
 * MESSAGE_READ (obj a copy of the bytes read) and MESSAGE_TOAST (Constants.TOAST is
 * Constants.CONN_LOST when a live link drops, another text when a connect fails).
 */
public class BluetoothChatService {
    private static final String TAG = "BluetoothChatService";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private int mState = STATE_NONE;

    public BluetoothChatService(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mHandler = handler;
    }

    /**
     * Each change is posted to the handler while the monitor is held, so the receiver sees the
     * transitions in order, e.g. CONNECTING and then CONNECTED.
     */
    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(Constants.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /**
     * Drops the current link or attempt, if any, without reporting it, and connects to device.
     */
    public synchronized void connect(BluetoothDevice device, boolean secure) {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        // Cancelling closes the old socket, which makes the old thread's blocking connect or read
        // throw. That thread then finds it is no longer current and reports nothing.
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        try {
            mConnectThread = new ConnectThread(secure ? device.createRfcommSocketToServiceRecord(SPP_UUID)
                    : device.createInsecureRfcommSocketToServiceRecord(SPP_UUID));
        } catch (IOException e) {
            Log.e(TAG, "socket create failed", e);
            report("Unable to connect device");
            return;
        }
        // The thread starts before CONNECTING is posted, but connected and the failure path both
        // need this monitor, so their CONNECTED or NONE always arrives after CONNECTING.
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    /**
     * Sends out on the live link; does nothing while not connected.
     */
    public void write(byte[] out) {
        ConnectedThread thread;
        // Only the thread reference is read under the lock; the blocking write runs outside it, so
        // a slow send does not hold up connect or the threads' callbacks.
        synchronized (this) {
            if (mState != STATE_CONNECTED) {
                return;
            }
            thread = mConnectedThread;
        }
        // If the link drops after the lock is released, the write hits the closed socket and is
        // only logged.
        thread.write(out);
    }

    /**
     * Sends the toast text, then the state back to none.
     */
    private synchronized void report(String toast) {
        Message msg = mHandler.obtainMessage(Constants.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(Constants.TOAST, toast);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        setState(STATE_NONE);
    }

    /**
     * Runs on the connect thread after its connect succeeds. A thread that was replaced in the
     * meantime closes its socket instead of installing it.
     */
    private synchronized void connected(ConnectThread from, BluetoothSocket socket) {
        if (mConnectThread != from) {
            from.cancel();
            return;
        }
        mConnectThread = null;
        // Opening the streams can fail; in that case the socket is closed and the failure is
        // reported as a lost link.
        try {
            mConnectedThread = new ConnectedThread(socket);
        } catch (IOException e) {
            from.cancel();
            report(Constants.CONN_LOST);
            return;
        }
        mConnectedThread.start();
        setState(STATE_CONNECTED);
    }

    private static void close(BluetoothSocket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            Log.e(TAG, "close failed", e);
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothSocket mmSocket;

        ConnectThread(BluetoothSocket socket) {
            mmSocket = socket;
        }

        @Override
        public void run() {
            mAdapter.cancelDiscovery();
            try {
                mmSocket.connect();
            } catch (IOException e) {
                Log.e(TAG, "connect failed", e);
                cancel();
                synchronized (BluetoothChatService.this) {
                    if (mConnectThread == this) {
                        mConnectThread = null;
                        report("Unable to connect device");
                    }
                }
                return;
            }
            connected(this, mmSocket);
        }

        void cancel() {
            close(mmSocket);
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;

        ConnectedThread(BluetoothSocket socket) throws IOException {
            mmSocket = socket;
            mmInStream = socket.getInputStream();
            mmOutStream = socket.getOutputStream();
        }

        @Override
        public void run() {
            // Each chunk is copied before it is posted, so the receiver keeps its bytes while the
            // buffer is reused; e.g. a 7-byte read posts arg1 7 with a 7-byte array.
            byte[] buffer = new byte[1024];
            try {
                int bytes;
                while ((bytes = mmInStream.read(buffer)) != -1) {
                    mHandler.obtainMessage(Constants.MESSAGE_READ, bytes, -1,
                            Arrays.copyOf(buffer, bytes)).sendToTarget();
                }
            } catch (IOException e) {
                Log.e(TAG, "link read failed", e);
            }
            // Reached at end of stream or on a read error, including the error caused by connect's
            // cancel. In that case the reference no longer points to this thread and nothing is
            // reported.
            cancel();
            synchronized (BluetoothChatService.this) {
                if (mConnectedThread == this) {
                    mConnectedThread = null;
                    report(Constants.CONN_LOST);
                }
            }
        }

        void write(byte[] out) {
            try {
                mmOutStream.write(out);
                mmOutStream.flush();
            } catch (IOException e) {
                Log.e(TAG, "write failed", e);
            }
        }

        void cancel() {
            close(mmSocket);
        }
    }
}
