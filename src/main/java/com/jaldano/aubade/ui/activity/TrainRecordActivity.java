/*
 * Shows the current user's training records one day at a time, starting from today. The chosen day
 * lives in i_year, i_month (zero-based, as Calendar uses) and i_day. The arrows step it by one day
 * and the date label opens a wheel dialog, and each change redraws the label through resetDate and
 * reloads the list through queryUserTrain. Today's date is captured once in initData and bounds
 * every forward move.
 */
package com.jaldano.aubade.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvovio.ble.utils.TipsUtils;
import com.jaldano.aubade.entity.Train;
import com.jaldano.aubade.ui.adapter.MyBaseAdapter;
import com.jaldano.aubade.ui.dialog.WheelViewDateDialog;
import com.jaldano.aubade.utils.DatabaseHelper;
import com.jaldano.melrenjl.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class TrainRecordActivity extends BaseActivity implements View.OnClickListener {
	private TrainRecordAdapter trainRecordAdapter;
	private ListView trainList;
	private ImageView tvDateRight;
	private ImageView tvDateLeft;
	private TextView tvDateTime;
	/**
	 * These starting values are replaced with today's date in initData before any query runs.
	 */
	private int i_day = 1990;
	private int i_month = 1;
	private int i_year = 1;
	/**
	 * Today's date, fixed when initData runs; isNotAfterToday and resetDate compare against it.
	 */
	private int currentYear, currentMonth, currentDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_record);
		setTitle(R.string.title_tran_record);
		setLeftViewWillBack();
		setRightBle();
	}

	@Override
	protected void initEvent() {
		tvDateTime.setOnClickListener(this);
		tvDateLeft.setOnClickListener(this);
		tvDateRight.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		trainRecordAdapter = new TrainRecordAdapter(this);
		trainList.setAdapter(trainRecordAdapter);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		currentYear = i_year = c.get(Calendar.YEAR);
		currentMonth = i_month = c.get(Calendar.MONTH);
		currentDay = i_day = c.get(Calendar.DATE);
		queryUserTrain(i_year, i_month, i_day);
		resetDate(i_year, i_month, i_day);
	}

	private void queryUserTrain(final int i_year, final int i_month, final int i_day) {
		// Clearing first means an empty result or a failed query leaves an empty list rather than
		// the previous day's records.
		trainRecordAdapter.clear();
		try {
			List<Train> all = DatabaseHelper.getHelper(this).queryUserTrainList(getMyApplication().getCurrentUser().getId(), i_year, i_month, i_day);
			if (all != null && all.size() != 0) {
				trainRecordAdapter.setList(all);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void resetDate(int i_year, int i_month, int i_day) {
		// Formats the label as year-month-day with the month made one-based; year 2024, month
		// index 1, day 5 gives 2024-02-05. The right arrow is only ever hidden here, and callers
		// that move away from today make it visible again.
		tvDateTime.setText(String.format("%02d-%02d-%02d", i_year, i_month + 1, i_day));
		if (currentYear == i_year && currentMonth == i_month && currentDay == i_day) {
			tvDateRight.setVisibility(View.INVISIBLE);
		}
	}

	// true if the given date (month zero-based) is today or earlier
	private boolean isNotAfterToday(int year, int month, int day) {
		// Compares from the year down, so December 31 2023 against today January 5 2024 returns
		// true at the year check without looking at month or day.
		if (year != currentYear) {
			return year < currentYear;
		}
		if (month != currentMonth) {
			return month < currentMonth;
		}
		return day <= currentDay;
	}

	@Override
	protected void initUI() {
		trainList = (ListView) findViewById(R.id.trainList);
		tvDateLeft = (ImageView) findViewById(R.id.tvDateLeft);
		tvDateTime = (TextView) findViewById(R.id.tvDateTime);
		tvDateRight = (ImageView) findViewById(R.id.tvDateRight);
		// Hidden at start because the screen opens on today, where there is no later day to step
		// to.
		tvDateRight.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvDateLeft:
			// 前一天
			Calendar cL = Calendar.getInstance();
			// Calendar.add rolls over month and year, so stepping back from 2024, month index 2,
			// day 1 lands on 2024, month index 1, day 29.
			cL.set(i_year, i_month, i_day);
			cL.add(Calendar.DATE, -1);
			i_year = cL.get(Calendar.YEAR);
			i_month = cL.get(Calendar.MONTH);
			i_day = cL.get(Calendar.DATE);
			resetDate(i_year, i_month, i_day);
			queryUserTrain(i_year, i_month, i_day);
			trainList.startLayoutAnimation();
			// The previous day is always before today, so the forward arrow can be shown without a
			// check.
			tvDateRight.setVisibility(View.VISIBLE);
			break;
		case R.id.tvDateTime:
			// 时间点击
			int w_year = i_year, w_month = i_month, w_day = i_day;
			try {
				// The label holds a one-based month, so the parsed values reach the dialog as
				// shown; if parsing throws, the current fields are used instead.
				String[] dateSplit = tvDateTime.getText().toString().trim().split("-");
				w_year = Integer.parseInt(dateSplit[0]);
				w_month = Integer.parseInt(dateSplit[1]);
				w_day = Integer.parseInt(dateSplit[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			WheelViewDateDialog wheelViewDateDialog = new WheelViewDateDialog(this, w_day, w_month, w_year);
			wheelViewDateDialog.setOnWheelDateDialogClickListener(new WheelViewDateDialog.OnWheelDateDialogClickListener() {
				@Override
				public void onDone(String date, int y, int m, int d) {
					// The dialog returns a one-based month, so it is converted before comparing
					// with today, then shows that day like the arrows do.
					if (isNotAfterToday(y, m - 1, d)) {
						i_year = y;
						i_month = m - 1;
						i_day = d;
						// Shown before resetDate so that resetDate can hide it again when the
						// chosen day is today.
						tvDateRight.setVisibility(View.VISIBLE);
						resetDate(i_year, i_month, i_day);
						queryUserTrain(i_year, i_month, i_day);
					} else {
						TipsUtils.toast(getApplicationContext(), R.string.err_qurey);
					}
				}
			});
			wheelViewDateDialog.show();
			break;
		case R.id.tvDateRight:
			Calendar cR = Calendar.getInstance();
			cR.set(i_year, i_month, i_day);
			cR.add(Calendar.DATE, 1);
			// The step happens only when the next day is not after today; reaching today then
			// hides the arrow through resetDate.
			if (isNotAfterToday(cR.get(Calendar.YEAR), cR.get(Calendar.MONTH), cR.get(Calendar.DATE))) {
				i_year = cR.get(Calendar.YEAR);
				i_month = cR.get(Calendar.MONTH);
				i_day = cR.get(Calendar.DATE);
				resetDate(i_year, i_month, i_day);
				queryUserTrain(i_year, i_month, i_day);
				trainList.startLayoutAnimation();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Renders one training record per row: start time, done icon, duration, body label, effort,
	 * mode and a calorie bar.
	 */
	class TrainRecordAdapter extends MyBaseAdapter<Train> {
		@SuppressLint("SimpleDateFormat")
		private SimpleDateFormat format = new SimpleDateFormat("HH:mm");

		private String[] models = new String[] { "推拿按摩", "指压按摩", "肘压按摩", "针灸按摩", "刮痧按摩", "捏揉按摩" };
		private Animation animation;

		public TrainRecordAdapter(Context mContext) {
			super(mContext);
			animation = AnimationUtils.loadAnimation(mContext, R.anim.list_anim);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = getLayoutInflaterView(R.layout.item_record_view);
			Train item = getItem(position);
			TextView tvStartTime = MyBaseAdapter.ViewHolder.get(convertView, R.id.tvStartTime);
			ImageView ivIsDone = MyBaseAdapter.ViewHolder.get(convertView, R.id.ivIsDone);
			TextView tvTrainTime = MyBaseAdapter.ViewHolder.get(convertView, R.id.tvTrainTime);
			TextView tvTrainPlace = MyBaseAdapter.ViewHolder.get(convertView, R.id.tvTrainPlace);
			TextView tvTrainEfforts = MyBaseAdapter.ViewHolder.get(convertView, R.id.tvTrainEfforts);
			TextView tvTrainModel = MyBaseAdapter.ViewHolder.get(convertView, R.id.tvTrainModel);
			TextView tvCalorie = MyBaseAdapter.ViewHolder.get(convertView, R.id.tvCalorie);
			ProgressBar pbCalorie = MyBaseAdapter.ViewHolder.get(convertView, R.id.pbCalorie);

			tvStartTime.setText(format.format(new Date(item.getStartTime())));
			if (item.isTrainDone()) {
				ivIsDone.setImageResource(R.drawable.ic_is_done);
			} else {
				ivIsDone.setImageResource(R.drawable.ic_not_done);
			}

			tvTrainTime.setText(getString(R.string.time) + item.getTrainEndTime() + "/" + item.getTrainTime() + " min");
			// Model numbers map one-based onto the six labels, and any value below 1 falls back to
			// the first; model 3 picks index 2 and model 0 picks index 0.
			tvTrainPlace.setText(getString(R.string.body) + models[item.getTrainModel() - 1 < 0 ? 0 : item.getTrainModel() - 1]);
			tvTrainEfforts.setText(getString(R.string.efforts) + item.getTrainEfforts());
			tvTrainModel.setText(getString(R.string.model) + item.getTrainModel());
			double maxCalories = item.getMaxCalories();
			// Both values are truncated by the int casts, so 12.7 of 30.4 calories sets progress
			// 12 of max 30 while the text reads 12.70/30.40 Calories.
			pbCalorie.setMax((int) maxCalories);
			double currentCalories = item.getCurrentCalories();
			pbCalorie.setProgress((int) currentCalories);
			tvCalorie.setText(String.format("%.2f", currentCalories) + "/" + String.format("%.2f", maxCalories) + " Calories");

			return convertView;
		}
	}
}
