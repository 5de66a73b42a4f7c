/*
 * Manages one BLE GATT link as a central device: it connects to a device address, turns on
 * notifications, writes characteristics, polls RSSI and retries a dropped link. connect checks the
 * state, Bluetooth availability and the address before connectDevice starts the link and arms a
 * connect timer. GattCallback then moves a new link into service discovery under its own timer; on
 * a drop or an error it releases the link through disconnect and may queue reconnect attempts.
 * Events reach each registered BleCallbackListener through the shared handler, which also drives
 * the RSSI loop and the reconnect timer. mConnectionState, mBluetoothGatt and mBleAddress are
 * shared by all of these paths.
 */
package com.zenvovio.ble.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenvovio.ble.callback.BleCallbackListener;
import com.jaldano.aubade.utils.BleDataHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 主机 蓝牙4.0 管理工具 （注意 在非UI线程，操作蓝牙时，务必注意抛出的异常）
 */
@SuppressLint("NewApi")
public class BleHelper {
    /**
     * Message code for the RSSI polling loop; beginReadRemoteRssi and abortReadRemoteRssi send and
     * remove this same code.
     */
    private static final int HANDLER_BEGIN_READREMOTERSSI = 0x01;

    /**
     * Supplies the adapter, and the support and power checks behind isBluetoothAvailable.
     */
    private BleScanTool mBleScanTool = BleScanTool.getInstance();
    /**
     * disconnect sets this to null, so connectDevice fetches it again through initBleAdapter
     * before using it.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The single live GATT client. connectGatt closes the old one before replacing it, and
     * disconnect closes it and sets it to null. write, setNotifyStatus callers and the RSSI loop
     * all read it.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Set only when initBLE finds Bluetooth supported and switched on; nothing in this class
     * clears it.
     */
    private boolean isInit;
    /**
     * Cleared each time a descriptor write completes, whatever its status.
     */
    private boolean isWriting;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case HANDLER_BEGIN_READREMOTERSSI:
                    // Polls RSSI every 1000 ms, but only while connected. The first poll after a
                    // disconnect stops the loop, and it does not restart until beginReadRemoteRssi
                    // is called.
                    // Read once, as disconnect() may null the field from another thread.
                    BluetoothGatt gatt = mBluetoothGatt;
                    if (gatt != null
                            && mConnectionState == State.CONNECTED) {
                        gatt.readRemoteRssi();
                        handler.sendEmptyMessageDelayed(HANDLER_BEGIN_READREMOTERSSI,
                                1000);
                    }
                    break;

