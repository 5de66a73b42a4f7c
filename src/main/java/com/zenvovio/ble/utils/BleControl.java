/*
 * Process-wide singleton that switches the Bluetooth adapter on or off and relays adapter state
 * broadcasts to registered BleOpenListener objects. It switches the adapter either through the
 * system enable request or directly. The first open call registers the state receiver on the given
 * activity, and it stays registered until close unregisters it and clears the listeners. close
 * must therefore receive the same activity that registered the receiver, since unregistering on
 * another context throws.
 */
package com.zenvovio.ble.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zenvovio.ble.callback.BleOpenListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类功能: 蓝牙开关管理
 */
public class BleControl {

    private List<BleOpenListener> callback = new ArrayList<BleOpenListener>();
    /**
     * Guards against registering bluetoothState more than once across repeated open calls.
     */
    private boolean isRegist = false;
    private static BleControl instance = null;

    private BleControl() {
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized BleControl getInstance() {
        if (instance == null) {
            instance = new BleControl();
        }
        return instance;
    }

    public void openBluetooth(Activity activity) {
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // 23 is just the request code returned to the activity's onActivityResult; listeners are
        // driven by the state broadcast instead.
        activity.startActivityForResult(enableIntent, 23);

        if (!isRegist) {
            activity.registerReceiver(bluetoothState, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            isRegist = true;
        }
    }

    public void openBluetooth(Activity activity, boolean enable) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no adapter, as in closeBluetooth.
        if (mBluetoothAdapter == null) {
            return;
        }
        if (enable) {
            // This switches the adapter directly with no user prompt.
            mBluetoothAdapter.enable();
        } else {
            mBluetoothAdapter.disable();
        }
        if (!isRegist) {
            activity.registerReceiver(bluetoothState, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            isRegist = true;
        }
    }

    public void addBleOpenListener(BleOpenListener bleOpenListener) {
        // Null and already added listeners are ignored, so each listener is notified at most once
        // per broadcast.
        if (bleOpenListener != null && !callback.contains(bleOpenListener)) {
            callback.add(bleOpenListener);
        }
    }

    public void removeBleOpenListener(BleOpenListener bleOpenListener) {
        if (bleOpenListener != null && callback.contains(bleOpenListener)) {
            callback.remove(bleOpenListener);
        }
    }

    public void clearBleOpenListener() {
        callback.clear();
    }

    public void closeBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.disable();
        }
    }

    private BroadcastReceiver bluetoothState = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // With no listeners, every broadcast is dropped.
            if (callback == null || callback.size() == 0)
                return;
            // A missing extra gives -1, which matches no case and is ignored.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            switch (state) {
                // Intermediate turning states are deliberately not forwarded; only final on and
                // off states reach listeners.
                case BluetoothAdapter.STATE_TURNING_ON:
                    break;
                case BluetoothAdapter.STATE_ON:
                    for (BleOpenListener c : callback) {
                        c.onOpen();
                    }
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    break;
                case BluetoothAdapter.STATE_OFF:
                    for (BleOpenListener c : callback) {
                        c.onClose();
                    }
                    break;
            }
        }

    };

    public void close(Activity activity) {
        if (isRegist) {
            activity.unregisterReceiver(bluetoothState);
            isRegist = false;
        }
        // Listeners are cleared even when no receiver was registered.
        clearBleOpenListener();
    }
}
