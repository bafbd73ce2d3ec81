/*
 * Lists paired and newly discovered Bluetooth devices and lets the user tap one to connect through
 * the app-wide comm service. The scan button toggles isScaning, which starts or stops discovery.
 * While discovery runs, the broadcast receiver appends each newly found, named device to the
 * shared list. When the system ends discovery, the receiver calls stopSearch. A progress dialog
 * covers the connect attempt. The EventBus handler closes the screen on a handshake event, or
 * toasts on a lost connection. The receiver lives from onStart to onStop and the EventBus
 * subscription from onCreate to onDestroy.
 */
package com.cyleto.smarttranslate.controller;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.cyleto.smarttranslate.R;
import com.cyleto.smarttranslate.adapter.CommonAdapter;
import com.cyleto.smarttranslate.adapter.RecycleViewLineDivider;
import com.cyleto.smarttranslate.adapter.ViewHolder;
import com.cyleto.smarttranslate.base.AppContent;
import com.cyleto.smarttranslate.base.BaseActivity;
import com.cyleto.smarttranslate.mode.MessageEvent;
import com.cyleto.smarttranslate.service.Constants;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanActivity extends BaseActivity {
    /**
     * The adapter is built on this same list, so every add or clear here must be followed by the
     * matching adapter notification.
     */
    private List<BluetoothDevice> devices = new ArrayList<>();
    private CommonAdapter<BluetoothDevice> adapter;
    private RecyclerView scanList;
    private ImageView scanIv;
    private ImmersionBar immersionBar;
    private Animation animation;
    private TextView scanTv;
    /**
     * Flipped by each tap on the scan button and forced back to false by stopSearch.
     */
    private boolean isScaning = false;
    public BluetoothAdapter mBluetoothAdapter;
    private ProgressDialog dialog;

    //通知主线程握手成功了
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handEventBus(MessageEvent event) {
        // On HAND_SHANK_OK the dialog is dismissed if shown and the screen closes. On CONN_LOST
        // the toast appears only while the dialog is up, so a loss reported when no connect from
        // this screen is pending shows nothing.
        switch (event.getAction()){
            case Constants.HAND_SHANK_OK:
                Log.e("TAG", "handEventBus: 握手成功");
                if(dialog.isShowing())
                    dialog.dismiss();
                finish();
                break;
            case Constants.CONN_LOST:
                if(dialog.isShowing()){
                    dialog.dismiss();
                    AppContent.getInstance().showToast(getString(R.string.conn_failed));
                }
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOpenKeyListener = false;
        isOpenOneBackBtn = true;
        immersionBar = ImmersionBar.with(this);
        immersionBar.init();
        setContentView(R.layout.scan_activity);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Paired devices are loaded before the adapter exists, so the first list shows them
        // without any scan.
        devices.addAll(mBluetoothAdapter.getBondedDevices());
        initView();
        // Registration comes after initView because handEventBus dereferences dialog, which
        // initView creates.
        EventBus.getDefault().register(this);
    }
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Because registration is tied to onStart and onStop, found devices are only added while
        // the screen is visible.
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mReceiver);
    }
    private void initView() {
        scanList = findViewById(R.id.scan_list);
        scanList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommonAdapter<BluetoothDevice>(this, R.layout.scan_list_item, devices) {
            @Override
            public void convert(ViewHolder holder, final BluetoothDevice device, int position) {
                // Paired devices enter the list without the name check the receiver applies, so
                // name can be null for them.
                String name = device.getName();
                holder.setText(R.id.scan_list_item_tv,name);
                holder.setOnClickListener(R.id.scan_list_item_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chosen device is stored on the app singleton before connecting, and
                        // the dialog stays up until an EventBus event dismisses it.
                        AppContent.getInstance().mConnectDevice = device;
                        AppContent.getInstance().commService.connect(device,false);
                        dialog.show();
                    }
                });
            }
        };
        scanList.addItemDecoration(new RecycleViewLineDivider(this,LinearLayoutManager.VERTICAL,R.drawable.scan_item_divier));
        scanList.setAdapter(adapter);

        scanIv = findViewById(R.id.scan_iv_anima);
        animation = AnimationUtils.loadAnimation(this, R.anim.scan_bt_animation);
        scanTv = findViewById(R.id.scan_tv);
        findViewById(R.id.scan_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A running discovery is cancelled before leaving, since it is not tied to this
                // activity.
                if (mBluetoothAdapter.isDiscovering()) {
                    mBluetoothAdapter.cancelDiscovery();
                }
                finish();
            }
        });
        findViewById(R.id.scan_bt_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isScaning = !isScaning;
                if(isScaning){
                    startSearch();
                }else {
                    stopSearch();
                }
            }
        });
        // The dialog is created last but before any tap or event can use it.
        dialog = new ProgressDialog(this);
        dialog.setTitle(getString(R.string.connecting));
    }
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    stopSearch();
                    break;
                case BluetoothDevice.ACTION_FOUND:
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // contains relies on BluetoothDevice equality, which compares hardware
                    // addresses, so repeat ACTION_FOUND broadcasts for one device are skipped.
                    // Devices with no name or an empty name are dropped. Example: with 3 devices
                    // listed, a new one is added at index 3 and only that row is inserted.
                    if(!devices.contains(device) && device.getName() != null && !device.getName().equals("")) {
                        devices.add(device);
                        adapter.notifyItemInserted(devices.size() - 1);
                    }
                    break;
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    BluetoothDevice d = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Bond changes are received but no state is acted on.
                    switch (d.getBondState()){
                        default:
                            break;
                    }
                    break;
            }
        }
    };
    private void startSearch(){
        scanTv.setVisibility(View.GONE);
        scanIv.setVisibility(View.VISIBLE);
        scanIv.startAnimation(animation);
        // A discovery already in progress is cancelled first, so each start begins a fresh scan.
        if(mBluetoothAdapter.isDiscovering())
            mBluetoothAdapter.cancelDiscovery();
        mBluetoothAdapter.startDiscovery();
        // The list is reset to paired devices only, dropping earlier scan results. Because the
        // whole list changed, a full refresh is used.
        devices.clear();
        devices.addAll(mBluetoothAdapter.getBondedDevices());
        adapter.notifyDataSetChanged();
    }
    private void stopSearch(){
        // Also reached from the receiver when the system ends discovery on its own, so the next
        // tap on the scan button starts a new scan.
        isScaning = false;
        // The animation is both cancelled and cleared from the view, so the hidden icon does not
        // keep animating.
        animation.cancel();
        scanIv.clearAnimation();
        scanTv.setVisibility(View.VISIBLE);
        scanIv.setVisibility(View.GONE);
        if(mBluetoothAdapter.isDiscovering())
            mBluetoothAdapter.cancelDiscovery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This unregistration pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
