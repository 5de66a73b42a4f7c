/*
 * Integer codes for a device's disconnected, connecting and connected states.
 */
package com.zenvovio.ble.entity;

/**
 * 该类功能: 蓝牙连接状态
 */

public class BleStatus {
    public static final int DEVICE_DISCONNECTED = -1;
    public static final int DEVICE_CONNECTING = 1;
    public static final int DEVICE_CONNECTED = 2;
}
