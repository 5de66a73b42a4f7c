/*
 * Runs Bluetooth LE scans through one lazily created instance and passes to registered listeners
 * only devices whose advertised name exactly equals an added filter name. scanLeDevice(true)
 * cancels any pending round end and any running scan, starts a new scan, and posts finishRound to
 * the main-thread handler to run SCAN_PERIOD (10 s) later. finishRound stops the scan and calls
 * onFinish on each listener. The scanning flag records whether a scan was started, so stopScan
 * only stops one that is running.
 */
package com.zenvovio.ble.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.zenvovio.ble.entity.BleDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类功能: 蓝牙 LE 扫描；只上报广播名与过滤名完全相同的设备，每轮扫描定时结束并回调 onFinish
 */
@SuppressLint("NewApi")
public class BleScanTool {
    /** 每轮扫描时长 */
    private static final long SCAN_PERIOD = 10 * 1000;

    private static BleScanTool instance;

    /**
     * Main-looper handler, so finishRound, and with it each onFinish call, runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> filterNames = new ArrayList<>();
    private final List<ScanDeviceListener> listeners = new ArrayList<>();
    /**
     * True from startScan until the next stopScan.
     */
    private boolean scanning;

    private BleScanTool() {
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized BleScanTool getInstance() {
        if (instance == null) {
            instance = new BleScanTool();
        }
        return instance;
    }

    /**
     * Not cached: the adapter is fetched on every call.
     */
    public BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBluetoothOpen() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        // A null adapter means the device has no Bluetooth, which counts as not open.
        return adapter != null && adapter.isEnabled();
    }

    /**
     * No Context reaches this class, so BLE support is judged by the presence of an adapter
     * (minSdkVersion 18 is the first with BLE).
     */
    public boolean isSupportBLE() {
        return getBluetoothAdapter() != null;
    }

    public void addFilterName(String name) {
        // Duplicate names are ignored; matching later uses equals through List.contains.
        if (!filterNames.contains(name)) {
            filterNames.add(name);
        }
    }

    public void addScanDeviceListener(ScanDeviceListener listener) {
        // Null and already-registered listeners are ignored, so no listener is called twice per
        // event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeScanDeviceListener(ScanDeviceListener listener) {
        listeners.remove(listener);
    }

    /**
     * true: 开始一轮扫描（SCAN_PERIOD 后停止并回调 onFinish）；false: 停止扫描，不回调 onFinish
     */
    public void scanLeDevice(boolean enable) {
        // Drops the end of an earlier round, so an old timer cannot cut this round short or call
        // onFinish a second time.
        handler.removeCallbacks(finishRound);
        // With enable false, this stop is all that happens and onFinish is not called.
        stopScan();
        BluetoothLeScanner scanner = getScanner();
        // The scanner is null when there is no adapter or, per the platform, when Bluetooth is
        // off; then no round starts and onFinish never comes.
        if (enable && scanner != null) {
            scanning = true;
            handler.postDelayed(finishRound, SCAN_PERIOD);
            scanner.startScan(scanCallback);
        }
    }

    private BluetoothLeScanner getScanner() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        return adapter == null ? null : adapter.getBluetoothLeScanner();
    }

    private void stopScan() {
        BluetoothLeScanner scanner = getScanner();
        if (scanning && scanner != null) {
            scanner.stopScan(scanCallback);
        }
        // Cleared even when no scanner is available.
        scanning = false;
    }

    private final Runnable finishRound = new Runnable() {
        @Override
        public void run() {
            stopScan();
            for (ScanDeviceListener listener : listeners) {
                listener.onFinish();
            }
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // A device without a name gives null, which is dropped unless null was added as a
            // filter.
            String name = result.getDevice().getName();
            if (!filterNames.contains(name)) {
                return;
            }
            // A new BleDevice is built for each result with no deduplication, so one device can
            // reach onFind many times in a round.
            BleDevice device = new BleDevice(name, result.getDevice().getAddress(), result.getRssi(), null);
            for (ScanDeviceListener listener : listeners) {
                listener.onFind(device);
            }
        }
    };

    public interface ScanDeviceListener {
        void onFind(BleDevice device);

        void onFinish();
    }
}
