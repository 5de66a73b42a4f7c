/*
 * Lists the current user's training plans and lets the user add, edit or delete them and toggle a
 * saved alarm switch. initUI binds the list and the add button, and initData creates the adapter
 * and the title-bar alarm button. initEvent then hooks item callbacks onto that adapter, so it
 * needs initData to have run first. Each onResume reloads the plans on a background task, and a
 * successful delete triggers the same reload.
 */
package com.jaldano.aubade.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.zenvovio.ble.utils.TipsUtils;
import com.jaldano.aubade.entity.TrainPlan;
import com.jaldano.aubade.ui.adapter.PlanListAdapetr;
import com.jaldano.aubade.utils.DatabaseHelper;
import com.jaldano.aubade.utils.PreferencesHelper;
import com.jaldano.melrenjl.R;

import java.sql.SQLException;
import java.util.List;

public class TrainPlanActivity extends BaseActivity {
	private ListView planList;
	private PlanListAdapetr planListAdapetr;
	/**
	 * True from onPreExecute until onPostExecute, which keeps initPlanData from starting a second
	 * load while one is still running.
	 */
	private boolean loading;
	private DatabaseHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_plan);
		setTitle(R.string.title_train_s);
		setLeftViewWillBack();
	}

	@Override
	protected void initEvent() {
		planListAdapetr.setOnItemScrollListener(mOnItemScrollListener);
	}

	@Override
	protected void initData() {
		planListAdapetr = new PlanListAdapetr(this);
		planList.setAdapter(planListAdapetr);
		boolean status = PreferencesHelper.getInstance().getAlarmStatus();
		Button rightView = getRightView(status?getString(R.string.alarm_open):getString(R.string.alarm_close), -1, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the state the button currently shows, so each click flips it. With
				// status true the text is alarm_open and the tag is true; a click shows
				// alarm_close, sets the tag to false and saves false. A null tag falls into the
				// else branch.
				Object tag = v.getTag();
				if (tag != null && !(Boolean) tag) {// close
					((Button) v).setText(R.string.alarm_open);
					v.setTag(true);
				} else {
					((Button) v).setText(R.string.alarm_close);// open
					v.setTag(false);
				}
				PreferencesHelper.getInstance().setAlarmStatus((Boolean) v.getTag());
			}
		});
		rightView.setPadding(0, 0, 10, 0);
		// The tag must be set here because the listener reads it; the text above was chosen from
		// the same saved status.
		rightView.setTag(status);
		rightView.setTextSize(14.0f);
	}

	@Override
	protected void initUI() {
		planList = findView(R.id.planList);
		findViewById(R.id.planAdd).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TrainPlanActivity.this, TrainDataActivity2.class).putExtra(TrainDataActivity2.CHANGE_TYPE, TrainDataActivity2.CHANGE_TYPE_ADD));
			}
		});
	}

	@Override
	protected void onResume() {
		initPlanData();
		super.onResume();
	}

	private void initPlanData() {
		if (helper == null) {
			helper = DatabaseHelper.getHelper(this);
		}
		// execute() runs onPreExecute on the calling thread before it returns, so the flag is
		// already set for any later call on the UI thread.
		if (!loading) {
			new AsyncTask<Void, Void, List<TrainPlan>>() {
				protected void onPreExecute() {
					loading = true;
					super.onPreExecute();
				}

				@Override
				protected List<TrainPlan> doInBackground(Void... params) {
					try {
						return helper.queryUserTrainPlanList(getMyApplication().getCurrentUser().getId());
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}

				protected void onPostExecute(List<TrainPlan> result) {
					planListAdapetr.setList(result);
					loading = false;
					super.onPostExecute(result);
				}
			}.execute();
		}
	}

	private PlanListAdapetr.OnItemScrollListener mOnItemScrollListener = new PlanListAdapetr.OnItemScrollListener() {
		@Override
		public void onItemClick(int position, View view) {
			// CHANGE_TYPE_UPDATE opens an existing plan for editing and passes it as a Serializable;
			// CHANGE_TYPE_ADD is used for a new plan.
			startActivity(new Intent(TrainPlanActivity.this, TrainDataActivity2.class).putExtra(TrainDataActivity2.CHANGE_TYPE, TrainDataActivity2.CHANGE_TYPE_UPDATE)
					.putExtra("TrainPlan", planListAdapetr.getItem(position)));
		}

		@Override
		public void onDeleteClick(int position, View view) {
			try {
				int row = helper.getTrainPlanDao().deleteById(planListAdapetr.getItem(position).getId());
				// Only a positive deleted-row count counts as success and reloads the list.
				if (row > 0) {
					TipsUtils.toast(getApplicationContext(), R.string.delete_ok);
					initPlanData();
				} else {
					TipsUtils.toast(getApplicationContext(), R.string.delete_faild);
				}
			} catch (SQLException e) {
				e.printStackTrace();
				TipsUtils.toast(getApplicationContext(), R.string.delete_faild);
			}
		}
	};

}
