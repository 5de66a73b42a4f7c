/*
 * Scans for BLE devices whose names match a fixed filter set, lists them with signal strength, and
 * connects to the row the user taps, finishing with RESULT_OK once connected. onCreate runs
 * initUI, initData and initEvent in that order: initData needs deviceList, and the scan listener
 * started in initEvent writes into deviceListAdapter. The shared list keeps any already connected
 * device at index 0, followed by scan results de-duplicated by address. currentAddress marks the
 * row drawn as connected and the address being connected. Each finished scan round clears and
 * rebuilds the list, then restarts scanning.
 */
package com.jaldano.aubade.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvovio.ble.callback.BleCallbackListener;
import com.zenvovio.ble.entity.BleDevice;
import com.zenvovio.ble.utils.BleScanTool;
import com.zenvovio.ble.utils.BleServiceManager;
import com.zenvovio.ble.utils.DebugLog;
import com.zenvovio.ble.utils.TipDialog;
import com.zenvovio.ble.utils.TipsUtils;
import com.jaldano.aubade.ui.adapter.MyBaseAdapter;
import com.jaldano.aubade.ui.dialog.LoadingDialog;
import com.jaldano.aubade.utils.PreferencesHelper;
import com.jaldano.melrenjl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙连接Activity
 * 
 * 
 */
