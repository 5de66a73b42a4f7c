/*
 * Holds one scanned BLE device's advertised name, address and signal strength (RSSI) in public
 * fields that the constructor sets.
 */
package com.zenvovio.ble.entity;

/**
 * 该类功能: 扫描到的蓝牙设备
 */
public class BleDevice {
    public String mDeviceName;
    public String mDeviceAddress;
    public int mRssi;

    public BleDevice(String name, String address, int rssi, byte[] scanRecord) {
        this.mDeviceName = name;
        this.mDeviceAddress = address;
        this.mRssi = rssi;
    }
}
