/*
 * Base class for Bluetooth LE event callbacks in which every method is an empty default, so a
 * subclass overrides only the events it cares about. Hooks carry the GATT characteristic or
 * descriptor involved, the remote RSSI, the disconnected device address, or the bytes whose send
 * timed out. onTimeOut receives one of the TIMEOUTTYPE_* codes.
 */
package com.zenvovio.ble.callback;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * 该类功能: 蓝牙回调对象
 */
public abstract class BleCallbackListener {

    /**
     * Codes passed to onTimeOut; BleService shows a different toast for each of the two.
     */
    public static final int TIMEOUTTYPE_CONNECT = 1;
    public static final int TIMEOUTTYPE_DISCOVERSERVICES = 2;

    public void onBlueToothError(int error) {
    }

    public void onServiceConnected() {
    }

    public void onServiceDisconnected() {
    }

    public void onConnecting() {
    }

    public void onConnected() {
    }

    public void onServicesDiscovered() {
    }

    public void onDisConnected(String address) {
    }

    // 超时, 类型见 TIMEOUTTYPE_*
    public void onTimeOut(int timeOutType) {
    }

    // 发送的数据超时
    public void onDataSendTimeOut(final byte[] data) {
    }

    public void onReadRemoteRssi(int rssi) {
    }

    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
    }

    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic) {
    }

    public void onDescriptorWrite(BluetoothGattDescriptor descriptor) {
    }

    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic) {
    }

    public void onDescriptorRead(BluetoothGattDescriptor descriptor) {
    }

    public void onReliableWriteCompleted() {
    }

    public void onServicesDiscoveredError() {
    }

}
