/*
 * Main menu screen: shows the current user's avatar, a Bluetooth button whose icon follows the
 * connection state, and buttons that open training, profile editing and settings. Creating it
 * starts AlarmService, registers a connection callback that swaps the Bluetooth icon, and
 * registers a Bluetooth on/off listener that shows toasts. onResume re-reads the connection state
 * and tints the icon. Auto-reconnect is switched on here with BleScanActivity passed to the
 * helper.
 */
package com.jaldano.aubade.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvovio.ble.callback.BleCallbackListener;
import com.zenvovio.ble.callback.BleOpenListener;
import com.zenvovio.ble.utils.BleControl;
import com.zenvovio.ble.utils.BleScanTool;
import com.zenvovio.ble.utils.BleServiceManager;
import com.zenvovio.ble.utils.TipsUtils;
import com.jaldano.aubade.MyApplication;
import com.jaldano.aubade.entity.User;
import com.jaldano.aubade.service.AlarmService;
import com.jaldano.aubade.task.LoadImageTask;
import com.jaldano.aubade.ui.view.CircleImageView;
import com.jaldano.melrenjl.R;

/**
 * 主界面
 */

public class MainSetActivity extends Activity implements View.OnClickListener {
	private Button btnBle;
	private CircleImageView userHead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_set);
		initUI();
		initData();
		initEvent();
		// BleScanActivity turns auto-reconnect off in its onCreate and back on when it connects or
		// closes; it is set here for the time before the scan screen first opens.
		BleServiceManager.getBleHelper().setAutoReConnectToDevice(true,
				BleScanActivity.class);
	}

	@Override
	protected void onResume() {
		if (btnBle != null) {
			// The icon is chosen from the live connection state each time the screen resumes, then
			// tinted with the status bar color.
			Drawable drawable = getResources().getDrawable(
					BleServiceManager.getBleHelper().isDeviceConnected() ? R.drawable.ic_ble_connected
							: R.drawable.ic_ble_disconnect);
			DrawableCompat.setTint(drawable, getResources().getColor(R.color.status_bar_color));
			btnBle.setBackgroundDrawable(drawable);
		}
		super.onResume();
	}

	protected void initEvent() {
		btnBle.setOnClickListener(this);
		userHead.setOnClickListener(this);
		BleServiceManager.getBleHelper().addListener(callback);
		BleControl.getInstance().addBleOpenListener(bleOpenListener);
	}
	@Override
	protected void onDestroy() {
		BleControl.getInstance().removeBleOpenListener(bleOpenListener);
		BleServiceManager.getBleHelper().removeListener(callback);
		super.onDestroy();
	}
	protected void initData() {
		startService(new Intent(this, AlarmService.class));
		btnBle.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.ic_ble_disconnect));
		// The avatar loads only when the user has a non-empty image URL, which reaches
		// LoadImageTask through the view's tag.
		User user = ((MyApplication) getApplication()).getCurrentUser();
		if (user != null) {
			String url = user.getImage();
			if (url != null && url.length() > 0) {
				userHead.setTag(url);
				new LoadImageTask().execute(userHead);
			}
		}
		// Bluetooth being on is checked before BLE support, so a device with Bluetooth off gets
		// the "not open" toast whatever its BLE support.
		if (!BleScanTool.getInstance().isBluetoothOpen()) {
			TipsUtils.toast(getApplicationContext(), R.string.noopen_ble);
		} else if (!BleScanTool.getInstance().isSupportBLE()) {
			TipsUtils.toast(getApplicationContext(), R.string.nosupport);
		}
	}

	protected void initUI() {
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.v3_pro);
		btnBle = (Button) findViewById(R.id.btnTitleRight);
		userHead = (CircleImageView) findViewById(R.id.userHead);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the avatar closes this screen.
		case R.id.userHead:
			finish();
			break;
		case R.id.btnTitleRight: {
			// When Bluetooth is off, it shows a toast and asks BleControl to open it. The scan
			// screen only opens on a later tap, once Bluetooth is on and BLE is supported.
			if (!BleScanTool.getInstance().isBluetoothOpen()) {
				TipsUtils.toast(getApplicationContext(), R.string.noopen_ble);
				BleControl.getInstance().openBluetooth(this);
			} else if (!BleScanTool.getInstance().isSupportBLE()) {
				TipsUtils.toast(getApplicationContext(), R.string.nosupport);
			} else {
				startActivity(new Intent(this, BleScanActivity.class));
			}
		}
			break;
		case R.id.btnTraining:
			startActivity(new Intent(this, TrainSelectActivity.class));
			break;
		case R.id.btnMessage:
			// Passes CHANGE_TYPE_UPDATE and the current user to the profile screen.
			startActivity(new Intent(this, UserUpdateActivity.class).putExtra(
					UserUpdateActivity.CHANGE_TYPE, UserUpdateActivity.CHANGE_TYPE_UPDATE).putExtra("user", ((MyApplication) getApplication()).getCurrentUser()));
			break;
		case R.id.btnSetting:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		}
	}

	private BleOpenListener bleOpenListener = new BleOpenListener() {

		@Override
		public void onOpen() {
			TipsUtils.toast(getApplicationContext(), R.string.ble_isopen);
		}

		@Override
		public void onClose() {
			TipsUtils.toast(getApplicationContext(), R.string.ble_isclose);
		}
	};

	private BleCallbackListener callback = new BleCallbackListener() {

		// Icons set here are untinted; onResume applies the tint the next time this screen
		// resumes.
		@Override
		public void onConnected() {
			btnBle.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.ic_ble_connected));
		}

		@Override
		public void onDisConnected(String currentAddress) {
			btnBle.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.ic_ble_disconnect));
		}
	};
}
