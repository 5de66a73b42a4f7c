/*
 * Runs one timed massage session for the Train passed in the intent, driving a Bluetooth device
 * alongside an on-screen countdown. Buttons and the strength Gallery send start, stop and strength
 * commands through BleDataHelper. The device's status notifications start the countdown, show
 * contact and battery warnings, or pause the session. A TimeCount timer updates the remaining time
 * and calorie estimate every second and resyncs the device clock every 20 ticks. When time runs
 * out, or the user confirms stopping, the Train is stored through an ORMLite Dao and the record
 * screen is opened.
 */
package com.jaldano.aubade.ui.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.zenvovio.ble.callback.BleCallbackListener;
import com.zenvovio.ble.utils.BleServiceManager;
import com.zenvovio.ble.utils.DebugLog;
import com.zenvovio.ble.utils.TipDialog;
import com.zenvovio.ble.utils.TipsUtils;
import com.jaldano.aubade.entity.Train;
import com.jaldano.aubade.ui.adapter.MyBaseAdapter;
import com.jaldano.aubade.ui.view.CircleProgressView;
import com.jaldano.aubade.utils.BleDataHelper;
import com.jaldano.aubade.utils.DatabaseHelper;
import com.jaldano.melrenjl.R;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Random;

/**
 * The start/stop button's tag is the running flag: null or false means paused or not yet started,
 * and true means a start command has been sent.
 */
@SuppressLint("NewApi")
public class TrainTimerActivity extends BaseActivity implements OnClickListener {
	private CircleProgressView cpView;
	private Button btnStartAndStop, btnReturn;
	private Gallery listEfforts;
	private TextView tvCountdown, tvCalorie;
	/**
	 * isTrainDone starts true, so a back press before the first tick just closes the screen; each
	 * tick sets it false and onFinish sets it true again. isDeviceStartTrain is set once the
	 * device reports that it is working.
	 */
	private boolean isTrainDone = true, isHasBeenStarted, isDeviceStartTrain;
	/**
	 * trainTime is in minutes. currentEfforts starts as the 1-based stored strength and becomes
	 * the 0-based Gallery position after the first selection event.
	 */
	private int trainTime, currentEfforts;
	private View ivBatteryLow, ivTouchBad;
	private double maxCalorie, currentCalorie;
	private Train train;
	private Dao<Train, Integer> trainDao;
	private Random random = new Random();
	private ImageView ivPlace, ivModel;
	/**
	 * Indexed by trainPlace - 1, so places 1 to 12 map to these twelve images.
	 */
	private int[] imageShow = { R.drawable.ic_show_1, R.drawable.ic_show_2, R.drawable.ic_show_3,
			R.drawable.ic_show_4, R.drawable.ic_show_5, R.drawable.ic_show_6, R.drawable.ic_show_7,
			R.drawable.ic_show_8, R.drawable.ic_show_9, R.drawable.ic_show_10, R.drawable.ic_show_11,
			R.drawable.ic_show_12 };
	private TimeCount time;
	private int count = 0;
	/**
	 * Milliseconds left at the last tick, or -1 before any tick; start() resumes from this value
	 * instead of the full session.
	 */
	private long currentTime = -1;
	/**
	 * Holds the 0-based, clamped index into models.
	 */
	private int mModel;
	private boolean isTouchBad = false;
	// 相应的图片
	private int[] models = { R.drawable.ic_m_01, R.drawable.ic_m_02,
			R.drawable.ic_m_03, R.drawable.ic_m_04, R.drawable.ic_m_05,
			R.drawable.ic_m_06 };
	private boolean isFromService;

	private static final int REQUESTCODE_TRAINRECORD = 46563;

