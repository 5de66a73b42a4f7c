/*
 * Polls the clock every ten seconds while the service runs, and posts a reminder notification when
 * the current user has a training plan whose alert time matches the current hour and minute. Each
 * start restarts the polling chain on the handler. Each tick formats the time and skips a minute
 * already alerted; otherwise, when the alarm preference is on, it passes the time to load. load
 * queries the database on a worker thread, then on the main thread records the alerted minute,
 * posts the notification and advances the shared id. onDestroy stops the chain.
 */
package com.jaldano.aubade.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.zenvovio.ble.utils.DebugLog;
import com.jaldano.aubade.MyApplication;
import com.jaldano.aubade.entity.TrainPlan;
import com.jaldano.aubade.ui.activity.TrainDataActivity;
import com.jaldano.aubade.utils.DatabaseHelper;
import com.jaldano.aubade.utils.PreferencesHelper;
import com.jaldano.melrenjl.R;

import java.util.Calendar;
import java.util.List;

/**
 * 闹铃服务类
 */
public class AlarmService extends Service {
    private NotificationManager mNotificationManager;//消息Manager
    /**
     * Notification id and PendingIntent request code; starts at 1 in each service instance, so
     * after a restart new reminders reuse ids and replace any still-shown notification with the
     * same id.
     */
    int id = 1;
    private static final int HANDLER_ALARM = 1;//闹铃启动
    private DatabaseHelper helper;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // 获取系统服务来初始化服务管理
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        //创建数据访问接口对象
        if (helper == null) {
            helper = DatabaseHelper.getHelper(this);
        }
        DebugLog.i("AlarmService已启动");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Clearing queued ticks first keeps one ten-second chain however often the service is
        // started.
        mHandler.removeMessages(HANDLER_ALARM);
        mHandler.sendEmptyMessage(HANDLER_ALARM);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 闹钟定时发送10秒钟一次检测
     */
    private String alertedTime;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_ALARM:
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(System.currentTimeMillis());
                    // Zero-padded 24-hour time: 7:05 in the morning gives "07:05", 19:30 gives
                    // "19:30". The minute check below only matches a plan whose getAlertTime()
                    // text has this exact form.
                    String time = String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
                    // alertedTime holds the alert time last notified, so the six or so ticks inside
                    // that same minute post nothing more.
                    if (!time.equalsIgnoreCase(alertedTime)) {
                        if (PreferencesHelper.getInstance().getAlarmStatus()) {
                            load(time);
                        }
                    } else {
                        DebugLog.e("正在闹铃..." + time);
                    }
                    // Rescheduled unconditionally until onDestroy, so polling continues whether the
                    // alarm setting is on or off and whether or not the query ran.
                    mHandler.sendEmptyMessageDelayed(HANDLER_ALARM, 10*1000);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 从本地数据库查询计划表中是否有计划
     * @param time
     */
    private void load(String time) {
        // doInBackground runs on a worker thread; onPostExecute runs on the main thread, the same
        // thread as the handler, so alertedTime and id are only written there.
        new AsyncTask<String, Void, List<TrainPlan>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<TrainPlan> doInBackground(String... params) {
                List<TrainPlan> list = null;
                try {
                    // Any failure, such as no current user, is caught and returns null, which
                    // onPostExecute treats as no plans.
                    list = helper.queryUserTrainPlanWitchTime(getMyApplication().getCurrentUser().getId(),params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<TrainPlan> result) {
                if(result != null){
                    for(TrainPlan trainPlan:result){
                        DebugLog.e("时间到:"+trainPlan.getAlertTime());
                        // Set before building, so the minute counts as alerted even if the
                        // notification below fails.
                        alertedTime = trainPlan.getAlertTime();
                        try{
                            Bitmap btm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                            // If the user lookup returns null, getNickName throws and the catch
                            // drops this notification.
                            String data = String.format("%s 你好 按摩时间到了:%s,按摩部位:%s,按摩时长:%s,按摩力度:%s",
                                    helper.getUserDao().queryForId(trainPlan.getUser_id()).getNickName(),
                                    trainPlan.getAlertTime(),trainPlan.getTrainPlace()+"",trainPlan.getTrainTime()+" min",trainPlan.getTrainEfforts()+"");
                            NotificationCompat.Builder mBuilder =
                                    new NotificationCompat.Builder(AlarmService.this)
                                            .setSmallIcon(R.drawable.ic_launcher)
                                            .setContentTitle("按摩计划提醒")
                                            .setContentText(data);
                            mBuilder.setTicker(data);
                            mBuilder.setLargeIcon(btm);
                            mBuilder.setSound(RingtoneManager.getActualDefaultRingtoneUri(AlarmService.this, RingtoneManager.TYPE_NOTIFICATION));
                            // Per the platform vibration pattern: wait 2 s, vibrate 1 s, pause 4
                            // s.
                            mBuilder.setVibrate(new long[]{2000, 1000, 4000});
                            // The reminder stays shown after it is tapped.
                            mBuilder.setAutoCancel(false);
                            // Creates an explicit intent for an Activity in your app
                            Intent resultIntent = new Intent(AlarmService.this, TrainDataActivity.class);
                            resultIntent.putExtra("TrainPlan",trainPlan);
                            // The notification id is the request code, so each notification keeps
                            // its own PendingIntent and plan.
                            PendingIntent resultPendingIntent=
                                    PendingIntent.getActivity(AlarmService.this, id, resultIntent,
                                            PendingIntent.FLAG_UPDATE_CURRENT);
                            mBuilder.setContentIntent(resultPendingIntent);
                            mNotificationManager.notify(id, mBuilder.build());
                            // Advanced only after notify succeeds, so a failed build leaves the id
                            // for the next reminder.
                            id++;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Only the first matching plan is handled per query, whether or not its
                        // notification was posted.
                        break;
                    }
                }
                super.onPostExecute(result);
            }
        }.execute(new String[]{time});
    }

    @Override
    public void onDestroy() {
        // Stops polling; a query already running still completes and may post one more reminder.
        mHandler.removeMessages(HANDLER_ALARM);
        super.onDestroy();
    }

    private MyApplication getMyApplication(){
        return (MyApplication)this.getApplication();
    }
}