                // Arrives 3000 ms after startAutoConnect; each firing makes at most one reconnect
                // attempt.
                case HANDLER_BEGIN_RECONNECT:
                    reConnectDevice();
                    break;
            }
        }

        ;
    };

    /**
     * @see #stopAutoConnect()
     */
    private static final int HANDLER_BEGIN_RECONNECT = 0x13;

    /**
     * 最大重连次数
     */
    private final int MAX_RECONNECT_TIMES = 5;

    private Context mContext;
    private String mBleAddress;

    /**
     * Moves from DISCONNECT to CONNECTING in connectDevice, then to CONNECTED when the platform
     * reports the link up. It goes back to DISCONNECT in disconnect and on a drop. connect refuses
     * unless the value is DISCONNECT.
     */
    private int mConnectionState = State.DISCONNECT;

    private class State {
        public static final int CONNECTED = 2;
        public static final int CONNECTING = 1;
        public static final int DISCONNECT = -1;
    }

    /**
     * Registered listeners, each called for every relayed event. addListener keeps nulls and
     * duplicates out.
     */
    private List<BleCallbackListener> callback = new ArrayList<>();

    /**
     * Must run on a thread that has a Looper, because the handler field is created during
     * construction. Bluetooth availability is checked later, by initBLE or connect.
     */
    public BleHelper(Context context) {
        this.mContext = context;
        initBleAdapter();
    }

    public long getConnectTimeOut() {
        return connectTimeOut;
    }

    /**
     * connectDevice reads this each time it arms its timer, so a new value applies to the next
     * attempt, not to one already running.
     */
    public void setConnectTimeOut(long connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
    }

    public long getDiscoverServicesTimeOut() {
        return discoverServicesTimeOut;
    }

    /**
     * Read only when service discovery starts after a link comes up.
     */
    public void setDiscoverServicesTimeOut(long discoverServicesTimeOut) {
        this.discoverServicesTimeOut = discoverServicesTimeOut;
    }

    /**
     * Ignores null and any listener already added, so each listener receives each event once.
     */
    public void addListener(BleCallbackListener bl) {
        if (bl != null && !callback.contains(bl)) {
            callback.add(bl);
        }
    }

    public void removeListener(BleCallbackListener bl) {
        if (bl != null && !callback.isEmpty()) {
            callback.remove(bl);
        }
    }

    public void clearListener() {
        callback.clear();
    }


    /**
     * Fetches the adapter only when none is held. Because disconnect clears it, this runs again on
     * the next connect.
     */
    private void initBleAdapter() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = mBleScanTool.getBluetoothAdapter();
        }
    }

    /**
     * Null before the first connect and after any disconnect.
     */
    public BluetoothGatt getCurrentBluetoothGatt() {
        return mBluetoothGatt;
    }

    // ------------------------------自动重连 && 停止重连------------------------------------------------------------------------------------------
    // 已发起的重连次数
    private int reConnectCount;
    // 是否自动重新连接
    private boolean autoConnect;
    /**
     * Activity started when the reconnect attempts run out; when null, that step is skipped.
     */
    private Class<?> activityClass;

    /**
     * 设置是否需要重连
     */
    public void setAutoReConnectToDevice(boolean autoReConnectToDevice,
                                         Class<?> countOutWillStartActivity) {
        // Takes effect at the next reconnect firing. Turning it off makes reConnectDevice stop and
        // reset the count; turning it on lets later drops and errors queue reconnects.
        this.autoConnect = autoReConnectToDevice;
        this.activityClass = countOutWillStartActivity;
    }

    /**
     * 重连到蓝牙
     */
    private void reConnectDevice() {
        // Checked in this order: an established link, or autoConnect turned off, ends the loop and
        // resets the count; otherwise an attempt is made while fewer than MAX_RECONNECT_TIMES
        // attempts have been made. For example, with the limit of 5, the firings that find the
        // count at 0 to 4 each make an attempt and re-arm the timer, and the firing that finds it
        // at 5 gives up. A successful attempt is noticed by the next firing.
        if (mConnectionState == State.CONNECTED) {
            DebugLog.e("已成功重连...");
            stopAutoConnect();
            reConnectCount = 0;
        } else if (!autoConnect) {
            DebugLog.e("你已取消重连");
            stopAutoConnect();
            reConnectCount = 0;
        } else if (reConnectCount < MAX_RECONNECT_TIMES) {
            // 继续重连
            connectDevice(mBleAddress);
            reConnectCount++;
            DebugLog.e("发起重连(" + reConnectCount + ") >> " + mBleAddress);
            // Removes any reconnect messages queued in the meantime, such as one from a failed
            // attempt's callback, before arming a new one, so only one stays pending.
            stopAutoConnect();
            startAutoConnect();
        } else {
            DebugLog.e("重连失败,(" + MAX_RECONNECT_TIMES + ")次重连不超过");
            // Reset so that a later drop starts a fresh run of attempts.
            reConnectCount = 0;
            stopAutoConnect();
            if (activityClass != null) {
                Intent intent = new Intent(mContext, activityClass);
                // Needed because mContext may not be an Activity, and starting an activity from
                // such a context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("flag", 1);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * 初始化
     */
    public boolean initBLE() {
        // 蓝牙 未打开等，均认为是未初始化BLE
        if (!isBluetoothAvailable()) {
            return false;
        }
        // connect calls this only while isInit is false and then tests availability itself, so it
        // does not rely on this result.
        isInit = true;
        return isInit;
    }

    /**
     * 关闭已链接的设备
     * <p>
     * After using a given BLE device, the app must call this method to ensure
     * resources are released properly.
     */
    public void disconnect() {
        // Also serves as the cleanup step for timeouts, drops and failed discovery. It notifies no
        // listener itself, so each caller posts its own event.
        DebugLog.i("close()");
        try {
            // With no link there is nothing to release, but the state is still forced to
            // DISCONNECT so that connect can start a new attempt.
            if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                DebugLog.i("-----BluetoothAdapter not initialized");
                mConnectionState = State.DISCONNECT;
                return;
            }

            // Calls the hidden refresh method while the GATT object is still open; a failure there
            // is only logged.
            refreshDeviceCache(mBluetoothGatt);
            mBluetoothGatt.disconnect();
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.cancelDiscovery();
                // The adapter reference is dropped as well; connectDevice fetches it again.
                mBluetoothAdapter = null;
            }
            if (mBluetoothGatt != null) {
                // Clearing the field makes the next connectDevice go through connectGatt rather
                // than the fast reconnect path.
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, and the state below is still set, so a normal
            // return always leaves DISCONNECT.
            e.printStackTrace();
        }

        mConnectionState = State.DISCONNECT;
        // Only a request to the garbage collector.
        System.gc();
    }

    /**
     * 开始开始获取RSSI值
     */
    public void beginReadRemoteRssi() {
        // Clearing first keeps at most one poll pending, so repeated calls never start parallel
        // loops.
        abortReadRemoteRssi();
        handler.sendEmptyMessage(HANDLER_BEGIN_READREMOTERSSI);
    }

    /**
     * 中断获取RSSI值
     */
    public void abortReadRemoteRssi() {
        if (handler.hasMessages(HANDLER_BEGIN_READREMOTERSSI)) {
            handler.removeMessages(HANDLER_BEGIN_READREMOTERSSI);
        }
    }

    /**
     * 连接设备；仅在设备处于断开状态、蓝牙可用且地址非空时发起连接
     */
    public boolean connect(final String address) {

        if (!isInit) {
            initBLE();
        }

        // Refuses while CONNECTING or CONNECTED, so a second call cannot open a second link; call
        // disconnect first to switch devices.
        if (!isDeviceDisconnected()) {
            DebugLog.e("device connected or connecting..");
            return false;
        }

        if (!isBluetoothAvailable()) {
            return false;
        }

        if (TextUtils.isEmpty(address)) {
            DebugLog.e("address is null");
            return false;
        }

        // True means only that an attempt started. The outcome arrives later as onConnected,
        // onTimeOut or an error callback.
        return connectDevice(address);
    }

    /**
     * 链接设备 此方法在重连或者需要直接发起链接时调用；地址与上次相同且
     * {@link BluetoothGatt} 仍存在时直接 {@link BluetoothGatt#connect()}，否则重新 connectGatt
     */
    private boolean connectDevice(final String address) {

        // disconnect clears the adapter, so this is the usual path after a drop.
        if (mBluetoothAdapter == null) {
            initBleAdapter();
        }

        // A malformed address makes getRemoteDevice throw instead of returning null, and nothing
        // here catches it.
        final BluetoothDevice mRemoteDevice = mBluetoothAdapter
                .getRemoteDevice(address);

        if (mRemoteDevice == null) {
            DebugLog.e("mRemoteDevice == null");
            return false;
        }

        // Set before the link starts, so connect refuses further calls from this point.
        mConnectionState = State.CONNECTING;

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BleCallbackListener bleCallbackListener : callback) {
                    bleCallbackListener.onConnecting();
                }
            }
        });

        // Taken only for the same address (case ignored) while the GATT object is still held.
        // Since disconnect clears that object, a reconnect after a drop goes through connectGatt.
        if (address.equalsIgnoreCase(this.mBleAddress)
                && mBluetoothGatt != null) {
            DebugLog.e("快速连接设备:" + address);
            mBluetoothGatt.connect(); // 重新连接
        } else {
            connectGatt(mRemoteDevice);
        }

        // Stored after the link starts, for reconnects, onDisConnected and the next fast-path
        // test; it is never cleared.
        this.mBleAddress = address;

        // The timer is armed only when no reconnect message is queued. Any earlier timer is
        // removed first so that only the latest attempt is timed. On firing, the link is released
        // and listeners are called directly with TIMEOUTTYPE_CONNECT. A CONNECTED report removes
        // the timer.
        if (!isAutoConnecting()) {
            TimeOutUtil.removeTimeOut(handler);
            TimeOutUtil.setTimeOut(handler, connectTimeOut,
                    new TimeOutUtil.OnTimeOutListener() {
                        @Override
                        public void onTimeOut() {
                            disconnect();
                            for (BleCallbackListener bleCallbackListener : callback) {
                                bleCallbackListener.onTimeOut(BleCallbackListener.TIMEOUTTYPE_CONNECT);
                            }
                        }
                    });
        }
        return true;
    }

    /**
     * 设置连接超时 默认
     */
    private long connectTimeOut = 10 * 1000;

    /**
     * 设置 发现服务超时
     */
    private long discoverServicesTimeOut = 10 * 1000;

    /**
     * 原始方法
     *
     * @param mRemoteDevice
     */
    private void connectGatt(BluetoothDevice mRemoteDevice) {
        // We want to directly connect to the device, so we are setting the
        // autoConnect parameter to false.

        if (mBluetoothGatt != null) {
            // Closing the old client first means the helper holds only one client at a time.
            mBluetoothGatt.close();
        }
        DebugLog.e("connect<!samsung or nullgatt>connectGatt>>>>>" + mBleAddress);
        // Every event for this link arrives at gattCallback.
        mBluetoothGatt = mRemoteDevice.connectGatt(mContext, false, gattCallback);
    }

    /*
     * 开启通知，并按 enable 写入通知描述符
     */
    public boolean setNotifyStatus(BluetoothGatt bluetoothGatt,
                                   UUID mGattService, UUID mGattCharacteristic,
                                   UUID mGattDescriptor, boolean enable) {

        if (bluetoothGatt == null) {
            DebugLog.e("gatt == null");
            return false;
        }

        BluetoothGattService mUUIDService = bluetoothGatt
                .getService(mGattService);
        if (mUUIDService == null) {
            DebugLog.e("mUUIDService == null");
            return false;
        }

        BluetoothGattCharacteristic mCharacteristic = mUUIDService
                .getCharacteristic(mGattCharacteristic);
        if (mCharacteristic == null) {
            DebugLog.e("mCharacteristic == null");
            return false;
        }

        // Local delivery to onCharacteristicChanged is switched on whether enable is true or
        // false; only the descriptor value below follows enable.
        boolean status = bluetoothGatt.setCharacteristicNotification(
                mCharacteristic, true);
        DebugLog.i("boolean status = " + status);

        BluetoothGattDescriptor descriptor = mCharacteristic
                .getDescriptor(mGattDescriptor);
        if (descriptor != null) {
            descriptor
                    .setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                            : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);

            // Returns whether the write was queued; the result arrives later in onDescriptorWrite.
            // A missing descriptor returns false even though local delivery is already on.
            boolean writeDescriptor = bluetoothGatt.writeDescriptor(descriptor);
            DebugLog.i("boolean writeDescriptor =" + writeDescriptor);
            return writeDescriptor;
        }
        return false;
    }

    /**
     * Implements callback methods for GATT events that the app cares about. For
     * example,connection change and services discovered.
     */
    private GattCallback gattCallback = new GattCallback();

    /**
     * Starts true. write sets it to false once a write is queued, and onCharacteristicWrite sets
     * it back when the reported value matches lastData.
     */
    private boolean isWriteDone = true;

    /**
     * Value of the most recent queued characteristic write, used to match its completion.
     */
    private byte[] lastData;

    /**
     * Relays each GATT event to the listeners through handler.post, so listeners run on the
     * handler's thread. It also updates the state, the timers and the reconnects when the link
     * changes.
     */
    private class GattCallback extends BluetoothGattCallback {

        /**
         * 连接状态改变
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            DebugLog.e("onConnectionStateChange[" + status + "->" + newState
                    + "]");

            // On a drop, the state and link are released before listeners hear of it. The
            // reconnect timer starts if enabled, and mBleAddress is kept for that attempt.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnectionState = State.DISCONNECT;
                disconnect();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (BleCallbackListener bleCallbackListener : callback) {
                            bleCallbackListener.onDisConnected(mBleAddress);
                        }
                    }
                });

                if (autoConnect) {
                    startAutoConnect();
                }
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnectionState = State.CONNECTED;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (BleCallbackListener bleCallbackListener : callback) {
                            bleCallbackListener.onConnected();
                        }
                    }
                });

                /*
                 * Attempts to discover services after successful connection.
				 */
                TimeOutUtil.removeTimeOut(handler);
                // The connect timer was removed just above because the link is up; discovery
                // starts immediately.
                if (gatt.discoverServices()) {
                    // If onServicesDiscovered does not arrive within discoverServicesTimeOut, the
                    // link is dropped and listeners get code 2. onServicesDiscovered removes this
                    // timer whatever its status, and drops the link on a failure.
                    TimeOutUtil.setTimeOut(handler, discoverServicesTimeOut,
                            new TimeOutUtil.OnTimeOutListener() {
                                @Override
                                public void onTimeOut() {
                                    disconnect();
                                    for (BleCallbackListener bleCallbackListener : callback) {
                                        bleCallbackListener.onTimeOut(BleCallbackListener.TIMEOUTTYPE_DISCOVERSERVICES);
                                    }
                                }
                            });
                } else { // 发起 发现服务失败
                    // A refused start ends the link, and listeners get onServicesDiscoveredError;
                    // this branch queues no reconnect itself.
                    disconnect();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (BleCallbackListener bleCallbackListener : callback) {
                                bleCallbackListener.onServicesDiscoveredError();
                            }
                        }
                    });
                }
            } else {
                // 异常
                disconnect();
                // Any other newState, such as connecting or disconnecting, is treated as an error:
                // the link is released, listeners get the raw status, and a reconnect is queued if
                // enabled.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (BleCallbackListener bleCallbackListener : callback) {
                            bleCallbackListener.onBlueToothError(status);
                        }
                    }
                });

                if (autoConnect) {
                    startAutoConnect();
                }
            }

        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            // Only successful completions reach listeners; failures end here.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (BleCallbackListener bleCallbackListener : callback) {
                            bleCallbackListener.onReliableWriteCompleted();
                        }
                    }
                });
            }
            super.onReliableWriteCompleted(gatt, status);
        }

        /**
         * 发现服务
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            TimeOutUtil.removeTimeOut(handler);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (BleCallbackListener bleCallbackListener : callback) {
                            bleCallbackListener.onServicesDiscovered();
                        }
                    }
                });
            } else {
                // A failed discovery ends the link as a failed start of discovery does.
                disconnect();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (BleCallbackListener bleCallbackListener : callback) {
                            bleCallbackListener.onServicesDiscoveredError();
                        }
                    }
                });
            }
        }

        /**
         * 写数据完成
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          final BluetoothGattCharacteristic characteristic, int status) {
            // Sets isWriteDone back to true whatever the status, as long as BleDataHelper.equals
            // matches the reported value with lastData. For example, writing {0x01,0x02} sets
            // lastData to that value and isWriteDone to false; a callback reporting {0x01,0x02}
            // sets it to true, while one reporting an earlier payload leaves it false.
            if (BleDataHelper.equals(lastData, characteristic.getValue())) {
                isWriteDone = true;
            }

            // Listeners hear only of successful writes.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (BleCallbackListener bleCallbackListener : callback) {
                            bleCallbackListener.onCharacteristicWrite(characteristic);
                        }
                    }
                });
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         final BluetoothGattCharacteristic characteristic, int status) {
            // Failed reads are not reported to listeners.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // 读数据
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (BleCallbackListener bleCallbackListener : callback) {
                            bleCallbackListener.onCharacteristicRead(characteristic);
                        }
                    }
                });

            }
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     final BluetoothGattDescriptor descriptor, int status) {
            // As with characteristic reads, only successful descriptor reads are relayed.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // 读数据
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (BleCallbackListener bleCallbackListener : callback) {
                            bleCallbackListener.onDescriptorRead(descriptor);
                        }
                    }
                });

            }
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      final BluetoothGattDescriptor descriptor, int status) {

            // Cleared before the status check, so failures clear it too.
            isWriting = false;

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // 写 descriptor返回
                handler.post(new Runnable() {
                    public void run() {
                        for (BleCallbackListener bleCallbackListener : callback) {
                            bleCallbackListener.onDescriptorWrite(descriptor);
                        }
                    }
                });
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            final BluetoothGattCharacteristic characteristic) {
            // Notifications carry no status, so each one is forwarded.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (BleCallbackListener bleCallbackListener : callback) {
                        bleCallbackListener.onCharacteristicChanged(characteristic);
                    }
                }
            });
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, final int rssi,
                                     int status) {
            // rssi is captured for the posted runnable; failed reads are dropped.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (BleCallbackListener bleCallbackListener : callback) {
                            bleCallbackListener.onReadRemoteRssi(rssi);
                        }
                    }
                });
            }
            super.onReadRemoteRssi(gatt, rssi, status);
        }
    }

    /**
     * 是否正在自动重连
     */
    public boolean isAutoConnecting() {
        // True only while a reconnect message waits in the queue, that is, between attempts.
        // connectDevice uses this to skip its connect timer.
        return handler.hasMessages(HANDLER_BEGIN_RECONNECT);
    }

    /**
     * 停止自动重连
     */
    private void stopAutoConnect() {
        // Removes every pending reconnect message, not only the newest.
        handler.removeMessages(HANDLER_BEGIN_RECONNECT);
    }

    /**
     * 开始自动重连
     */
    private void startAutoConnect() {
        // Sets the 3000 ms gap before the first attempt and between attempts. Each call adds a
        // message without removing older ones; reConnectDevice clears them when it fires.
        handler.sendEmptyMessageDelayed(HANDLER_BEGIN_RECONNECT, 3000);
    }

    /**
     * Writes through the helper's current link, and returns false when there is none.
     */
    public boolean write(byte[] message, UUID mGattServiceUUID, UUID mGattCharacteristic) {
        return write(message, mBluetoothGatt, mGattServiceUUID, mGattCharacteristic);
    }

    public boolean write(byte[] message, BluetoothGatt bluetoothGatt, UUID mGattServiceUUID, UUID mGattCharacteristic) {
        DebugLog.i("向BLE设备发送:" + BleDataHelper.bytesToHex(message));
        if (bluetoothGatt == null) {
            DebugLog.e("mBluetoothGatt == null");
            return false;
        }

        /*
		 * mac地址
		 */
        String mac = bluetoothGatt.getDevice().getAddress();

        BluetoothGattService mGattService = bluetoothGatt
                .getService(mGattServiceUUID);
        if (mGattService == null) {
            DebugLog.e("mGattService == null");
            return false;
        }

        BluetoothGattCharacteristic mCharacteristic = mGattService
                .getCharacteristic(mGattCharacteristic);

        // A missing characteristic releases the helper's current link and reconnects to the
        // device's address, skipping connect's checks. The caller still gets false and must write
        // again after discovery.
        if (mCharacteristic == null) {
            DebugLog.e("mCharacteristic == null");

            // 釋放舊鏈接
            disconnect();
            // 重新鏈接
            connectDevice(mac);
            return false;
        }

        boolean setValue = mCharacteristic.setValue(message);
        DebugLog.i("boolean setValue = " + setValue);

        // Only a queued write marks a write in flight; a refused write leaves isWriteDone and
        // lastData unchanged.
        boolean status = bluetoothGatt.writeCharacteristic(mCharacteristic);
        DebugLog.i("boolean status =" + status);
        if (status) {
            // lastData is read back from the characteristic, so it holds the value that was
            // actually set.
            lastData = mCharacteristic.getValue();
            isWriteDone = false;
        }
        return status;
    }

    /**
     * False from the moment a write is queued until its matching onCharacteristicWrite arrives.
     */
    public boolean isWriteDone() {
        return isWriteDone;
    }

    // ------------谨慎操作-------------
    /**
     * Refreshes local LE BLE buffer via the hidden BluetoothGatt#refresh method
     *
     * @param bluetoothGatt as the remote BLE Device Bluetooth Gatt
     */
    private void refreshDeviceCache(BluetoothGatt bluetoothGatt) {
        // refresh is not public API, so it is looked up by reflection. If it is absent or fails,
        // the error is only logged and disconnect carries on.
        try {
            Method localMethod = bluetoothGatt.getClass().getMethod("refresh");
            if (localMethod != null) {
                localMethod.invoke(bluetoothGatt);
            }
        } catch (Exception localException) {
            DebugLog.e(localException.getMessage());
        }
    }

    /**
     * 判断蓝牙是否可用
     */
    private boolean isBluetoothAvailable() {
        // Equivalent to supported and switched on; for example, a supported adapter that is
        // switched off gives false.
        return !(!mBleScanTool.isSupportBLE() || !mBleScanTool.isBluetoothOpen());
    }

    /**
     * Retrieves a list of supported GATT services on the connected device. This
     * should be invoked only after {@code BluetoothGatt#discoverServices()}
     * completes successfully.
     *
     * @return A {@code List} of supported services.
     */
    protected List<BluetoothGattService> getSupportedGattServices() {
        // Null when there is no link; the list means something only after onServicesDiscovered
        // reports success.
        if (mBluetoothGatt == null)
            return null;

        return mBluetoothGatt.getServices();
    }

    /**
     * CONNECTED is set only by the platform's connected callback, not when an attempt starts.
     */
    public boolean isDeviceConnected() {
        return mConnectionState == State.CONNECTED;
    }

    public boolean isDeviceConnecting() {
        return mConnectionState == State.CONNECTING;
    }

    public boolean isDeviceDisconnected() {
        return mConnectionState == State.DISCONNECT;
    }
}
