/*
 * Tests the Bluetooth flow from the main menu. Scanning lists only the massage device set up by
 * FakeMassageDevice.install(), and tapping it connects and remembers its address; the link then
 * gets notifications enabled and a get-data command written. Other tests cover Bluetooth switched
 * off, a silent device timing out, a dropped link being retried until the scan screen takes over,
 * failed service discovery, listeners left behind by closed screens, and a session started on the
 * device opening the timer. All waits go through AppHost.idle, so timers fire in simulated time.
 */
package com.jaldano.aubade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldano.aubade.entity.Train;
import com.jaldano.aubade.entity.User;
import com.jaldano.aubade.ui.activity.BleScanActivity;
import com.jaldano.aubade.ui.activity.MainSetActivity;
import com.jaldano.aubade.ui.activity.TrainTimerActivity;
import com.jaldano.aubade.ui.dialog.LoadingDialog;
import com.jaldano.aubade.utils.BleDataHelper;
import com.jaldano.aubade.utils.PreferencesHelper;
import com.jaldano.melrenjl.R;
import com.zenvovio.ble.stub.FakeMassageDevice;
import com.zenvovio.ble.utils.BleHelper;
import com.zenvovio.ble.utils.BleServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleScanTest {
    private final AppHost host = new AppHost();
    /**
     * Robolectric's shadowed adapter, the one the app also sees.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    private void advertise(String name, String address) {
        BluetoothDevice d = adapter.getRemoteDevice(address);
        shadowOf(d).setName(name);
        // Queued on the shadow scanner with RSSI -90, so a scan started later reports this device.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(d, null, -90, 0));
    }

    /** Main menu with a current user, then the Bluetooth button: the scan screen with Bluetooth on. */
    private Activity mainMenu(boolean bluetoothOn) {
        // Set before any screen starts, so the screens see this state when they check Bluetooth.
        shadowOf(adapter).setEnabled(bluetoothOn);
        host.idle(0);
        ((MyApplication) host.app).setCurrentUser(new User("Ann", 1, 30, 165, 55, ""));
        host.start(new Intent(host.app, MainSetActivity.class));
        // Returns the screen on top after the tap: the scan screen when Bluetooth is on, and the
        // main menu when it is off.
        return host.click(R.id.btnTitleRight);
    }

    private View row(int i) {
        ListView list = host.find(R.id.deviceList);
        // getChildAt counts the visible children, which match item positions only while the list
        // is not scrolled.
        return list.getChildAt(i);
    }

    private Activity tap(int i) {
        ListView list = host.find(R.id.deviceList);
        // Clicks item i with id 0, as a finger tap on that row would.
        list.performItemClick(row(i), i, 0);
        return host.idle(0);
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Scan, connect (remembered), notifications and get-data, then disconnect after asking. */
    @Test
    public void scanConnectAndDisconnect() {
        FakeMassageDevice.install();
        // Advertised under another name, so the name filter must leave it out and only one row
        // shows.
        advertise("Other", "11:22:33:44:55:66");
        assertTrue(mainMenu(true) instanceof BleScanActivity);
        ListView list = host.find(R.id.deviceList);
        assertEquals(1, list.getChildCount());
        assertEquals(FakeMassageDevice.NAME, text(row(0), R.id.tvDeviceName));
        assertEquals(FakeMassageDevice.ADDRESS, text(row(0), R.id.tvDeviceAddress));
        ImageView icon = row(0).findViewById(R.id.ivRssi);
        // The signal strength the installed device advertises must map to the middle strength
        // icon.
        assertEquals(R.drawable.ic_rssi_mid, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Tapping the device returns to the main menu, which shows a connecting dialog.
        assertTrue(tap(0) instanceof MainSetActivity);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        assertEquals(host.app.getString(R.string.connecting), text(loading.getWindow().getDecorView(), R.id.progressMessage));
        // The address is stored as soon as the device is chosen, before the 1.5 s wait below.
        assertEquals(FakeMassageDevice.ADDRESS, PreferencesHelper.getInstance().getLastMacAdress());
        View ble = host.find(R.id.btnTitleRight);
        // The title button already shows the connected icon at this point.
        assertEquals(R.drawable.ic_ble_connected, shadowOf(ble.getBackground()).getCreatedFromResId());

        // Gives time for the connection, service discovery, the descriptor write and the get-data
        // write.
        host.idle(1500);
        BluetoothGatt gatt = BleServiceManager.getBleHelper().getCurrentBluetoothGatt();
        // The last bytes written to the link must be the get-data command.
        assertArrayEquals(BleDataHelper.toGetData(), shadowOf(gatt).getLatestWrittenBytes());
        assertArrayEquals(android.bluetooth.BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                gatt.getService(BleDataHelper.UUID_SERVICE).getCharacteristic(BleDataHelper.UUID_CHARACTER)
                        .getDescriptor(BleDataHelper.UUID_DESCRIPTOR_DEF).getValue());

        host.click(R.id.btnTitleRight);
        // On the scan screen, the connected device's row name carries the isconnected suffix.
        assertTrue(text(row(0), R.id.tvDeviceName).endsWith(host.app.getString(R.string.isconnected)));
        tap(0);
        // Tapping a connected row only asks first; the link stays up until the dialog's confirm
        // button is pressed.
        assertTrue(BleServiceManager.getBleHelper().isDeviceConnected());
        host.click(R.id.dialog_sure);
        assertFalse(BleServiceManager.getBleHelper().isDeviceConnected());
        // Disconnecting also closes the GATT object.
        assertTrue(shadowOf(gatt).isClosed());
        host.idle(10000); // the scan goes on and finds the device again
        // Compared exactly, so the isconnected suffix must be gone from the row found again.
        assertEquals(FakeMassageDevice.NAME, text(row(0), R.id.tvDeviceName));
    }

    /** Bluetooth off: both screens tip; the main menu asks to switch it on. A silent device times out. */
    @Test
    public void bluetoothOffAndTimeOut() {
        // A silent device never answers a connection attempt.
        FakeMassageDevice.install().silent = true;
        // With Bluetooth off, the menu button does not leave the main menu; it shows a toast and
        // sends the system request to enable Bluetooth.
        assertTrue(mainMenu(false) instanceof MainSetActivity);
        assertEquals(host.app.getString(R.string.noopen_ble), ShadowToast.getTextOfLatestToast());
        // That request has no component, so AppHost keeps it in external instead of opening a
        // screen.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, host.external.get(0).getAction());
        // Cleared so the next check sees only the scan screen's own toast.
        ShadowToast.reset();
        host.start(new Intent(host.app, BleScanActivity.class));
        assertEquals(host.app.getString(R.string.noopen_ble), ShadowToast.getTextOfLatestToast());
        // The scan screen opened directly with Bluetooth off lists nothing.
        assertEquals(0, ((ListView) host.find(R.id.deviceList)).getChildCount());

        host.back();
        shadowOf(adapter).setEnabled(true);
        host.click(R.id.btnTitleRight);
        // With the device silent, the tap keeps the scan screen on top with the connecting dialog
        // showing.
        assertTrue(tap(0) instanceof BleScanActivity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // After 10 s the attempt is given up: the dialog closes, a timeout toast appears and the
        // link is marked disconnected.
        host.idle(10000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(host.app.getString(R.string.connect_timeout), ShadowToast.getTextOfLatestToast());
        assertTrue(BleServiceManager.getBleHelper().isDeviceDisconnected());
    }

    /** A dropped link shows the disconnected icon and is retried every 3 s, also after the scan screen was left
     *  unused; after five retries the scan screen opens. */
    @Test
    public void droppedLinkReconnectsOrEndsOnTheScanScreen() {
        FakeMassageDevice dev = FakeMassageDevice.install();
        mainMenu(true);
        tap(0);
        host.idle(1500);
        // The scan screen is opened and left at once without use; retries must still happen
        // afterwards.
        host.click(R.id.btnTitleRight);
        host.back();
        // Drops the link.
        dev.off();
        host.idle(0);
        assertEquals(R.drawable.ic_ble_disconnect, shadowOf(host.find(R.id.btnTitleRight).getBackground()).getCreatedFromResId());
        // The first retry comes 3 s after the drop, while the device is still silent.
        host.idle(3000);
        // From now on the device answers, so a later retry within the next 6 s must reconnect.
        dev.silent = false;
        host.idle(6000);
        assertTrue(BleServiceManager.getBleHelper().isDeviceConnected());
        assertEquals(R.drawable.ic_ble_connected, shadowOf(host.find(R.id.btnTitleRight).getBackground()).getCreatedFromResId());

        dev.off();
        // After the second drop the scan screen must appear between 17.9 s and 18.1 s, which pins
        // when the retry sequence ends.
        assertTrue(host.idle(17900) instanceof MainSetActivity);
        assertTrue(host.idle(200) instanceof BleScanActivity);
    }

    /** A failed service discovery ends the link rather than keeping one without services. */
    @Test
    public void failedServiceDiscoveryEndsTheLink() {
        FakeMassageDevice dev = FakeMassageDevice.install();
        mainMenu(true);
        tap(0);
        host.idle(1500);
        BluetoothGatt gatt = BleServiceManager.getBleHelper().getCurrentBluetoothGatt();
        // The device reports a failed service discovery on the current GATT.
        dev.onServicesDiscovered(gatt, BluetoothGatt.GATT_FAILURE);
        host.idle(0);
        // The failure must end the link and close the GATT rather than keep it connected.
        assertTrue(BleServiceManager.getBleHelper().isDeviceDisconnected());
        assertTrue(shadowOf(gatt).isClosed());
    }

    /** Screens that follow the link stop following it when they close. */
    @Test
    public void closedScreensLeaveNoListenerBehind() throws Exception {
        FakeMassageDevice.install();
        assertTrue(mainMenu(true) instanceof BleScanActivity);
        host.back();
        host.click(R.id.btnTraining);
        host.back();
        // Backing out of the last screen leaves none on top.
        assertNull(host.back());
        // Reads BleHelper's private list of callbacks by reflection.
        Field listeners = BleHelper.class.getDeclaredField("callback");
        listeners.setAccessible(true);
        assertEquals(1, ((List<?>) listeners.get(BleServiceManager.getBleHelper())).size()); // the service's own
    }

    /** A session started on the device opens the timer, unless a training screen is on top. */
    @Test
    public void deviceStartedSessionOpensTimer() {
        FakeMassageDevice dev = FakeMassageDevice.install();
        mainMenu(true);
        tap(0);
        host.idle(1500);
        // Starts a session on the device with model 3, time 20, effort 15 and place 2; these must
        // reach the timer's Train extra unchanged.
        dev.startSession(3, 20, 15, 2);
        Activity timer = host.idle(0);
        assertTrue(timer instanceof TrainTimerActivity);
        Train t = (Train) timer.getIntent().getSerializableExtra("Train");
        assertEquals(3, t.getTrainModel());
        assertEquals(20, t.getTrainTime());
        assertEquals(15, t.getTrainEfforts());
        assertEquals(2, t.getTrainPlace());

        dev.startSession(2, 10, 5, 1);
        // A second session while the timer is on top must not open another screen.
        assertSame(timer, host.idle(0));
    }
}
