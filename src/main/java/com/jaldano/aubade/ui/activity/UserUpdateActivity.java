/*
 * Edits one user profile, either a new one or a serialized User passed in the intent, and writes
 * it to the ORMLite user table on an AsyncTask. Each text view shows formatted text while its tag
 * holds the numeric gender, age, height or weight that save reads back, so every initializer and
 * picker sets both. CHANGE_TYPE chooses between add defaults and loading the passed user. save
 * validates the nickname and tags and falls back to a gender avatar. It then updates by the
 * original id or creates a row, and on success the saved user becomes current and the screen
 * closes.
 */
package com.jaldano.aubade.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.zenvovio.ble.utils.BleServiceManager;
import com.zenvovio.ble.utils.TipsUtils;
import com.jaldano.aubade.MyApplication;
import com.jaldano.aubade.entity.User;
import com.jaldano.aubade.ui.dialog.DialogTakePhoto;
import com.jaldano.aubade.ui.dialog.WheelViewDialog;
import com.jaldano.aubade.ui.view.CircleImageView;
import com.jaldano.aubade.utils.BitmapUtil;
import com.jaldano.aubade.utils.DatabaseHelper;
import com.jaldano.aubade.utils.PreferencesHelper;
import com.jaldano.melrenjl.R;

import java.sql.SQLException;

/**
 * 用户编辑页面
 */
