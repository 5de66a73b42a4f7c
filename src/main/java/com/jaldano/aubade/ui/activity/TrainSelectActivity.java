/*
 * Acts as a training menu: onClick sends the start, record and plan buttons to the training data,
 * training record and training plan screens.
 */
package com.jaldano.aubade.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvovio.ble.callback.BleOpenListener;
import com.zenvovio.ble.utils.TipsUtils;
import com.jaldano.melrenjl.R;

public class TrainSelectActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_select);
		setTitle(R.string.title_train_setting);
		setLeftViewWillBack();
		setRightBle();
	}

	@Override
	protected void initEvent() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initUI() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Request code passed with the scanner launch so its result can be matched when it returns.
	 */
	private final int REQUEST_CONNECT = 12;

	@Override
	public void onClick(View v) {
		// Ids without a case fall through to default and are ignored.
		switch (v.getId()) {
		case R.id.btnTrainStart:// 开始
			startTrainDataActivity();
			break;
		case R.id.btnTrainRecord:// 历史记录
			startActivity(new Intent(this, TrainRecordActivity.class));
			break;
		case R.id.btnTrainPlan:// 定时设置
			startActivity(new Intent(this, TrainPlanActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * When Bluetooth reports it is open, shows a connect tip and opens the scanner screen for a
	 * result; a close report does nothing.
	 */
	BleOpenListener bleOpenListener = new BleOpenListener() {
		@Override
		public void onOpen() {
			startBleScanner();
		}

		@Override
		public void onClose() {
		}
	};

	private void startBleScanner() {
		TipsUtils.toast(getApplicationContext(), R.string.tip_connect);
		startActivityForResult(new Intent(this, BleScanActivity.class), REQUEST_CONNECT);
	}

	private void startTrainDataActivity() {
		startActivity(new Intent(this, TrainDataActivity.class));
	}
}
