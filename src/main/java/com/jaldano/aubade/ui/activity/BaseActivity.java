/*
 * Base for the app's screens: each page layout is placed inside a shared shell layout whose title
 * bar has a title text and left and right buttons. Once the content is set, initUI, initData and
 * initEvent run in that order, so the title-bar helpers and subclass setup need setContentView
 * first. setRightBle turns the right button into a Bluetooth status control whose icon follows
 * connection callbacks and is refreshed on resume. Touching outside a focused text field hides the
 * soft keyboard.
 */
package com.jaldano.aubade.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvovio.ble.callback.BleCallbackListener;
import com.zenvovio.ble.utils.BleScanTool;
import com.zenvovio.ble.utils.BleServiceManager;
import com.zenvovio.ble.utils.TipsUtils;
import com.jaldano.aubade.MyApplication;
import com.jaldano.aubade.utils.StatusBarCompat;
import com.jaldano.melrenjl.R;

/**
 * Activity基类
 */
public abstract class BaseActivity extends AppCompatActivity {
    private TextView tvTitle;
    private Button btnTitleLeft,btnTitleRight,bleView;
    private View view;

    /**
     * Unchecked cast: the type comes from the assignment target, and a mismatch fails with
     * ClassCastException there, not here.
     */
    protected <T> T findView(int id){
        return (T)super.findViewById(id);
    }
    public View getTitleView(){
        return findView(R.id.title_layout);
    }

    /**
     * Must run after setContentView, since getRightView reads the shell. The click opens the scan
     * screen only when Bluetooth is on and BLE is supported.
     */
    protected void setRightBle(){
        bleView = getRightView(null,R.drawable.ic_ble_disconnect,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if(!BleScanTool.getInstance().isBluetoothOpen()){
                        TipsUtils.toast(getApplicationContext(), R.string.noopen_ble);
                        return;
                    }
                    if(!BleScanTool.getInstance().isSupportBLE()){
                        TipsUtils.toast(getApplicationContext(), R.string.nosupport);
                        return;
                    }
                    startActivity(new Intent(BaseActivity.this, BleScanActivity.class));
            }
        });
        if(bleView != null){
            // addListener ignores a repeat call; onDestroy removes the listener.
            BleServiceManager.getBleHelper().addListener(callback);//添加回调
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters only when setRightBle registered, keeping add and remove paired.
        if(bleView != null){
            BleServiceManager.getBleHelper().removeListener(callback);
        }
        super.onDestroy();
    }

    /**
     * Swaps the right button's icon between connected and disconnected; registered only when
     * bleView is non-null.
     */
    private BleCallbackListener callback = new BleCallbackListener() {
        @Override
        public void onConnected() {
            bleView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_ble_connected));
        }

        @Override
        public void onDisConnected(String address) {
            bleView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_ble_disconnect));
        }
    };

    @Override
    protected void onResume() {
        // Reads the current connection state so the icon is right whenever the screen returns,
        // without waiting for a callback.
        if(bleView != null){
            bleView.setBackgroundDrawable(getResources().getDrawable(BleServiceManager.getBleHelper().isDeviceConnected()?R.drawable.ic_ble_connected:R.drawable.ic_ble_disconnect));
        }
        super.onResume();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        StatusBarCompat.compat(this);//状态栏统一颜色
        super.onCreate(savedInstanceState);
    }

    @Override
    @SuppressLint("InflateParams")
    public void setContentView(int layoutResID) {
        // The shell is inflated with no parent, hence the lint suppression; the page layout is
        // then inflated straight into its ll_base_content container.
        this.view = getLayoutInflater().inflate(R.layout.activity_base, null);
        LinearLayout content = (LinearLayout) this.view.findViewById(R.id.ll_base_content);
        getLayoutInflater().inflate(layoutResID, content, true);
        super.setContentView(this.view);
        // Hooks run after the shell is the content view, so initUI can find both page and
        // title-bar views; calling setContentView from a hook would rerun them.
        initUI();
        initData();
        initEvent();
    }
    @Override
    public void setContentView(View views) {
        this.view = getLayoutInflater().inflate(R.layout.activity_base, null);
        LinearLayout content = (LinearLayout) this.view.findViewById(R.id.ll_base_content);
        // The passed view must not already have a parent, or addView throws.
        content.addView(views);
        super.setContentView(this.view);
        initUI();
        initData();
        initEvent();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Cached after the first lookup; reads this.view, so it requires setContentView first.
        if(tvTitle == null){
            tvTitle = (TextView) this.view.findViewById(R.id.tvTitle);
        }
        tvTitle.setText(title);
        setViewShow(tvTitle, true);
    }

    protected void setViewShow(View v, boolean show) {
        v.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getResources().getString(titleId));
    }

    //获取Title向右显示子控件
    protected Button getRightView(String text, int resDrawable, View.OnClickListener click){
        if(btnTitleRight == null){
            btnTitleRight = (Button) this.view.findViewById(R.id.btnTitleRight);
        }
        setViewShow(btnTitleRight, true);
        // A null text or listener leaves the button's current text or listener in place.
        if(text != null){
            btnTitleRight.setText(text);
        }
        // Zero and View.NO_ID both keep the current background; otherwise the icon is tinted with
        // the status bar colour, unlike the left button's icon.
        if(resDrawable != View.NO_ID && resDrawable != 0){
            Drawable drawable = getResources().getDrawable(resDrawable);
            DrawableCompat.setTint(drawable, getResources().getColor(R.color.status_bar_color));
            btnTitleRight.setBackgroundDrawable(drawable);
        }
        if(click != null){
            btnTitleRight.setOnClickListener(click);
        }
        return btnTitleRight;
    }

    //获取Title向左显示子控件
    protected Button getLeftView(String text, int resDrawable, View.OnClickListener clickListener){
        if(btnTitleLeft == null){
            btnTitleLeft = (Button)this.view.findViewById(R.id.btnTitleLeft);
        }
        setViewShow(btnTitleLeft, true);
        if(text != null){
            btnTitleLeft.setText(text);
        }
        if(resDrawable != View.NO_ID && resDrawable != 0){
            btnTitleLeft.setBackgroundDrawable(getResources().getDrawable(resDrawable));
        }
        if(clickListener != null){
            btnTitleLeft.setOnClickListener(clickListener);
        }
        return btnTitleLeft;
    }

    //左返回键点击关闭
    protected void setLeftViewWillBack(){
        getLeftView(null, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化控件
     */
    protected abstract void initUI();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化事件
     */
    protected abstract void initEvent();

    //获取自定义的Application
    protected MyApplication getMyApplication(){
        return (MyApplication)getApplication();
    }

    /**
     * 点击空白区域自动隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The keyboard check runs once per gesture, on the first finger down, before normal
        // dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions follow the usual dispatch path: the window first, then onTouchEvent if no
        // view consumed the event.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    public boolean isShouldHideInput(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            // Edges are exclusive. Example: an EditText at (40, 200) sized 300 by 80 spans x 40 to
            // 340 and y 200 to 280; a touch at (100, 250) keeps the keyboard, while (100, 300) or
            // exactly x = 40 hides it.
            int left = leftTop[0],top = leftTop[1],bottom=top+v.getHeight(),right=left+v.getWidth();
            if (event.getX() > left && event.getX() < right
                && event.getY() > top&& event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
