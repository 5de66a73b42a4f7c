/*
 * Callback fired when the Bluetooth adapter turns on or off.
 */
package com.zenvovio.ble.callback;

/**
 * 该类功能: 蓝牙打开监听
 */
public interface BleOpenListener {

    void onOpen();

    void onClose();
}
