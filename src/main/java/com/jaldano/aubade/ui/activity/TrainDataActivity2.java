/*
 * Edits or creates a stored TrainPlan holding model, duration, effort and an HH:mm alert time,
 * then saves it through an ORMLite Dao and closes. The CHANGE_TYPE extra picks update or add mode,
 * and in update mode the plan's values are first copied into the views. Each value is kept as a
 * bare number in a TextView tag while the display text adds a unit or label. Clicks open wheel
 * dialogs that write both, and convertToTrainPlan reads the tags back through getInt. The title
 * save button and the start button both lead to saveAndJump.
 */
package com.jaldano.aubade.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.zenvovio.ble.callback.BleOpenListener;
import com.zenvovio.ble.utils.BleControl;
import com.zenvovio.ble.utils.DebugLog;
import com.zenvovio.ble.utils.TipsUtils;
import com.jaldano.aubade.entity.Train;
import com.jaldano.aubade.entity.TrainPlan;
import com.jaldano.aubade.ui.dialog.WheelViewDialog;
import com.jaldano.aubade.ui.dialog.WheelViewTimeDialog;
import com.jaldano.aubade.utils.DatabaseHelper;
import com.jaldano.melrenjl.R;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TrainDataActivity2 extends BaseActivity implements View.OnClickListener {

	private final int REQUEST_CONNECT = 13;

	private long timeInMillis = -1L;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private int mModel;
	private String[] listTrainTime;
	private String[] listTrainEfforts;

	private TrainPlan mTrainPlan;

	private Dao<TrainPlan, Integer> trainPlanDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_data2);
		parserIntent();
		setLeftViewWillBack();
	}

	/**
	 * Intent extra key: callers pass CHANGE_TYPE_UPDATE together with a TrainPlan extra to edit
	 * that plan, or CHANGE_TYPE_ADD to create one.
	 */
	public static final String CHANGE_TYPE = "CHANGE_TYPE";
	public static final int CHANGE_TYPE_UPDATE = 1;
	public static final int CHANGE_TYPE_ADD = 2;
	/**
	 * Stays -1 when the extra is missing or unknown; parserIntent then skips the title, save
	 * button and alarm row setup, and saveAndJump neither updates nor inserts before finishing.
	 */
	private int current_change_type = -1;

	/**
	 * Runs from onCreate and uses ivModel, tvTrainTime, tvTrainEfforts and tvTrainAlarm, so initUI
	 * must already have bound those views.
	 */
	private void parserIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			current_change_type = intent.getIntExtra(CHANGE_TYPE, -1);
			switch (current_change_type) {
			case CHANGE_TYPE_UPDATE:
				// 修改计划
				setTitle(R.string.title_edit_train);
				initTrainPlan((TrainPlan) intent.getSerializableExtra("TrainPlan"));
				getRightView(getString(R.string.save), -1, this);
				((View)(tvTrainAlarm.getParent())).setVisibility(View.VISIBLE);
				break;
			case CHANGE_TYPE_ADD:
				// 添加计划
				setTitle(R.string.new_train);
				getRightView(getString(R.string.save), -1, this);
				((View)(tvTrainAlarm.getParent())).setVisibility(View.VISIBLE);
				break;
			}

		}
	}

	@Override
	protected void onDestroy() {
		BleControl.getInstance().removeBleOpenListener(bleOpenListener);
		super.onDestroy();
	}

	private ImageView ivModel;
	private TextView tvTrainTime;
	private int tvTrainTimePosition;
	private TextView tvTrainEfforts;
	private TextView tvTrainAlarm;
	/**
	 * Copied from the edited plan; in add mode it keeps the field default 0, which passes the -1
	 * check in convertToTrainPlan.
	 */
	private int trainPlace;

	private void initTrainPlan(TrainPlan trainPlan) {
		mTrainPlan = trainPlan;
		if (trainPlan != null) {
			trainPlace = trainPlan.getTrainPlace();
			// Plan models are 1-based, so model 4 selects index 3, and values below 1 fall back to
			// index 0.
			ivModel.setImageResource(models[mModel = trainPlan.getTrainModel()
					- 1 < 0 ? 0 : (trainPlan.getTrainModel() - 1)]);
			tvTrainTime.setText(String.valueOf(trainPlan.getTrainTime()) + "min");
			// The tag carries the bare number that getInt parses, while the text adds the unit for
			// display.
			tvTrainTime.setTag(String.valueOf(trainPlan.getTrainTime()));
			// The wheel lists 15, 30 … 90 minutes, so 45 opens at position 2.
			tvTrainTimePosition = trainPlan.getTrainTime() / 15 - 1;
			tvTrainEfforts.setText(getString(R.string.efforts)
					+ String.valueOf(trainPlan.getTrainEfforts()));
			tvTrainEfforts.setTag(String.valueOf(trainPlan.getTrainEfforts()));
			tvTrainAlarm.setText(trainPlan.getAlertTime());
		}
	}

	@Override
	protected void initEvent() {
		tvTrainTime.setOnClickListener(this);
		ivModel.setOnClickListener(this);
		tvTrainEfforts.setOnClickListener(this);
		tvTrainAlarm.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		listTrainTime = new String[6];
		for (int i = 0; i < listTrainTime.length; i++) {
			listTrainTime[i] = String.valueOf(15 * (i + 1));
		}
		listTrainEfforts = new String[99];
		for (int i = 0; i < listTrainEfforts.length; i++) {
			listTrainEfforts[i] = String.valueOf(i + 1);
		}
	}

	@Override
	protected void initUI() {
		ivModel = findView(R.id.ivModel);
		tvTrainTime = findView(R.id.tvTrainTime);
		tvTrainEfforts = findView(R.id.tvTrainEfforts);
		tvTrainAlarm = findView(R.id.tvTrainAlarm);

		// Defaults for a new plan are 15 minutes, effort 1 and an alert at 09:00; the tags hold
		// the numbers that saving reads.
		tvTrainTime.setText("15min");
		tvTrainTime.setTag("15");
		tvTrainEfforts.setText(getString(R.string.efforts) + "1");
		tvTrainEfforts.setTag("1");
		tvTrainAlarm.setText("09:00");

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
			R.drawable.ic_m_06, 
		};
	private final static int REQUESTCODE_SELECT_MODEL = 3;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// There is no break here, so the title save button falls through to the same save path as
		// the start button.
		case R.id.btnTitleRight:
			// save to db
		case R.id.btnStartTrain:
			saveAndJump();
			break;
		case R.id.ivModel:
			startActivityForResult(new Intent(this, ModelActivity.class), REQUESTCODE_SELECT_MODEL);
			break;
		case R.id.tvTrainTime:
			// The dialog opens at the stored position, and on done it writes the chosen text, tag
			// and position back, keeping all three in step.
			new WheelViewDialog(
					this, 
					getString(R.string.train_time), 
					listTrainTime, 
					tvTrainTimePosition, 
					new WheelViewDialog.OnWheelSelectedDialogListener() {

						@Override
						public void onDone(String[] list, int position) {
							tvTrainTime.setText(list[position] + "min");
							tvTrainTime.setTag(list[position]);
							tvTrainTimePosition = position;
						}
					}).show();
			break;
		case R.id.tvTrainEfforts:
			int tvTrainEffortsPosition = 0;
			try {
				// Effort tag n sits at wheel index n-1, so tag "7" opens at position 6; a tag that
				// fails to parse opens at 0.
				tvTrainEffortsPosition = Integer.parseInt((String) tvTrainEfforts.getTag()) - 1;
			} catch (Exception e) {
				e.printStackTrace();
			}

			new WheelViewDialog(
					this, 
					getString(R.string.train_effort), 
					listTrainEfforts,
					tvTrainEffortsPosition, 
					new WheelViewDialog.OnWheelSelectedDialogListener() {

						@Override
						public void onDone(String[] list, int position) {
							tvTrainEfforts.setText(getString(R.string.efforts) + list[position]);
							tvTrainEfforts.setTag(list[position]);
						}
					}).show();
			break;
		case R.id.tvTrainAlarm:
			int hour = 0;
			int minutes = 0;
			try {
				// Splits the shown HH:mm text; if the hour fails to parse the dialog opens at
				// 0:00, and if only the minutes fail the parsed hour is kept.
				String[] nums = tvTrainAlarm.getText().toString().trim().split(":");
				hour = Integer.parseInt(nums[0]);
				minutes = Integer.parseInt(nums[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			new WheelViewTimeDialog(this, getString(R.string.remide_time), hour, minutes,
					new WheelViewTimeDialog.OnWheelTimeDialogClickListener() {

						@Override
						public void onDone(int hour, int minutes) {
							// Zero-pads both parts, so 9 and 5 become "09:05", the shape the split
							// above and the colon check in convertToTrainPlan expect.
							tvTrainAlarm.setText(String.format("%02d:%02d", hour, minutes));
						}
					}).show();
			break;
		default:
			break;
		}
	}

	private void saveAndJump() {
		TrainPlan trainPlan = convertToTrainPlan();
		if (trainPlan != null) {
			try {
				// The Dao is fetched on the first save and reused on later ones.
				if (trainPlanDao == null)
					trainPlanDao = DatabaseHelper.getHelper(TrainDataActivity2.this).getTrainPlanDao();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				if (current_change_type == CHANGE_TYPE_UPDATE) {
					// edit to db
					trainPlan.setId(mTrainPlan.getId());
					int updateId = trainPlanDao.update(trainPlan);
					DebugLog.i("updateId = "+updateId);
				} else if (current_change_type == CHANGE_TYPE_ADD) {
					// Inserts the new plan as a row.
					trainPlanDao.create(trainPlan);
				}
				// Closes the screen after saving; on SQLException it stays open and shows an edit
				// or add failure tip.
				finish();
			} catch (SQLException e) {
				e.printStackTrace();
				TipsUtils.toast(getApplicationContext(), current_change_type == CHANGE_TYPE_UPDATE ? 
						getString(R.string.edit_faild) : getString(R.string.add_faild));
			}
		}
	}

	private BleOpenListener bleOpenListener = new BleOpenListener() {
		@Override
		public void onOpen() {
			// Starts scanning once Bluetooth is switched on; onDestroy unregisters this listener.
			startBleScanner();
		}

		@Override
		public void onClose() {

		}
	};

	private void startBleScanner() {
		// 开始扫描连接
		TipsUtils.toast(getApplicationContext(), R.string.tip_connect);
		startActivityForResult(new Intent(this, BleScanActivity.class), REQUEST_CONNECT);
	}

	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		// ModelActivity returns a zero-based icon position, and the first icon is used if the
		// extra is missing. A successful BleScanActivity result triggers saveAndJump.
		if (requestCode == REQUESTCODE_SELECT_MODEL && resultCode == RESULT_OK) {
			if (data != null) {
				ivModel.setImageResource(models[mModel = data.getIntExtra("position", 0)]);
			}
		} else if (requestCode == REQUEST_CONNECT && resultCode == RESULT_OK) {
			saveAndJump();
		}
	};

	/**
	 * Builds a Train from the same tags as convertToTrainPlan, stamped with the current time and
	 * its yyyy-MM-dd date; any exception shows a tip and yields null.
	 */
	private Train convertToTrain() {
		Train train = null;
		try {
			int userId = getMyApplication().getCurrentUser().getId();
			int timeM = getInt(tvTrainTime);
			int model = mModel + 1;
			int efforts = getInt(tvTrainEfforts);
			long trainTime = System.currentTimeMillis();
			if (trainPlace == -1) {
				TipsUtils.toast(getApplicationContext(), R.string.tip_train_nody);
			} else if (timeM == -1) {
				TipsUtils.toast(getApplicationContext(), R.string.tip_train_time);
			} else if (model == -1) {
				TipsUtils.toast(getApplicationContext(), R.string.tip_train_model);
			} else if (efforts == -1) {
				TipsUtils.toast(getApplicationContext(), R.string.tip_train_effortd);
			} else {
				train = new Train(userId, trainPlace, timeM, model, efforts, trainTime,
						dateFormat.format(new Date(trainTime)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			TipsUtils.toast(getApplicationContext(), R.string.tip_train_input);
		}
		return train;
	};

	private TrainPlan convertToTrainPlan() {
		TrainPlan trainPlan = null;
		try {
			int userId = getMyApplication().getCurrentUser().getId();
			int timeInterval = getInt(tvTrainTime);
			int trainModel = mModel + 1;
			int trainEfforts = getInt(tvTrainEfforts);

			// The checks run in this order, and the first failure shows its tip and leaves the
			// result null.
			if (trainPlace == -1) {
				TipsUtils.toast(getApplicationContext(), R.string.tip_train_nody);
			} else if (timeInterval == -1) {
				TipsUtils.toast(getApplicationContext(), R.string.tip_train_time);
			} else if (trainModel == -1) {
				TipsUtils.toast(getApplicationContext(), R.string.tip_train_model);
			} else if (trainEfforts == -1) {
				TipsUtils.toast(getApplicationContext(), R.string.tip_train_effortd);
			} else {
				String alertTime = tvTrainAlarm.getText().toString();

				// Empty alert text shows a tip, and text without a colon yields null with no tip,
				// so only text containing a colon builds the plan.
				if (alertTime == null || alertTime.length() == 0) {
					TipsUtils.toast(getApplicationContext(), R.string.tip_train_remide_time);
				} else if (!alertTime.contains(":")) {
					// nothing to do
				} else {
					trainPlan = new TrainPlan(userId, alertTime, timeInterval, trainPlace, trainModel,
							trainEfforts);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			TipsUtils.toast(getApplicationContext(), R.string.tip_train_input);
		}
		return trainPlan;
	}

	/**
	 * Returns the tag as an int, or -1 when the tag is missing or not a number, which is the value
	 * the callers test for.
	 */
	private int getInt(TextView et) {
		int ret = -1;
		try {
			ret = Integer.parseInt((String) et.getTag());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
