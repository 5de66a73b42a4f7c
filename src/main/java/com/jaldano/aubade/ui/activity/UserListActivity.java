/*
 * Lists the stored users from the ORMLite user table and routes each row action: tapping a row
 * makes that user current and opens MainSetActivity, update opens UserUpdateActivity with the user
 * attached, and delete asks for confirmation before removing the row. The list is reloaded in
 * every onResume, so edits made in UserUpdateActivity show on return. Two Back presses within two
 * seconds close the screen.
 */
package com.jaldano.aubade.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;
import com.zenvovio.ble.utils.TipDialog;
import com.zenvovio.ble.utils.TipsUtils;
import com.jaldano.aubade.entity.User;
import com.jaldano.aubade.ui.adapter.UserListAdapetr;
import com.jaldano.aubade.utils.DatabaseHelper;
import com.jaldano.melrenjl.R;

import java.sql.SQLException;

public class UserListActivity extends BaseActivity {

	private ListView userList;
	private UserListAdapetr mUserListAdapetr;
	private Dao<User, Integer> userDao;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_list);
		setTitle(R.string.title_userlist);
		setLeftViewWillBack();
	}

	@Override
	protected void initEvent() {
		// The adapter is created in initData, so that step must have run before this one.
		mUserListAdapetr.setOnItemScrollListener(userItemlistener);
		
		findViewById(R.id.userAdd).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserListActivity.this, UserUpdateActivity.class).putExtra(UserUpdateActivity.CHANGE_TYPE, UserUpdateActivity.CHANGE_TYPE_ADD));
			}
		});
	}
	@Override
	protected void initData() {
		// userList is bound in initUI, which must run before this.
		mUserListAdapetr = new UserListAdapetr(this);
		userList.setAdapter(mUserListAdapetr);
		try {
			userDao = DatabaseHelper.getHelper(UserListActivity.this).getUserDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void initUI() {
		userList = (ListView) findViewById(R.id.userList);
	}
	
	private UserListAdapetr.OnItemScrollListener userItemlistener = new UserListAdapetr.OnItemScrollListener() {

		@Override
		public void onDeleteClick(final int position,View v) {
			new TipDialog(UserListActivity.this, getString(R.string.tip_delete_user), getString(R.string.cancel), getString(R.string.ok)).show(null, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						userDao.delete(mUserListAdapetr.getItem(position));
					} catch (SQLException e) {
						e.printStackTrace();
					}
					// Requeries whether or not the delete threw, so the list always reflects the
					// table.
					queryUsers();
				}
			});
		}

		@Override
		public void onUpdateClick(int position,View v) {
			startActivity(new Intent(UserListActivity.this, UserUpdateActivity.class).putExtra(UserUpdateActivity.CHANGE_TYPE, UserUpdateActivity.CHANGE_TYPE_UPDATE).putExtra("user", mUserListAdapetr.getItem(position)));
		}

		@Override
		public void onItemClick(int position, View v) {
			getMyApplication().setCurrentUser(mUserListAdapetr.getItem(position));
			startActivity(new Intent(UserListActivity.this, MainSetActivity.class));
		}
	};
	@Override
	protected void onResume() {
		// Reloading here picks up rows added or edited in UserUpdateActivity.
		queryUsers();
		super.onResume();
	}
	
	private void queryUsers() {
		try {
			// If the query throws, the adapter keeps its previous list.
			mUserListAdapetr.setList(userDao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private long exitTime;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed; other keys, such as volume, go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			// exitTime starts at 0, so the first press always shows the hint and records the time;
			// a second press within 2000 ms of that finishes.
			if(System.currentTimeMillis() - exitTime > 2000){
				TipsUtils.toast(getApplicationContext(), R.string.click2exit);
				exitTime = System.currentTimeMillis();
			}else{
				finish();
			}
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
