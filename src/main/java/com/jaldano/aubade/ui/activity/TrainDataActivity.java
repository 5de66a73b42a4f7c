/*
 * Configures a training session on two wheels, with effort level 1–99 on the left and time 15–90
 * in steps of 15 on the right, then starts it on a connected BLE device. initData builds the wheel
 * strings, sets up both wheels and prefills them from a TrainPlan extra, and wheel selections
 * drive the LV and TIME labels. The start button checks BLE support, Bluetooth power and the
 * connection, going through BleScanActivity when needed, and that result comes back to
 * saveAndJump. saveAndJump turns the wheel positions into a Train, writes a start command and
 * opens TrainTimerActivity.
 */
package com.jaldano.aubade.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvovio.ble.callback.BleOpenListener;
import com.zenvovio.ble.utils.BleControl;
import com.zenvovio.ble.utils.BleScanTool;
import com.zenvovio.ble.utils.BleServiceManager;
import com.zenvovio.ble.utils.TipsUtils;
import com.jaldano.aubade.entity.Train;
import com.jaldano.aubade.entity.TrainPlan;
import com.jaldano.aubade.ui.adapter.WheelAdapter;
import com.jaldano.aubade.ui.view.TosAdapterView;
import com.jaldano.aubade.ui.view.TosGallery;
import com.jaldano.aubade.ui.view.WheelView;
import com.jaldano.aubade.utils.BleDataHelper;
import com.jaldano.melrenjl.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 选择训练项，点击开始训练前的配置面板
 */
public class TrainDataActivity extends BaseActivity implements View.OnClickListener {
	private final int REQUEST_CONNECT = 13;
	
	private WheelAdapter adapterLeft;
	private WheelAdapter adapterRight;
	private TextView tvLv;
	private TextView tvTime;
	private WheelView wheelLeft;
	private WheelView wheelRight;
	private View btnStartTrain;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Zero-based index into models; the Train stores it plus one, so icon ic_m_03 is model 3.
	 */
	private int mModel;
	/**
	 * Never assigned, so both wheels open at position 0 (effort 1, 15 minutes) unless a plan
	 * overrides them.
	 */
	private int selectedPosition;
	private String[] listTrainTime;
	private String[] listTrainEfforts;

