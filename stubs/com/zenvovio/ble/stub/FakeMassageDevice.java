/*
 * Stand-in for the massage device, which cannot be had, on Robolectric's Bluetooth shadows. It
 * advertises as "Aubade" into the LE scan, accepts the GATT connection, offers service FFD0 with
 * characteristic FFD1 and descriptor 2902 (BleDataHelper's UUIDs) and answers the frames the app
 * writes with frames computed from them and its own state. Every answer reaches the app one main
 * looper turn later, as over the air.
 */
package com.zenvovio.ble.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.jaldano.aubade.utils.BleDataHelper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;

public class FakeMassageDevice extends BluetoothGattCallback
        implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    public static final String NAME = "Aubade";
    public static final String ADDRESS = "C8:FD:19:4A:21:7E";
    public static final int RSSI = -66;

    /** Reported in status frames: bit 1 and bit 2. */
    public boolean badContact, lowBattery;
    /** Never answers: connections and frames go unanswered. */
    public boolean silent;

    private boolean working, notifying;
    private int mode = 1, minutes = 15, seconds, strength = 10, place = 1;

    private final Handler air = new Handler(Looper.getMainLooper());
    private final BluetoothGattService service = new BluetoothGattService(
            BleDataHelper.UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic ffd1 = new BluetoothGattCharacteristic(
            BleDataHelper.UUID_CHARACTER,
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_WRITE);
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    private FakeMassageDevice() {
        ffd1.addDescriptor(new BluetoothGattDescriptor(BleDataHelper.UUID_DESCRIPTOR_DEF,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(ffd1);
    }

    /**
     * Puts the device in range of this test's adapter: every scan started afterwards finds it.
     * Call once per test (Robolectric resets the adapter between tests), Bluetooth on or off.
     */
    public static FakeMassageDevice install() {
        FakeMassageDevice d = new FakeMassageDevice();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(d);
        byte[] name = NAME.getBytes();
        byte[] advert = Arrays.copyOf(new byte[] {(byte) (name.length + 1), 0x09}, name.length + 2);
        System.arraycopy(name, 0, advert, 2, name.length);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(advert), RSSI, 0));
        return d;
    }

    public boolean isWorking() {
        return working;
    }

    public int getStrength() {
        return strength;
    }

    /** The user starts a session on the device itself; it reports it with a work frame. */
    public void startSession(int mode, int minutes, int strength, int place) {
        this.mode = mode;
        this.minutes = minutes;
        this.seconds = 0;
        this.strength = strength;
        this.place = place;
        working = true;
        send(0x02, 1, mode, minutes, 0, strength, place);
    }

    /** Switched off or out of range: the link drops, and it is silent until {@link #silent} is cleared. */
    public void off() {
        silent = true;
        working = false;
        final BluetoothGatt g = gatt;
        if (g != null) {
            air.post(new Runnable() {
                public void run() {
                    if (!shadowOf(g).isClosed()) {
                        app.onConnectionStateChange(g, 8, BluetoothGatt.STATE_DISCONNECTED); // link lost
                    }
                }
            });
        }
    }

    @Override
    public void onNewGattConnection(BluetoothGatt g) {
        gatt = g;
        notifying = false;
        final ShadowBluetoothGatt link = shadowOf(g);
        app = link.getGattCallback();
        link.setGattCallback(this);
        link.addDiscoverableService(service);
        link.allowCharacteristicNotification(ffd1);
        if (silent) {
            return;
        }
        air.post(new Runnable() {
            public void run() {
                link.notifyConnection(ADDRESS);
            }
        });
    }

    // The shadows call these synchronously; they reach the app's callback one turn later.

    @Override
    public void onConnectionStateChange(final BluetoothGatt g, final int status, final int state) {
        if (silent && state == BluetoothGatt.STATE_CONNECTED) {
            return; // a reconnect of the same link finds nobody
        }
        air.post(new Runnable() {
            public void run() {
                // After close() Android delivers nothing more to the app.
                if (!shadowOf(g).isClosed()) {
                    app.onConnectionStateChange(g, status, state);
                }
            }
        });
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt g, final int status) {
        air.post(new Runnable() {
            public void run() {
                app.onServicesDiscovered(g, status);
            }
        });
    }

    @Override
    public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor d, final int status) {
        notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        air.post(new Runnable() {
            public void run() {
                app.onDescriptorWrite(g, d, status);
            }
        });
    }

    @Override
    public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic c, final int status) {
        final byte[] frame = c.getValue();
        air.post(new Runnable() {
            public void run() {
                app.onCharacteristicWrite(g, c, status);
                air.post(new Runnable() {
                    public void run() {
                        answer(frame);
                    }
                });
            }
        });
    }

    /** App frame: 88 BB len cmd data… checksum at len-1 (sum of the bytes before it). */
    private void answer(byte[] f) {
        int n = f[2];
        if (silent || sum(f, n - 1) != f[n - 1]) {
            return;
        }
        switch (f[3]) {
            case 0x01: // start / stop: start, mode, minutes, seconds, strength, place
                boolean was = working;
                working = f[4] == 1;
                mode = f[5];
                minutes = f[6];
                seconds = f[7];
                strength = f[8];
                place = f[9];
                if (working != was) { // status frames only when the working state changes
                    send(0x04, (working ? 0 : 1) | (badContact ? 2 : 0) | (lowBattery ? 4 : 0));
                }
                break;
            case 0x08: // strength
                strength = f[4];
                send(0x05, 1);
                break;
            case 0x06: // time sync, no answer
                minutes = f[4];
                seconds = f[5];
                break;
            case 0x03: // get data
                send(0x02, working ? 1 : 0, mode, minutes, seconds, strength, place);
                break;
        }
    }

    /** Device frame: 88 AA len cmd data… checksum, notified on FFD1. */
    private void send(int cmd, int... data) {
        if (!notifying) {
            return;
        }
        byte[] f = new byte[data.length + 5];
        f[0] = (byte) 0x88;
        f[1] = (byte) 0xAA;
        f[2] = (byte) f.length;
        f[3] = (byte) cmd;
        for (int i = 0; i < data.length; i++) {
            f[4 + i] = (byte) data[i];
        }
        f[f.length - 1] = sum(f, f.length - 1);
        ffd1.setValue(f);
        app.onCharacteristicChanged(gatt, ffd1);
    }

    private static byte sum(byte[] f, int n) {
        byte s = 0;
        for (int i = 0; i < n; i++) {
            s += f[i];
        }
        return s;
    }
}