@TargetApi(18)
public class BleScanActivity extends Activity implements
		AdapterView.OnItemClickListener {
	private ListView deviceList;
	private DeviceListAdapter deviceListAdapter;

	@Override
	protected void onDestroy() {
		// The listener is removed before the scan stops, so a round that finishes during teardown
		// cannot reach onFinish and restart scanning.
		BleScanTool.getInstance().removeScanDeviceListener(listener);
		BleScanTool.getInstance().scanLeDevice(false);
		BleServiceManager.getBleHelper().removeListener(bcBleCallbackListener);
		// Leaving without connecting turns auto-reconnect back on as onConnected does.
		BleServiceManager.getBleHelper().setAutoReConnectToDevice(true,
				BleScanActivity.class);
		super.onDestroy();
	}

	/**
	 * Address of the connected or connecting device; set in addConnectdDevice and onItemClick,
	 * cleared on timeout or disconnect. getView paints the matching row red.
	 */
	private String currentAddress;
	private LoadingDialog loadingDialog;

	@Override
	protected void onResume() {
		// The dialog is created lazily, so it exists only after the first onResume. The callbacks
		// below guard against null, except onConnecting, which catches the exception instead.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(BleScanActivity.this,
					getString(R.string.connecting));
		}
		super.onResume();
	}

	/**
	 * Shared by the scan listener, the adapter and the click handler. Index 0 holds the connected
	 * device whenever one exists.
	 */
	private List<BleDevice> list = new ArrayList<BleDevice>();
	private BleCallbackListener bcBleCallbackListener = new BleCallbackListener() {
		@SuppressLint("NewApi")
		@Override
		public void onConnecting() {
			try {
				loadingDialog.show();
			} catch (Exception e) {
			}
			super.onConnecting();
		}

		@Override
		public void onConnected() {
			super.onConnected();
			if (loadingDialog != null)
				loadingDialog.dismiss();
			try {
				// The call chain throws if there is no current GATT. The exception is swallowed so
				// that re-enabling auto-reconnect and finishing still happen.
				PreferencesHelper
						.getInstance()
						.setLastMacAdress(
								BleServiceManager.getBleHelper()
										.getCurrentBluetoothGatt().getDevice()
										.getAddress());
			} catch (Exception e) {
			}
			// Turns auto-reconnect back on; onCreate switched it off for as long as this screen is
			// choosing a device.
			BleServiceManager.getBleHelper().setAutoReConnectToDevice(true,
					BleScanActivity.class);
			BleScanActivity.this.setResult(RESULT_OK);
			BleScanActivity.this.finish();
		}

		@Override
		public void onTimeOut(int timeOutType) {
			if (loadingDialog != null)
				loadingDialog.dismiss();
			currentAddress = null;
		}

		@Override
		public void onDisConnected(String currentAddress) {
			super.onDisConnected(currentAddress);
			if (loadingDialog != null)
				loadingDialog.dismiss();
			BleScanActivity.this.currentAddress = null;
		}
	};
	private BleScanTool.ScanDeviceListener listener = new BleScanTool.ScanDeviceListener() {
		@Override
		public void onFinish() {
			DebugLog.i("\u626b\u63cf\u5b8c\u6210");
			// Rebuilds the list from scratch each round: clear it, put the connected device back
			// at index 0, then scan again. The adapter only receives the list again on the next
			// onFind.
			list.clear();
			addConnectdDevice();
			BleScanTool.getInstance().scanLeDevice(true);
		}

		@Override
		public void onFind(BleDevice device) {
			// contains also copies the new RSSI into an existing entry, so a repeat sighting
			// refreshes the signal without adding a row.
			if (!contains(list, device)) {
				list.add(device);
				deviceListAdapter.setList(list);
			}
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ble_scan);
		// Auto-reconnect stays off while this screen is open; onConnected or onDestroy turns it on again.
		BleServiceManager.getBleHelper().setAutoReConnectToDevice(false, null);
		initUI();
		initData();
		initEvent();
	}

	protected void initEvent() {
		// If Bluetooth is off or BLE is unsupported, only a toast shows. No scan starts, rows get
		// no click listener and no connection callback is registered.
		if (!BleScanTool.getInstance().isBluetoothOpen()) {
			TipsUtils.toast(getApplicationContext(), R.string.noopen_ble);
		} else if (!BleScanTool.getInstance().isSupportBLE()) {
			TipsUtils.toast(getApplicationContext(), R.string.nosupport);
		} else {
			// Each spelling, spacing and case variant is a separate filter entry; how names are
			// matched is up to BleScanTool.
			BleScanTool.getInstance().addFilterName("Aubade");
			BleScanTool.getInstance().addFilterName("V3-MAX");
			BleScanTool.getInstance().addFilterName("V3 MAX");
			BleScanTool.getInstance().addFilterName(" V3 MAX ");
			BleScanTool.getInstance().addFilterName("V3 Max");
			BleScanTool.getInstance().addFilterName("Meirenji M1");
			BleScanTool.getInstance().addFilterName("Meirenji M1".toLowerCase());
			BleScanTool.getInstance().addFilterName("Meirenji");
			BleScanTool.getInstance().addFilterName("M1");
			BleScanTool.getInstance().addFilterName("m1");
			
			// Removing before adding keeps the listener from being registered twice if initEvent
			// runs again.
			BleScanTool.getInstance().removeScanDeviceListener(listener);
			BleScanTool.getInstance().addScanDeviceListener(listener);
			BleScanTool.getInstance().scanLeDevice(true);
			deviceList.setOnItemClickListener(this);
			BleServiceManager.getBleHelper().addListener(bcBleCallbackListener);

		}

	}

	protected void initData() {
		deviceListAdapter = new DeviceListAdapter(this);
		deviceList.setAdapter(deviceListAdapter);
		// Deferred with post, then sets the list height to 80% of the screen, e.g. 1920 px tall
		// gives 1536 px.
		deviceList.post(new Runnable() {
			@Override
			public void run() {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						(int) (getResources().getDisplayMetrics().heightPixels * 0.8));
				deviceList.setLayoutParams(layoutParams);
			}
		});
		// The connected device goes in before scanning starts, so it is shown first.
		addConnectdDevice();
		deviceListAdapter.setList(list);
	}

	protected void initUI() {
		deviceList = (ListView) findViewById(R.id.deviceList);
	}

	/**
	 * listView添加已经连接的设备；
	 */
	private void addConnectdDevice() {
		if (BleServiceManager.getBleHelper().isDeviceConnected()) {
			BluetoothGatt gatt = BleServiceManager.getBleHelper()
					.getCurrentBluetoothGatt();
			if (gatt != null) {
				BluetoothDevice device = gatt.getDevice();
				if (device != null) {
					// The assignment inside the arguments also sets currentAddress, so getView
					// marks this row. RSSI -1 makes getView show no number and the strongest icon.
					BleDevice bleDevice = new BleDevice(device.getName(),
							currentAddress = device.getAddress(), -1, null);
					list.add(0, bleDevice);
				}
			}
		}
	}

	/**
	 * A linear search that compares addresses case-insensitively. It assumes every mDeviceAddress
	 * is non-null.
	 */
	private boolean contains(List<BleDevice> list, BleDevice device) {
		boolean result = false;
		for (BleDevice d : list) {
			if (d.mDeviceAddress.equalsIgnoreCase(device.mDeviceAddress)) {
				result = true;
				d.mRssi = device.mRssi;
				break;
			}
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BleDevice mDevice = deviceListAdapter.getItem(position);
		// With a device connected, tapping that same device asks for confirmation before
		// disconnecting and connects nothing. Tapping any other device, or having no GATT,
		// disconnects at once.
		if (BleServiceManager.getBleHelper().isDeviceConnected()) {
			BluetoothGatt gatt = BleServiceManager.getBleHelper()
					.getCurrentBluetoothGatt();
			if (gatt != null) {
				BluetoothDevice device = gatt.getDevice();
				if (device != null
						&& device.getAddress().equalsIgnoreCase(
								mDevice.mDeviceAddress)) {
					new TipDialog(BleScanActivity.this,
							getString(R.string.tip_disconnect),
							getString(R.string.cancel), getString(R.string.ok))
							.show(null, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									BleServiceManager.getBleHelper()
											.disconnect();
									currentAddress = null;
									// Removes index 0, relying on addConnectdDevice keeping the
									// connected device at the head.
									list.remove(0);
									deviceListAdapter.setList(list);
								}
							});
					return;
				} else {
					BleServiceManager.getBleHelper().disconnect();
				}
			} else {
				BleServiceManager.getBleHelper().disconnect();
			}
		}
		// Scanning stops before connecting. Progress comes back through bcBleCallbackListener.
		currentAddress = mDevice.mDeviceAddress;
		BleScanTool.getInstance().scanLeDevice(false);
		BleServiceManager.getBleHelper().connect(currentAddress);
	}

	class DeviceListAdapter extends MyBaseAdapter<BleDevice> {
		public DeviceListAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not reused.
			View contentView = getLayoutInflaterView(R.layout.item_device_list);
			BleDevice mDevice = getItem(position);
			TextView tvDeviceName = ViewHolder.get(contentView,
					R.id.tvDeviceName);
			TextView tvDeviceAddress = ViewHolder.get(contentView,
					R.id.tvDeviceAddress);
			TextView tvRssi = ViewHolder.get(contentView, R.id.tvRssi);
			ImageView ivRssi = ViewHolder.get(contentView, R.id.ivRssi);

			// equalsIgnoreCase(null) returns false, so with no current address every row uses the
			// normal colors.
			if (mDevice.mDeviceAddress
					.equalsIgnoreCase(currentAddress)) {
				tvDeviceName.setTextColor(0xFFFF0000);
				tvDeviceAddress.setTextColor(0xFFFF0000);

				tvDeviceName.setText(mDevice.mDeviceName + " " + getString(R.string.isconnected));
				tvDeviceAddress.setText(mDevice.mDeviceAddress);
			} else {
				tvDeviceName.setTextColor(0xFF222222);
				tvDeviceAddress.setTextColor(0xFFCCCCCC);
				tvDeviceName.setText(mDevice.mDeviceName);
				tvDeviceAddress.setText(mDevice.mDeviceAddress);
			}

			int rssi = mDevice.mRssi;
			// Buckets by absolute RSSI: above 80 is weak, 61–80 mid, 21–60 strong. For example,
			// -72 gives 72, which is the mid icon. An absolute value of 20 or less sets no image.
			if (rssi != -1) {
				tvRssi.setText(String.valueOf(rssi));
				int abs = Math.abs(rssi);
				if (abs > 80) {
					ivRssi.setImageResource(R.drawable.ic_rssi_min);
				} else if (abs > 60) {
					ivRssi.setImageResource(R.drawable.ic_rssi_mid);
				} else if (abs > 20) {
					ivRssi.setImageResource(R.drawable.ic_rssi_max);
				}
			} else {
				tvRssi.setText("");
				ivRssi.setImageResource(R.drawable.ic_rssi_max);
			}

			return contentView;
		}
	}
}