	/**
	 * Callbacks arrive from the BLE helper, which is registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private BleCallbackListener mBlelistener = new BleCallbackListener() {

		@Override
		public void onConnected() {
			// The start command is sent 3 seconds after the connection is made, not right away.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					startBleRuning(true, 0);
					btnStartAndStop.setEnabled(true);
				}
			}, 3000);

			super.onConnected();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
			byte[] value = characteristic.getValue();
			String hex = BleDataHelper.bytesToHex(value);
			DebugLog.i("value=" + hex);
			// Only frames that isStatuCMD accepts, or that match the fixed hex text, are parsed;
			// every other notification is only logged. In the parsed array, index 0 means not
			// working, 1 means bad contact and 2 means low battery.
			if (BleDataHelper.isStatuCMD(value) || "88AA0605013E".equalsIgnoreCase(hex)) {
				boolean[] status = BleDataHelper.parserStatus(value);
				DebugLog.e((status[0] ? "  不工作" : "  工作")
						+ (status[1] ? " 接触不良" : "  接触良") + (status[2] ? "  电量低" : "  电量高"));
				if (!BleDataHelper.isNoWork(value)) { // 表示开始工作
					// Only the first "working" report starts the countdown, and it shows a contact
					// toast instead while contact is known to be bad.
					if (!isDeviceStartTrain) { // 没开始术之前
						if (isTouchBad) {
							TipsUtils.toast(getApplicationContext(), R.string.no_touch);
						} else
						start();
					}
					isDeviceStartTrain = true;
				} else {
					// A "not working" report re-enables the button so the user can try again.
					btnStartAndStop.setEnabled(true);
					TipsUtils.toast(getApplicationContext(), R.string.start_faild);
				}

				if (status[1]) {// 接触不良
					setStartFlicker(ivTouchBad);
					TipsUtils.toast(getApplicationContext(), R.string.no_touch);
					// Bad contact pauses the session: the countdown stops, the button returns to
					// start or resume, and a stop command is sent.
					resumeOrStart();
					
					isTouchBad = true; // 记录当前接触不良
				} else {
					setStopFlicker(ivTouchBad);
					isTouchBad = false; // 记录当前接触良好
				}
				if (status[2]) { // 低电量模式
					setStartFlicker(ivBatteryLow);
					TipsUtils.toast(getApplicationContext(), R.string.battery_low);
				} else {
					setStopFlicker(ivBatteryLow);
				}
			}
		}

	};

	private int currentSelect, lastSelectItem;
	private boolean isOk;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 11) {
				// Strength is pushed only after the countdown has ticked at least once.
				if (currentTime != -1) {
					// currentEfforts is the 0-based gallery position here, so the strength is one more.
					train.setTrainEfforts(currentEfforts + 1);
					// 当前卡路里更改了
					maxCalorie = getCalorie(
							(train.getTrainTime() * 60 * 1000f * 1f / 1000 / 60),
							currentEfforts + 1, train.getTrainModel());
					// The Gallery is read again here, so the value sent matches the current
					// selection even if several messages were collapsed into one.
					currentSelect = listEfforts.getSelectedItemPosition();
					int selectedItemPosition = currentSelect + 1;
					boolean write = BleDataHelper.write(
							BleServiceManager.getBleHelper(),
							BleDataHelper.toTrainEfforts(selectedItemPosition));
					DebugLog.i(write ? "发送强度成功(" + selectedItemPosition + ")" : "发送强度失败");
					if (!write) {
						// Removing the callback first keeps at most one resend loop pending.
						mHandler.removeCallbacks(resendEffortsRunnable);
						mHandler.postDelayed(resendEffortsRunnable, 100);
					} else {
						lastSelectItem = currentSelect;
					}
				}
			}
		}
	};

	/**
	 * Reads currentSelect when it runs, so the newest selection is what gets resent; it retries
	 * every 100 ms until a write succeeds, and onDestroy clears it.
	 */
	Runnable resendEffortsRunnable = new Runnable() {
		@Override
		public void run() {
			boolean write = BleDataHelper.write(
					BleServiceManager.getBleHelper(),
					BleDataHelper.toTrainEfforts(currentSelect + 1));
			DebugLog.i(write ? "再次发送强度成功(" + (currentSelect + 1) + ")" : "再次发送强度失败");
			if (!write) {
				mHandler.postDelayed(this, 100);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		parseIntent();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timer);
		setTitle(R.string.title_trainning);
		setRightBle();

		// The warning icons stay hidden until a status frame reports a problem. The start and stop
		// flicker methods only toggle visibility.
		setStopFlicker(ivTouchBad);
		setStopFlicker(ivBatteryLow);

		BleServiceManager.getBleHelper().addListener(mBlelistener);// 添加监听器
	}

	public void setStartFlicker(View v) {
		v.setVisibility(View.VISIBLE);
	}

	public void setStopFlicker(View v) {
		v.setVisibility(View.INVISIBLE);
	}

	/**
	 * 解析数据
	 */
	private void parseIntent() {
		Serializable s = getIntent().getSerializableExtra("Train");
		if (s != null) {// 训练任务详情
			train = (Train) s;
			isFromService = getIntent().getBooleanExtra("isFromService", false);
		}
		// After finish() the lifecycle still continues, so the later code guards its use of train
		// with null checks.
		if (train == null) {
			TipsUtils.toast(getApplicationContext(), R.string.data_faild);
			finish();
		}
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btnTitleLeft).setOnClickListener(this);
		getLeftView(null, R.drawable.ic_back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// When launched from a service, the device is treated as already running: with
		// isDeviceStartTrain true, startAndStop starts the countdown at once and sends the start
		// command.
		if (isFromService) {
			isDeviceStartTrain = true;
			startAndStop();
			btnStartAndStop.setText(R.string.stop);
			btnStartAndStop.setEnabled(true);
		}

		findViewById(R.id.ivJia).setOnClickListener(this);
		findViewById(R.id.ivJian).setOnClickListener(this);
	}

	@Override
	protected void initData() {

		try {
			trainDao = DatabaseHelper.getHelper(this).getTrainDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		final ListAdapters adapter = new ListAdapters(this);

		// Labels run from "1" to "99", so Gallery position p stands for strength p + 1.
		for (int i = 0; i < 99; i++) {
			adapter.addItem(String.valueOf(i + 1));
		}

		listEfforts.setAdapter(adapter);

		try {
			if (train != null) {
				trainTime = train.getTrainTime();

				Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				// Minutes are converted to int milliseconds, so 30 minutes becomes 1,800,000.
				c.setTimeInMillis(trainTime * 60 * 1000);

				// Elapsed milliseconds are formatted through a UTC Calendar, so no zone offset is
				// added to the hour: 30 minutes shows 00:30:00 in any time zone.
				tvCountdown.setText(String.format("%02d:%02d:%02d", c.get(Calendar.HOUR_OF_DAY), // HOUR_OF_DAY
																									// 24
						// 小时制
						c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
				ivPlace.setImageResource(imageShow[train.getTrainPlace() - 1]);// 设置按摩图片
				// A model of 0 or less falls back to the first image, and the same index is kept
				// in mModel.
				ivModel.setImageResource(models[mModel = train.getTrainModel() - 1 >= 0 ? train.getTrainModel() - 1
						: 0]);// 设置按摩图片
				// The stored strength is 1-based, so strength 5 selects position 4.
				listEfforts.setSelection(train.getTrainEfforts() - 1);
				currentEfforts = train.getTrainEfforts();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		listEfforts.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.notifyDataSetChanged();
				currentEfforts = position;
				// The isOk flag suppresses selection events during the first 2 seconds, including
				// any event caused by the initial setSelection, so they send nothing to the
				// device.
				if (isOk) {
					mHandler.removeMessages(11);
					mHandler.sendEmptyMessage(11);
				}
				// The progress ring's maximum is 98, the last position, so the ring is full at
				// strength 99.
				cpView.setProgress(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The time expression reduces to the minute count: minutes × 60 × 1000 / 1000 / 60. This
		// first value uses the 1-based stored strength. Without a train the screen is finishing.
		if (train != null) {
			maxCalorie = getCalorie((train.getTrainTime() * 60 * 1000f * 1f / 1000 / 60), train.getTrainEfforts(), train.getTrainModel());
		}

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				isOk = true;
			}
		}, 2000);
	}

	/**
	 * Each call picks one of seven rates at random, so the estimate changes between calls.
	 * Example: time 30, rate 4.22, strength 5 and model 2 give 30 × 4.22 × 1.08 × 1.01 ≈ 138.095,
	 * which rounds half-up to 138.10.
	 */
	private double getCalorie(double time, int strength, int model) {
		double[] arr = new double[] { 4.22, 5.48, 5.68, 6.08, 6.28, 6.48, 6.68 };
		int nextInt = random.nextInt(arr.length);
		double rate = arr[nextInt];
		return new BigDecimal(
				time
						* rate * (1f + 0.02f * (strength - 1))
						*  (1f + 0.01f * (model - 1)))
				.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	@Override
	protected void initUI() {
		ivBatteryLow = findViewById(R.id.ivBatteryLow);

		cpView = (CircleProgressView) findViewById(R.id.cpView);
		ivTouchBad = findViewById(R.id.ivTouchBad);
		
		ivModel = (ImageView) findViewById(R.id.ivModel);
		ivPlace = (ImageView) findViewById(R.id.ivPlace);
		tvCountdown = (TextView) findViewById(R.id.tvCountdown);
		tvCalorie = (TextView) findViewById(R.id.tvCalorie);
		btnStartAndStop = (Button) findViewById(R.id.btnStartAndStop);
		listEfforts = (Gallery) findViewById(R.id.list);
		btnReturn = (Button) findViewById(R.id.btnReturn);
		btnReturn.setVisibility(View.GONE);

		// The 99 Gallery positions run from 0 to 98.
		cpView.setMax(98);
	}

	@Override
	public void onBackPressed() {
		// A running session needs confirmation before it can be left.
		if (isTrainDone) {
			finish();
		} else {
			alertUser();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivJian:
			// Minus stops at position 0 and plus stops at position 98. lastSelectItem keeps the
			// position from before the step.
			int jianPosition = listEfforts.getSelectedItemPosition() - 1;
			lastSelectItem = listEfforts.getSelectedItemPosition();
			if (jianPosition >= 0) {
				listEfforts.setSelection(jianPosition);
			}
			break;
		case R.id.ivJia:
			int jiaPosition = listEfforts.getSelectedItemPosition() + 1;
			lastSelectItem = listEfforts.getSelectedItemPosition();
			if (jiaPosition < 99) {
				listEfforts.setSelection(jiaPosition);
			}
			break;
		case R.id.btnStartAndStop:
			startAndStop();
			break;
		case R.id.btnStop:
			alertUser();
			break;
		case R.id.btnReturn:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 开始和结束
	 */
	private void startAndStop() {
		// Nothing is sent unless a helper exists and reports a connection.
		if (BleServiceManager.getBleHelper() == null || BleServiceManager.getBleHelper().isDeviceDisconnected()) {
			TipsUtils.toast(getApplicationContext(), R.string.tip_connect);
		} else {
			// Cancels any delayed stop command so it cannot follow this new start or pause.
			mHandler.removeCallbacks(runnable);
			btnStartAndStop.setEnabled(false);
			Object tag = btnStartAndStop.getTag();
			if (tag == null || !(Boolean) tag) {
				btnStartAndStop.setTag(true);
				btnStartAndStop.setEnabled(false);
				// The countdown starts here only if the device has already reported working;
				// otherwise the status listener starts it later.
				if (isDeviceStartTrain) { // 在设置开始控制之前
					start();	
				}
				startBleRuning(true, 0);
			} else {
				resumeOrStart();
			}
			isHasBeenStarted = true;
		}

	}

	/**
	 * 暂停或者重新开始
	 */
	private void resumeOrStart() {
		// stop() cancels the timer but keeps currentTime, so the next start() resumes where it
		// left off. Unless launched from a service, a stop command is sent now and again 3 seconds
		// later.
		stop();
		btnStartAndStop.setEnabled(true);
		btnStartAndStop.setTag(false);
		btnStartAndStop.setText(isHasBeenStarted ? R.string.resume
				: R.string.start);
		if (!isFromService) {
			startBleRuning(false, 0);
			mHandler.removeCallbacks(runnable);
			mHandler.postDelayed(runnable, 3000);
		}
	}

	// 延时再次发送结束指令
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			startBleRuning(false, 0);
		}
	};


	/**
	 * Builds the command from the Train's stored model, strength, place and minutes, plus timeS
	 * seconds, so the current Gallery strength is not used. A failed write is retried
	 * synchronously on the calling thread up to about 1000 times, and then one more write is
	 * always sent.
	 */
	private void startBleRuning(boolean isStart, int timeS) {
		if (train != null) {
			// 开始蓝牙工作
			int model = train.getTrainModel();
			int efforts = train.getTrainEfforts();
			int place = train.getTrainPlace();
			int timeM = train.getTrainTime();
			writeStart = BleDataHelper.write(BleServiceManager.getBleHelper(),
					BleDataHelper.toStartTrain(isStart, model, timeM, timeS, efforts, place));
			DebugLog.i(writeStart ? (isStart ? "开始按摩成功" : "结束按摩成功") : (isStart ? "开始按摩失败" : "结束按摩失败"));
			btnStartAndStop.setEnabled(false);
			btnStartAndStop.setText(isStart ? R.string.stop : R.string.resume);
			while (!writeStart) { // 发送失败则重试
				errCount++;
				writeStart = BleDataHelper.write(BleServiceManager.getBleHelper(),
						BleDataHelper.toStartTrain(isStart, model, timeM, timeS, efforts, place));
				DebugLog.i(writeStart ? (isStart ? "开始按摩成功" : "结束按摩成功") : (isStart ? "开始按摩失败" : "结束按摩失败"));
				// errCount is a field that is reset only here, so counts from earlier calls carry
				// over.
				if (errCount > 1000) {
					errCount = 0;
					break;
				}
			}
			// 后面加发！！
			writeStart = BleDataHelper.write(BleServiceManager.getBleHelper(),
					BleDataHelper.toStartTrain(isStart, model, timeM, timeS, efforts, place));
			
			btnStartAndStop.setEnabled(true);
		}
	}

	boolean writeStart;
	int errCount;

	/**
	 * 弹出提示
	 */
	private void alertUser() {
		// OK sends a stop command and saves with finish = true; cancel does nothing.
		new TipDialog(this, getString(R.string.tip_over), getString(R.string.cancel), getString(R.string.ok))
				.show(null, new OnClickListener() {
					@Override
					public void onClick(View v) {
						startBleRuning(false, 0);// 通知蓝牙发送完成了！！！
						save(true);
					}
				});
	}

	/**
	 * 保存数据
	 */
	private void save(boolean finish) {
		try {
			train.setMaxCalories(maxCalorie);
			train.setTrainDone(isTrainDone);
			// 设置强度为当前的强度
			train.setTrainEfforts(currentEfforts + 1);
			// 设置当前的卡路里为， 当前时间的走动的卡路里
			train.setCurrentCalories(currentCalorie);
			// 结束了之后，显示出来正式结束
			train.setTrainEndTime((trainTime - (int) (currentTime / 60 / 1000)));

			// create returns the number of rows written, so a value above 0 means the record was
			// stored.
			boolean isSave = trainDao.create(train) > 0;

			// 停掉
			stop();
			// 暂停保存之后跳转到记录页面
			if (isSave && finish) {
				startActivityForResult(new Intent(TrainTimerActivity.this, TrainRecordActivity.class), REQUESTCODE_TRAINRECORD);
				finish();
			} else if (!finish) {
				startActivityForResult(new Intent(this, TrainRecordActivity.class), REQUESTCODE_TRAINRECORD);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUESTCODE_TRAINRECORD) { // 如果启动了记录页面，之后把当前页面结束掉。
			finish();
		}
	}

	// 停止时间内容
	private void stop() {
		if (time != null) {
			time.cancel();
		}
	}

	/**
	 * 停止时间计数器
	 */
	@Override
	protected void onDestroy() {
		// Clearing every handler callback also ends the strength resend loop and the delayed stop
		// command.
		stop();
		BleServiceManager.getBleHelper().removeListener(mBlelistener);// 移除监听器
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 开始时间计数器
	 */
	private void start() {
		if (train != null) {
			// Example: on the first start of a 30-minute session the timer runs 1,800,000 ms;
			// after a pause it runs whatever the last tick left.
			long remainTime = currentTime == -1 ? trainTime * 60 * 1000
					: currentTime;

			time = new TimeCount(remainTime, 1000);
			time.start();
		}
	}

	/**
	 * 训练时间计时器
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			TipsUtils.toast(getApplicationContext(), R.string.train_over);// 计时完毕
			tvCountdown.setText("00:00:00");
			isTrainDone = true;
			// 隐藏暂停按钮，显示返回按钮
			btnReturn.setVisibility(View.VISIBLE);
			((View) btnStartAndStop.getParent()).setVisibility(View.GONE);

			count = 0;

			startBleRuning(false, 0);// 通知蓝牙发送完成了！！！
			currentCalorie = maxCalorie;// 结束了之后，设置为最大的卡路里
			save(false);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			isTrainDone = false;

			DebugLog.i(millisUntilFinished + "");
			currentTime = millisUntilFinished;

			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			c.setTimeInMillis(millisUntilFinished);

			tvCountdown.setText(String.format("%02d:%02d:%02d", c.get(Calendar.HOUR_OF_DAY), // HOUR_OF_DAY
																								// 24
					// 小时制
					c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));

			// level is the fraction of the session elapsed, from 0 to 1, and calories rise
			// linearly toward maxCalorie.
			float level = 1 - millisUntilFinished * 1f / (trainTime * 60 * 1000f * 1f);

			currentCalorie = (maxCalorie * level);
			
			tvCalorie.setText(String.format("%.2f Calorie", currentCalorie));
			count++;

			// 有可能出现时间不对，所以每20次计时同步一次发送到蓝牙
			if (count % 20 == 0 && BleServiceManager.getBleHelper().isDeviceConnected()) {
					boolean write = BleDataHelper.write(
							BleServiceManager.getBleHelper(),
							BleDataHelper.toTrainTime(c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE),
									c.get(Calendar.SECOND)));
					DebugLog.d(write ? "同步时间成功" : "同步时间失败");
			}
		}
	}

	/**
	 * Inflates a new view for each position. The item whose position equals currentEfforts is
	 * drawn red at 18 sp, and all others are drawn dark at 14 sp.
	 */
	class ListAdapters extends MyBaseAdapter<String> {

		public ListAdapters(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = getLayoutInflaterView(R.layout.item_textview);
			TextView tView = (TextView) v.findViewById(R.id.tvC);
			tView.setText(getItem(position));

			if (position == currentEfforts) {
				tView.setTextColor(Color.RED);
				tView.setTextSize(18f);
			} else {
				tView.setTextColor(0xff222222);
				tView.setTextSize(14f);
			}
			return v;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