public class UserUpdateActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Extra key whose value is CHANGE_TYPE_UPDATE or CHANGE_TYPE_ADD; any other value leaves the
	 * tags null, so save stops at the gender check.
	 */
	public static final String CHANGE_TYPE = "CHANGE_TYPE";
	public static final int CHANGE_TYPE_UPDATE = 1;
	public static final int CHANGE_TYPE_ADD = 2;
	private CircleImageView ciImage;
	private EditText etNickName;
	private TextView tvGender;
	private TextView tvAge;
	private TextView tvHeight;
	private TextView tvWeight;
	private Dao<User, Integer> userDao;
	private User user;
	/**
	 * Stays -1 without an intent; saveToSQLite treats every value except CHANGE_TYPE_UPDATE as a
	 * create.
	 */
	private int current_change_type = -1;
	/**
	 * Starting values for the add form and for the wheels when a tag is missing; defHeight also
	 * replaces stored heights above 240.
	 */
	private int defAge = 25, defHeight=170, defWeight=70;
	private static final int PICK_IMAGE_REQUESTCODE = 4;
	private Bitmap imageBitmap;
	/**
	 * Once a photo returns from the picker, gender changes stop swapping the avatar and save no
	 * longer substitutes a default.
	 */
	private boolean isPickImage;
	/**
	 * The whole nickname must be CJK characters from U+4E00 to U+9FA5, ASCII letters or digits, so
	 * spaces and punctuation are rejected.
	 */
	final String regex = "([\u4e00-\u9fa5]||[A-Za-z0-9])+";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		// Expects initUI and initData to have set the view fields and userDao, since both branches
		// use them.
		parserIntent();
		setLeftViewWillBack();
		getRightView(getString(R.string.save), -1,this);
		BleServiceManager.getBleHelper().setAutoReConnectToDevice(false, null);
	}
	private void fixVersionCodeFor2() {
		// Runs once: after a height above 240 is reset to defHeight and written back, the fix2
		// flag skips it later. A failed version lookup leaves code 0, and no reset or a failed
		// update leaves the flag unset, so the check repeats.
		if(!PreferencesHelper.getInstance().getFix2()){
			int code = 0;
			try {
				code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if(code>=3){//修正身高问题
				if(user!=null && user.getHeight()>240){
					user.setHeight(defHeight);
					try {
						userDao.update(user);
						PreferencesHelper.getInstance().setFix2(true);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	private void initUserMessage() {
		if (user != null) {
			String base64 = user.getImage();
			if (base64 != null) {
				byte[] b = null;
				try {
					// A malformed string is caught and leaves b null, so no image is set.
					b = Base64.decode(base64, Base64.DEFAULT);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (b != null && b.length > 0) {
					imageBitmap = BitmapFactory.decodeByteArray(b, 0,
							b.length);
					ciImage.setImageBitmap(imageBitmap);
				}
			}
			etNickName.setText(user.getNickName());
			// Gender 1 shows as woman and any other value as man; the tag keeps the raw value.
			tvGender.setText(user.getGender() == 1 ? R.string.woman : R.string.man);
			tvGender.setTag(user.getGender());
			tvAge.setText(user.getAge() + getString(R.string.age));
			tvAge.setTag(user.getAge());
			tvHeight.setText(user.getHeight() + "cm");
			tvHeight.setTag(user.getHeight());
			tvWeight.setText(user.getWeight() + "kg");
			tvWeight.setTag(user.getWeight());
		} else {
			ciImage.setImageResource(R.drawable.ic_boy);
		}
	}

	private void parserIntent() {
		Intent intent = getIntent();
		if(intent != null){
			current_change_type = intent.getIntExtra(CHANGE_TYPE, -1);
			switch (current_change_type) {
			case CHANGE_TYPE_UPDATE:
				setTitle(R.string.edit_user);
				// Its id is reused by saveToSQLite so the update targets this row.
				this.user = (User) intent.getSerializableExtra("user");
				// Runs before the form is filled so the corrected height is what shows.
				fixVersionCodeFor2();//修正身高问题
				initUserMessage();
				break;
			case CHANGE_TYPE_ADD:
				setTitle(R.string.add_user);
				tvGender.setText(R.string.man);
				tvGender.setTag(0);
				tvAge.setText(defAge + getString(R.string.age));
				tvAge.setTag(defAge);
				tvHeight.setText(defHeight + "cm");
				tvHeight.setTag(defHeight);
				tvWeight.setText(defWeight + "kg");
				tvWeight.setTag(defWeight);
				break;
			}
		}
	}
	
	
	@Override
	protected void initEvent() {
		ciImage.setOnClickListener(this);
		tvGender.setOnClickListener(this);
		tvAge.setOnClickListener(this);
		tvHeight.setOnClickListener(this);
		tvWeight.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		try {
			userDao = DatabaseHelper.getHelper(UserUpdateActivity.this).getUserDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initUI() {
		ciImage = (CircleImageView) findViewById(R.id.ciImage);
		ciImage.setBorderWidth(5);
		ciImage.setBorderColor(0x88ffffff);
		etNickName = (EditText) findViewById(R.id.etNickName);
		tvGender = (TextView) findViewById(R.id.tvGender);
		tvAge = (TextView) findViewById(R.id.tvAge);
		tvHeight = (TextView) findViewById(R.id.tvHeight);
		tvWeight = (TextView) findViewById(R.id.tvWeight);
	}
	private boolean isSaving;
	/**
	 * Checks nickname, then gender, age, height and weight tags, stopping at the first failure
	 * with its own toast.
	 */
	public void  save(){
		String nickStr = etNickName.getText().toString();
		if(nickStr.trim().length()==0){
			TipsUtils.toast(getApplicationContext(), R.string.tip_nick);
		}else if(!nickStr.matches(regex)){
			TipsUtils.toast(getApplicationContext(), R.string.tip_nick_err);
		}else{
			Object tag = tvGender.getTag();
			if(tag == null){
				TipsUtils.toast(getApplicationContext(), R.string.tip_sex);
			}else{
				Object tag_age = tvAge.getTag();
				if(tag_age == null){
					TipsUtils.toast(getApplicationContext(), R.string.tip_age);
				}else{
					Object tag_height = tvHeight.getTag();
					if(tag_height == null){
						TipsUtils.toast(getApplicationContext(), R.string.tip_height);
					}else{
						Object tag_weight = tvWeight.getTag();
						if(tag_weight == null){
							TipsUtils.toast(getApplicationContext(), R.string.tip_weight);
						}else{
							// Without a photo, tag 1 picks ic_girl and anything else ic_boy; if a
							// pick was recorded but no bitmap exists, saving stops instead.
							if(imageBitmap == null){
								if(isPickImage){
									TipsUtils.toast(getApplicationContext(), R.string.tip_head);
									return;
								}
								int gender = 0;
								tag = tvGender.getTag();
								if(tag != null && (Integer)tag == 1){
									gender = 1;
								}
								imageBitmap = BitmapFactory.decodeResource(getResources(), gender==0?R.drawable.ic_boy:R.drawable.ic_girl);
							}
							// isSaving is true from onPreExecute to onPostExecute, so repeated
							// taps cannot start a second write.
							if(!isSaving)
							saveToSQLite(nickStr, (Integer)tag, (Integer)tag_age, (Integer)tag_height, (Integer)tag_weight, imageBitmap);
						}
					}
				}
			}
		}
	}
	private void saveToSQLite(final String nickStr, final int gender, final int tag_age,final int tag_height,final int tag_weight,final Bitmap bitmap){
		new AsyncTask<Void, Void, Boolean>(){
			ProgressDialog show;
			@Override
			protected void onPreExecute() {
				isSaving = true;
				super.onPreExecute();
				show = ProgressDialog.show(UserUpdateActivity.this, null, getString(R.string.saving), true, false);
			}
			
			@Override
			protected Boolean doInBackground(Void... params) {
				int i = 0;
				try {
					User user = new User(nickStr, gender, tag_age, tag_height, tag_weight,
							Base64.encodeToString(BitmapUtil.getBytes(bitmap), Base64.DEFAULT));
					if(current_change_type == CHANGE_TYPE_UPDATE){
						user.setId(UserUpdateActivity.this.user.getId());
						i = userDao.update(user);
					}else{
						i = userDao.create(user);
					}
					((MyApplication)getApplication()).setCurrentUser(user);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// Success means exactly one affected row; an exception leaves i at 0 and reports
				// failure.
				return i==1;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				TipsUtils.toast(getApplicationContext(), result?R.string.save_ok:R.string.save_faild);
				isSaving = false;
				if(show != null) show.dismiss();
				if(result){
					finish();
				}
			}
		}.execute();
	}
	
	public void  onCancel(View v){
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ciImage:
			
			Intent i = new Intent(this, DialogTakePhoto.class);
			startActivityForResult(i, PICK_IMAGE_REQUESTCODE);
			break;
		case R.id.tvGender:
			setGender();
			break;
		case R.id.tvAge:
			setAge();
			break;
		case R.id.tvHeight:
			setHeight();
			break;
		case R.id.tvWeight:
			setWeight();
			break;
		case R.id.btnTitleRight:
			save();
			break;
		}
	}
	private void setHeight() {
		// 181 entries cover 60 to 240 cm, so a value maps to index value-60: 170 cm opens at index
		// 110, and onDone adds 60 back.
		String[] list = new String[181];
		for(int j=0; j<list.length; j++){
			list[j] = String.valueOf(j+60);
		}
		int wheel = defHeight;
		Object tag = tvHeight.getTag();
		if(tag !=null){
			wheel = (Integer)tag;
		}
		new WheelViewDialog(this,
				getString(R.string.height),
				list, wheel-60,
				new WheelViewDialog.OnWheelSelectedDialogListener() {
					@Override
					public void onDone(String[] nowSelcetedDatas, int which) {
						tvHeight.setText(nowSelcetedDatas[which]+"cm");
						tvHeight.setTag(which+60);
					}
				}).show();
	}
	private void setWeight() {
		// 151 entries cover 30 to 180 kg; the default 70 kg opens at index 40.
		String[] list = new String[151];
		for(int j=0; j<list.length; j++){
			list[j] = String.valueOf(j+30);
		}
		int wheel = defWeight;
		Object tag = tvWeight.getTag();
		if(tag !=null){
			wheel = (Integer)tag;
		}
		new WheelViewDialog(this,
				getString(R.string.weight),
				list, wheel-30,
				new WheelViewDialog.OnWheelSelectedDialogListener() {
					@Override
					public void onDone(String[] nowSelcetedDatas, int which) {
						tvWeight.setText(nowSelcetedDatas[which]+"kg");
						tvWeight.setTag(which+30);
					}
				}).show();
	}
	private void setAge() {
		// 75 entries cover ages 6 to 80; the default 25 opens at index 19.
		String[] list = new String[75];
		for(int j=0; j<list.length; j++){
			list[j] = String.valueOf(j+6);
		}
		int wheel = defAge;
		Object tag = tvAge.getTag();
		if(tag !=null){
			wheel = (Integer)tag;
		}
		new WheelViewDialog(this,
				getString(R.string.age_year),
				list, wheel-6,
				new WheelViewDialog.OnWheelSelectedDialogListener() {
					@Override
					public void onDone(String[] nowSelcetedDatas, int which) {
						tvAge.setText(nowSelcetedDatas[which]+getString(R.string.age));
						tvAge.setTag(which+6);
					}
				}).show();
	}
	private void setGender() {
		// Index 0 is man and 1 is woman, the same encoding as the tag and User gender.
		int wheel = 0;
		Object tag = tvGender.getTag();
		if(tag !=null && (Integer)tag == 1){
			wheel = 1;
		}
		new WheelViewDialog(this,
				getString(R.string.sex),
				new String[]{getString(R.string.man), getString(R.string.woman)}, wheel,
				new WheelViewDialog.OnWheelSelectedDialogListener() {
					@Override
					public void onDone(String[] nowSelcetedDatas, int which) {
						tvGender.setText(which==0?R.string.man:R.string.woman);
						tvGender.setTag(which);
						if(!isPickImage){
							ciImage.setImageResource(which==0?R.drawable.ic_boy:R.drawable.ic_girl);
						}
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_IMAGE_REQUESTCODE && resultCode==RESULT_OK) {
			Bundle extras = data.getExtras(); 
	        if (extras != null) { 
	            // The picked bitmap comes from the data extra; a result without extras leaves the
	            // image and isPickImage unchanged.
	            Bitmap photo = (Bitmap) extras.getParcelable("data"); 
	            imageBitmap = photo;
	            ciImage.setImageBitmap(photo);
	            isPickImage = true;
	        }
	    }
		
	}

}
