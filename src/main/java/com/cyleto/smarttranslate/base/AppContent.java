/*
 * Serves as the application object that owns one Bluetooth link service, runs a handshake over it,
 * and offers typed shared-preference helpers. onCreate stores the singleton, builds the reusable
 * toast, creates BluetoothChatService with the handler, asks for the headset profile proxy and
 * starts A2dpService. Link messages come back to the handler: a connected state sends a random
 * handshake frame, and a reply carrying the matching check byte saves the device address, connects
 * the headset through the proxy and posts HAND_SHANK_OK. A lost link clears check and posts
 * CONN_LOST, and mConnectDevice must be set before the reply arrives for the address to be saved.
 */
package com.cyleto.smarttranslate.base;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.cloud.SpeechUtility;
import com.cyleto.smarttranslate.mode.MessageEvent;
import com.cyleto.smarttranslate.service.A2dpService;
import com.cyleto.smarttranslate.service.BluetoothChatService;
import com.cyleto.smarttranslate.service.Constants;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public class AppContent extends Application {

    /**
     * Set by the first onCreate; null until the Application has been created.
     */
    private static AppContent instance;
    private Toast toast;
    public BluetoothChatService commService;
    /**
     * Expected value of byte 4 in the handshake reply; 0 means no handshake is pending and makes
     * getCheckData draw new random bytes.
     */
    private int check = 0;
    private static final String HAND_PREFIX = "AT#LINK";
    public static final String VOICE_CONTROL = "VOICE_CONTROL";
    /**
     * A received frame whose first byte equals this value is treated as a voice command.
     */
    private static final int VOICE_CONTROL_VALUE = 85;
    public static final String CONNECT_DEVICE_MAC = "CONNECT_DEVICE_MAC";

    public static AppContent getInstance() {
        return instance;
    }

    /**
     * Created while the Application is built, so it is bound to the main looper and every message
     * here is handled on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //连接状态
                case Constants.MESSAGE_STATE_CHANGE:
                    Log.e("TAG", "state:" + msg.arg1);
                    switch (msg.arg1) {
                        case BluetoothChatService.STATE_NONE:
                            // Clearing check lets the next connection generate a fresh handshake
                            // value.
                            check = 0;
                            EventBus.getDefault().post(new MessageEvent(Constants.CONN_LOST));
                            break;
                        // The connected state sends the handshake frame, which arms check for the
                        // reply below.
                        case BluetoothChatService.STATE_CONNECTED:
                            Log.e("TAG", "发送握手");
                            commService.write(getCheckData());
                            break;
                    }
                    break;
                //蓝牙数据处理
                case Constants.MESSAGE_READ:
                    byte[] data = (byte[]) msg.obj;
                    if (data == null || data.length == 0) {
                        break;
                    }
                    // The length test guards the read of index 4. Example: after getCheckData sets
                    // check to 7, a reply whose fifth byte is 7 completes the handshake.
                    if (data.length > 4 && data[4] == check) {
                        Log.e("TAG", "握手成功");
                        // With mConnectDevice null, HAND_SHANK_OK is still posted, but no address
                        // is saved and no headset connect is attempted.
                        if (mConnectDevice != null) {
                            AppContent.getInstance().saveData(CONNECT_DEVICE_MAC,
                                    mConnectDevice.getAddress());
                            connectA2dp(mConnectDevice);
                        } else {
                            Log.e("TAG", "设备为null");
                        }
                        EventBus.getDefault().post(new MessageEvent(Constants.HAND_SHANK_OK));
                    } else if (data[0]==VOICE_CONTROL_VALUE){
                        Log.e("TAG", "语音指令");
                        EventBus.getDefault().post(new MessageEvent(VOICE_CONTROL));
                    }
                    Log.e("TAG", "handleMessage: " + Arrays.toString(data));


                    break;
                //通讯中断或连接失败
                case Constants.MESSAGE_TOAST:
                    Log.e("TAG", msg.getData().getString(Constants.TOAST));
                    // Only the CONN_LOST text resets state; any other toast text is just logged.
                    if (msg.getData().getString(Constants.TOAST).equals(Constants.CONN_LOST)) {
                        check = 0;
                        EventBus.getDefault().post(new MessageEvent(Constants.CONN_LOST));
                    }
                    break;
            }
        }
    };

    // 生成握手数据：前缀 + 随机字节，校验值取自随机字节且不为0
    private byte[] getCheckData() {
        // Six random bytes follow the prefix; check is derived from bytes 1, 3 and 4 only.
        byte[] ks = new byte[6];
        SecureRandom random = new SecureRandom();
        // Retries until the result is nonzero, because 0 is the no-handshake marker. Example:
        // ks[1]=1, ks[4]=4, ks[3]=2 gives (1|4)^2 = 5^2 = 7. The bytes are sign-extended before
        // the bitwise operations, so check stays within -128..127 and can be compared with a
        // received byte.
        while (check == 0) {
            random.nextBytes(ks);
            check = (ks[1] | ks[4]) ^ ks[3];
        }
        Log.e("TAG", "getCheckData: " + check);
        byte[] prefix = HAND_PREFIX.getBytes();
        // The frame is the 7 prefix bytes followed by the 6 random bytes, 13 bytes in all.
        byte[] frame = Arrays.copyOf(prefix, prefix.length + ks.length);
        System.arraycopy(ks, 0, frame, prefix.length, ks.length);
        return frame;
    }

    /**
     * Device being connected; read when the handshake reply arrives to save its address and
     * connect the headset.
     */
    public BluetoothDevice mConnectDevice;

    /**
     * Headset profile proxy delivered asynchronously by mProfileListener; null before it arrives
     * and after the service disconnects.
     */
    private BluetoothHeadset headset;

    @Override
    public void onCreate() {
        super.onCreate();

        if (instance == null) {
            instance = this;
        }

        SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");

        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        commService = new BluetoothChatService(this, handler);

        // The proxy is not returned here; it arrives later through mProfileListener.
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(this, mProfileListener, BluetoothHeadset.HEADSET);//获取HEADSET服务代理

        startService(new Intent(this, A2dpService.class));

    }

    BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                headset = null;
            }
        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                headset = (BluetoothHeadset) proxy;
            }
        }
    };

    //通过反射调用开放的方法去连接蓝牙耳机
    private void connectA2dp(BluetoothDevice device) {
        try {
            // Looks up connect on the proxy's runtime class and invokes it with mConnectDevice;
            // any failure, including headset still being null, is caught and only printed.
            Method connect = headset.getClass().getDeclaredMethod("connect",
                    BluetoothDevice.class);
            connect.setAccessible(true);
            connect.invoke(headset, mConnectDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //通过反射调用开放的方法去断开蓝牙耳机
    private void disConnectA2dp(BluetoothDevice device) {
        try {
            // Same reflective pattern as connectA2dp, calling disconnect instead.
            Method disconnect = headset.getClass().
                    getDeclaredMethod("disconnect", BluetoothDevice.class);
            disconnect.setAccessible(true);
            disconnect.invoke(headset, mConnectDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * show toast of String
     **/
    public void showToast(String showContent) {
        // Reuses the single toast made in onCreate, so a new message replaces the text of one
        // still showing.
        toast.setText(showContent);
        toast.show();
    }

    public SharedPreferences getPreferences() {

        return PreferenceManager.getDefaultSharedPreferences(AppContent.this);
    }

    /**
     * save data
     **/
    public void saveData(String key, Object o) {
        // The value's runtime type picks the setter; any other type is cast to Integer, so a
        // Double throws ClassCastException and null throws on unboxing.
        if (getPreferences() != null) {
            SharedPreferences.Editor editor = getPreferences().edit();
            if (o instanceof String) {
                editor.putString(key, (String) o);
            } else if (o instanceof Long) {
                editor.putLong(key, (Long) o);
            } else if (o instanceof Boolean) {
                editor.putBoolean(key, (Boolean) o);
            } else if (o instanceof Float) {
                editor.putFloat(key, (Float) o);
            } else {
                editor.putInt(key, (Integer) o);
            }
            // commit writes synchronously before returning.
            editor.commit();
        }
    }

    /**
     * remove data in the preferences
     **/
    public void removeData(String key) {
        if (getPreferences() != null) {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.remove(key).commit();
            // The removal was already committed on the line above, so this second commit has
            // nothing pending.
            editor.commit();
        }
    }

    /**
     * get data in the preferences of boolean
     **/
    public Boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public Boolean getBoolean(String key, boolean defValue) {
        // Falls back to false rather than defValue only when no preferences are available;
        // otherwise the stored value or defValue is returned. The other getters follow the same
        // rule with their own zero or empty value.
        boolean value = false;
        if (getPreferences() != null) {
            value = getPreferences().getBoolean(key, defValue);
        }
        return value;
    }

    /**
     * get data in the preferences of String
     **/
    public String getString(String key) {

        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        String value = "";

        if (getPreferences() != null) {
            value = getPreferences().getString(key, defValue);
        }
        return value;
    }

    /**
     * get data in the preferences of int
     **/
    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        int value = 0;
        if (getPreferences() != null) {
            value = getPreferences().getInt(key, defValue);
        }
        return value;
    }

    /**
     * get data in the preferences of long
     **/
    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        long value = 0L;
        if (getPreferences() != null) {
            value = getPreferences().getLong(key, defValue);
        }
        return value;
    }

    /**
     * get data in the preferences of float
     **/
    public float getFloat(String key) {
        return getFloat(key, 0f);
    }


    public float getFloat(String key, float defValue) {
        float value = 0f;
        if (getPreferences() != null) {
            value = getPreferences().getFloat(key, defValue);
        }
        return value;
    }
}