	private TrainPlan mTrainPlan;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_data);
		setLeftViewWillBack();
	}
	/**
	 * Needs initUI to have bound ivModel and btnStartTrain and initWheelView to have built the
	 * wheels, which is why initData calls it last.
	 */
	private void parserIntent(){
		Intent intent = getIntent();
		if(intent!=null){
			TrainPlan trainPlan= (TrainPlan) intent.getSerializableExtra("TrainPlan");
			initTrainPlan(trainPlan);
			setTitle(R.string.begin_train);
			setRightBle();
			btnStartTrain.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onDestroy() {
		// initWheelView sets these shared static colors to white for this screen; restoring them
		// here keeps other TosGallery views from keeping the white. Removing message 11 stops the
		// once-a-second refresh loop so it does not keep running after the activity is gone.
		TosGallery.MAIN_COLOR = 0xff00d9cc;
		TosGallery.MAIN_COLOR_DARK = 0xff079189;
		handler.removeMessages(11);
		BleControl.getInstance().removeBleOpenListener(bleOpenListener);
		super.onDestroy();
	}

	private ImageView ivModel;
	private void initTrainPlan(TrainPlan trainPlan) {
		mTrainPlan=trainPlan;
		if(trainPlan!=null){
			// Plan models are 1-based, so model 3 gives index 2, and 0 or less falls back to index
			// 0.
			ivModel.setImageResource(models[mModel = trainPlan.getTrainModel()-1<0?0:(trainPlan.getTrainModel()-1)]);
			int trainTime=trainPlan.getTrainTime();
			for (int i = 0; i < listTrainTime.length; i++) {
				// With the empty prefixes each entry is the bare number, so a 45-minute plan
				// matches "45" at index 2; the first entry that ends with the number wins.
				if(listTrainTime[i].endsWith(""+trainTime)){
					wheelRight.setSelection(i);
					break;
				}
			}
			int trainEfforts=trainPlan.getTrainEfforts();
			for (int i = 0; i < listTrainEfforts.length; i++) {
				if(listTrainEfforts[i].endsWith(""+trainEfforts)){
					wheelLeft.setSelection(i);
					break;
				}
			}
		}
	}

	@Override
	protected void initEvent() {
		ivModel.setOnClickListener(this);
		btnStartTrain.setOnClickListener(this);		
	}
	/**
	 * Prepended to every wheel entry; convertToTrain strips spaces and the words TIME and LV
	 * before parsing, so a non-empty prefix parses only if it is made of those.
	 */
	String effortPrefix="";
	String timePrefix="";
	@Override
	protected void initData() {
		listTrainTime = new String[6];
		for (int i = 0; i < listTrainTime.length; i++) {
			listTrainTime[i] = timePrefix+ String.valueOf( 15 * (i + 1));
		}
		listTrainEfforts = new String[99];
		for (int i = 0; i < listTrainEfforts.length; i++) {
			listTrainEfforts[i] = effortPrefix+ String.valueOf(i + 1);
		}
		initWheelView();
		parserIntent();
	}


	@Override 
	protected void initUI() {
		ivModel = findView(R.id.ivModel);
		tvLv = findView(R.id.tvLv);
		tvTime = findView(R.id.tvTime);
		btnStartTrain = findView(R.id.btnStartTrain);
	}
	/**
	 * Each message 11 rewrites the TIME label from the right wheel's current position and posts
	 * itself again a second later, so once started the loop runs until onDestroy removes it.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			tvTime.setText("TIME:" +listTrainTime[wheelRight.getSelectedItemPosition()]);
			handler.sendEmptyMessageDelayed(11, 1000);
		}
	};
	private TosAdapterView.OnItemSelectedListener mListenerLeft = new TosAdapterView.OnItemSelectedListener() {
		public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
			tvLv.setText("LV:"+listTrainEfforts[position]);
		}

		public void onNothingSelected(TosAdapterView<?> parent) {
		}
	};

	private TosAdapterView.OnItemSelectedListener mListenerRight = new TosAdapterView.OnItemSelectedListener() {
		public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
			tvTime.setText("TIME:"+listTrainTime[position].trim());
			// Removing before posting keeps a single pending refresh however often the selection
			// changes.
			handler.removeMessages(11);
			handler.sendEmptyMessageDelayed(11, 1000);
		}

		public void onNothingSelected(TosAdapterView<?> parent) {
		}
	};
	private void initWheelView() { 
		// These statics are shared by all galleries and are put back in onDestroy.
		TosGallery.MAIN_COLOR = 0xffffffff;
		TosGallery.MAIN_COLOR_DARK = 0xffcccccc;

		wheelLeft = (WheelView) findViewById(R.id.wheelLeft);
		wheelLeft.setScrollCycle(false);
		adapterLeft = new WheelAdapter(this,listTrainEfforts);
		wheelLeft.setAdapter(adapterLeft);
		wheelLeft.setSelection(selectedPosition,true);
		wheelLeft.setOnItemSelectedListener(mListenerLeft);
		wheelLeft.setUnselectedAlpha(0.3f);

		wheelRight = (WheelView) findViewById(R.id.wheelRight);
		wheelRight.setScrollCycle(false);
		adapterRight = new WheelAdapter(this,listTrainTime);
		wheelRight.setAdapter(adapterRight);
		wheelRight.setSelection(selectedPosition,true);
		wheelRight.setOnItemSelectedListener(mListenerRight);
		wheelRight.setUnselectedAlpha(0.3f);		
	} 
	@Override
	protected void onResume() {
		super.onResume();
	}

	private int models[] = new int[] { 
			R.drawable.ic_m_01,
			R.drawable.ic_m_02, 
			R.drawable.ic_m_03,
			R.drawable.ic_m_04,
			R.drawable.ic_m_05, 
			R.drawable.ic_m_06, };
	private final int REQUESTCODE_SELECT_MODEL = 52;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivModel:
			startActivityForResult(new Intent(this, ModelActivity.class),REQUESTCODE_SELECT_MODEL);
			break;
		case R.id.btnStartTrain: 
			// Three cases: without BLE hardware it only shows a tip; with Bluetooth off it asks to
			// turn it on and waits for bleOpenListener; otherwise it scans for a device, or starts
			// at once if one is already connected.
			if(!BleScanTool.getInstance().isSupportBLE()){
				TipsUtils.toast(getApplicationContext(), R.string.nosupport);
			}else if(!BleScanTool.getInstance().isBluetoothOpen()){
				BleControl.getInstance().openBluetooth(this);
				// Removing first keeps repeated taps from registering the listener more than once.
				BleControl.getInstance().removeBleOpenListener(bleOpenListener);
				BleControl.getInstance().addBleOpenListener(bleOpenListener);
				TipsUtils.toast(getApplicationContext(), R.string.noopen_ble);
				
			}else{
				if(!BleServiceManager.getBleHelper().isDeviceConnected()){
					startBleScanner();
				}else{
					saveAndJump();
				}
			}
			break;
		default:
			break;
		}
	}
	private void saveAndJump() {
		Train train = convertToTrain();
		if (train != null) {
			int trainModel= train.getTrainModel();
			int trainEfforts= train.getTrainEfforts();
			int trainPlace= train.getTrainPlace();
			int timeM = train.getTrainTime();
			// The start command goes out before the timer screen opens; a null Train from
			// convertToTrain skips both.
			BleDataHelper.write(
					BleServiceManager.getBleHelper(), 
					BleDataHelper.toStartTrain(false,trainModel, timeM, 0, trainEfforts, trainPlace)
					);
			
			// 跳转
			Intent intent = new Intent(this, TrainTimerActivity.class);
			intent.putExtra("Train", train);
			startActivity(intent);
		}
	}
	private BleOpenListener bleOpenListener = new BleOpenListener() {
		@Override
		public void onOpen() {
			// Runs once Bluetooth has been switched on after a start tap and carries the flow on
			// into scanning.
			startBleScanner();
		}
		@Override
		public void onClose() {
			
		}
	};
	private void startBleScanner() { // 开始扫描连接
		TipsUtils.toast(getApplicationContext(), R.string.tip_connect);
		startActivityForResult(
				new Intent(this, BleScanActivity.class), REQUEST_CONNECT);
	}

	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		// ModelActivity returns a zero-based position, and a missing extra picks the first icon. A
		// successful BleScanActivity result means a device is connected, so training starts.
		if(requestCode == REQUESTCODE_SELECT_MODEL  && resultCode == RESULT_OK) {
			if(data != null) {
				ivModel.setImageResource(models[mModel = data.getIntExtra("position", 0)]);
			}
		}else if(requestCode == REQUEST_CONNECT && resultCode == RESULT_OK) {
			saveAndJump();
		}
	};
	private Train convertToTrain() {
		Train train = null;
		try {
			int userId = getMyApplication().getCurrentUser().getId();
			// The wheel text is parsed back to a number after removing spaces and the TIME and LV
			// labels, so "30" gives 30 minutes. Any exception here, such as no current user, shows
			// a tip and returns null.
			int timeM = Integer.parseInt(listTrainTime[wheelRight.getSelectedItemPosition()].replaceAll(" +","").replaceAll("TIME", ""));
			int model = mModel + 1;
			int efforts = Integer.parseInt(listTrainEfforts[wheelLeft.getSelectedItemPosition()].replaceAll(" +","").replaceAll("LV", ""));
			long trainTime = System.currentTimeMillis();
			if (timeM == -1) {
				TipsUtils.toast(getApplicationContext(),R.string.tip_train_time);
			} else if (model == -1) {
				TipsUtils.toast(getApplicationContext(),R.string.tip_train_model);
			} else if (efforts == -1) {
				TipsUtils.toast(getApplicationContext(),R.string.tip_train_effortd);
			} else {
				// The training place is fixed at 1 on this screen.
				train = new Train(userId,1, timeM, model, efforts, trainTime,
						dateFormat.format(new Date(trainTime)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			TipsUtils.toast(getApplicationContext(), R.string.tip_train_input);
		}
		return train;
	};
}
