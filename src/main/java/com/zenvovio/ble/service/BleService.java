/*
 * Android service that owns one BleHelper, registers its own callback listener on it, and gives
 * bound clients both the service and the helper through a binder. When services are discovered,
 * the listener first enables notifications and then, one second later, writes the get-data
 * command. Each notification from the device is logged. A work frame that reports an active state
 * opens the training timer screen with a Train built from the parsed values, unless either
 * training screen is already on top. onDestroy disconnects the helper.
 */
package com.zenvovio.ble.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.zenvovio.ble.callback.BleCallbackListener;
import com.zenvovio.ble.utils.BleHelper;
import com.zenvovio.ble.utils.DebugLog;
import com.zenvovio.ble.utils.TipsUtils;
import com.jaldano.aubade.MyApplication;
import com.jaldano.aubade.entity.Train;
import com.jaldano.aubade.entity.User;
import com.jaldano.aubade.ui.activity.TrainDataActivity;
import com.jaldano.aubade.ui.activity.TrainTimerActivity;
import com.jaldano.aubade.utils.BleDataHelper;
import com.jaldano.melrenjl.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 该类功能: 蓝牙通信服务
 */
@SuppressLint("NewApi")
public class BleService extends Service {

    /**
     * Created in onCreate and handed out by the binder, so it is null before onCreate runs.
     */
    private BleHelper mBleHelper = null;
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void onCreate() {
        // The listener field initializer runs during construction, before onCreate, so listener is
        // already non-null when it is added here.
        mBleHelper = new BleHelper(this);
        mBleHelper.addListener(listener);
        DebugLog.i("onCreate");
        super.onCreate();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DebugLog.i("onUnbind");
        // Returning true asks the system to call onRebind, rather than onBind, when clients bind
        // again after all have unbound.
        return true;
    }

    @Override
    public void onDestroy() {
        mBleHelper.disconnect();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder, but every binder exposes the same service instance and
        // helper.
        return new BleServiceBinder();
    }

    public class BleServiceBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }

        public BleHelper getBleHelper() {
            return mBleHelper;
        }

    }

    BleCallbackListener listener = new BleCallbackListener() {

        @Override
        public void onConnected() {
            TipsUtils.toast(getApplicationContext(), R.string.connected);
            DebugLog.i(getString(R.string.connected));
        }

        @Override
        public void onDisConnected(String address) {
            DebugLog.i("已断开");
        }

        @Override
        public void onTimeOut(int timeOutType) {
            // Timeout types other than the two constants are ignored.
            switch (timeOutType) {
                case BleCallbackListener.TIMEOUTTYPE_CONNECT:
                    TipsUtils.toast(getApplicationContext(), R.string.connect_timeout);
                    DebugLog.i(getString(R.string.connect_timeout));
                    break;
                case BleCallbackListener.TIMEOUTTYPE_DISCOVERSERVICES:
                    TipsUtils.toast(getApplicationContext(), R.string.error_tips_reconnect);
                    DebugLog.i(getString(R.string.error_tips_reconnect));
                    break;
            }
        }

        @Override
        public void onConnecting() {
            DebugLog.i("连接中...");
        }

        @Override
        public void onServicesDiscovered() {
            DebugLog.i("发现了服务");
            //通知1
            boolean setNotifyStatus1 = BleDataHelper.setNotify(mBleHelper);
            DebugLog.i(setNotifyStatus1 ? "通知1 操作成功" : "通知1 操作失败!");
            //命令 APP 从 Aubade 获取数据
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean write = BleDataHelper.write(mBleHelper, BleDataHelper.toGetData());
                    DebugLog.i(write ? "成功->APP 向 Aubade 发送命令获取数据" : "失败->APP 向 Aubade 发送命令获取数据");
                }
            }, 1000);
        }

        @Override
        public void onBlueToothError(int error) {
        }

        @Override
        public void onDescriptorWrite(BluetoothGattDescriptor descriptor) {
            UUID mCharacteristicUUID = descriptor.getCharacteristic().getUuid();
            DebugLog.e("onDescriptorWrite=" + mCharacteristicUUID.toString());
            // Only a descriptor belonging to UUID_CHARACTER confirms that notification 1 was fully
            // enabled; other descriptors are just logged.
            if (mCharacteristicUUID.equals(BleDataHelper.UUID_CHARACTER)) {
                DebugLog.i("通知1 完全成功");
            }
        }

        @Override
        public void onReliableWriteCompleted() {
            DebugLog.i("onReliableWriteCompleted");
            super.onReliableWriteCompleted();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic) {
            // Compares the written bytes with the get-data command, so only that specific write is
            // reported as confirmed.
            if (BleDataHelper.equals(characteristic.getValue(), BleDataHelper.toGetData())) {
                DebugLog.i("完全成功->APP 向 Aubade 发送命令获取数据");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            DebugLog.i("BLE设备返回:" + BleDataHelper.bytesToHex(value));
            // Frames that are not work commands are only logged.
            if (BleDataHelper.isWorkCMD(value)) {
                boolean parserWorkStatus = BleDataHelper.parserWorkStatus(value);
                DebugLog.i("工作状态=" + parserWorkStatus);

                // Indices follow the log format: 0 mode, 1 minutes, 2 seconds, 3 intensity, 4 body
                // part; for example data {2, 15, 30, 5, 1} gives a Train with place 1, time 15,
                // model 2 and efforts 5.
                int[] data = BleDataHelper.parserWorkData(value);
                DebugLog.i(String.format("模式%d,时间%d分,时间%d秒,强度%d,部位%d", data[0], data[1], data[2], data[3], data[4]));
                if (parserWorkStatus) {
                    //判断训练页面是否在前台
                    try {
                        // Each check queries the top task separately; if that query fails, both
                        // see an empty name, neither matches, and the jump happens.
                        if (!isTrainTimerActivityRunning() && !isTrainDataActivityRunning()) {
                            // 不在时跳到训练计时页面
                            TipsUtils.toast(getApplicationContext(), R.string.isrunning_jump);
                            DebugLog.i(String.format("模式%d,时间%d分,时间%d秒,强度%d,部位%d", data[0], data[1], data[2], data[3], data[4]));
                            Intent i = new Intent(BleService.this, TrainTimerActivity.class);
                            int trainPlace = data[4];
                            int trainTime = data[1];
                            int trainModel = data[0];
                            int trainEfforts = data[3];
                            long startTime = System.currentTimeMillis();
                            String startDate = dateFormat.format(new Date(startTime));
                            Train mTrain = new Train(getCurrentUser().getId(), trainPlace, trainTime, trainModel, trainEfforts, startTime, startDate);
                            i.putExtra("Train", mTrain);
                            i.putExtra("isFromService", true);
                            // Starting an activity from a Service context requires
                            // FLAG_ACTIVITY_NEW_TASK.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    }catch (Exception e){
                        // For example, no current user is set.
                        e.printStackTrace();
                    }
                }
            }
        }

    };

    /**
     * 判断训练计时页面是否在运行
     */
    public boolean isTrainTimerActivityRunning() {
        String className = getCurrentTask();
        String mTrainTimerActivity = TrainTimerActivity.class.getSimpleName();
        // Suffix match on the simple name, so any top activity whose full class name ends with
        // this name counts as running.
        return className.endsWith(mTrainTimerActivity);
    }

    /**
     * 判断训练数据页面是否在运行
     */
    public boolean isTrainDataActivityRunning() {
        String className = getCurrentTask();
        String mTrainDataActivity = TrainDataActivity.class.getSimpleName();
        return className.endsWith(mTrainDataActivity);
    }

    private String getCurrentTask() {
        String className;
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for at most one task, the most recent one, whose top activity is taken as the
            // foreground screen.
            List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
            ComponentName componentName = runningTaskInfo.get(0).topActivity;
            className = componentName.getClassName();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as an empty task list, yields an empty name, which matches neither
            // training screen.
            className = "";
        }
        return className;
    }

    private User getCurrentUser() {
        // 当前用户账户
        MyApplication myApplication = (MyApplication) getApplication();
        return myApplication.getCurrentUser();
    }

}
