/*
 * Checks that the alarm service posts a training reminder at the minute of each of the current
 * user's plans, and only while reminders are on. The clock is set to 21:15:05, a user with plans
 * at 21:15, 21:16 and 21:17 is stored, and the settings screen is started, which must start
 * AlarmService. Time then passes through AppHost and the notifications are counted. Finally the
 * first reminder's content intent is opened, and the training-data screen must show that plan's
 * values.
 */
package com.jaldano.aubade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.ImageView;

import com.jaldano.aubade.entity.TrainPlan;
import com.jaldano.aubade.entity.User;
import com.jaldano.aubade.service.AlarmService;
import com.jaldano.aubade.ui.activity.MainSetActivity;
import com.jaldano.aubade.ui.activity.TrainDataActivity;
import com.jaldano.aubade.ui.view.WheelView;
import com.jaldano.aubade.utils.DatabaseHelper;
import com.jaldano.aubade.utils.PreferencesHelper;
import com.jaldano.melrenjl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.jaldano.aubade.service") // its System.currentTimeMillis() follows SystemClock
public class AlarmTest {
    /**
     * Built per test, so the database helper starts fresh.
     */
    private final AppHost host = new AppHost();

    @Test
    public void remindsAtPlanMinuteOnlyWhenOn() throws Exception {
        Calendar c = Calendar.getInstance();
        // Local time from the default time zone: 21:15:05, five seconds into the first plan's
        // minute.
        c.set(1970, Calendar.JANUARY, 2, 21, 15, 5);
        // Sets Robolectric's wall clock, which the instrumented service reads.
        SystemClock.setCurrentTimeMillis(c.getTimeInMillis());
        host.idle(0);
        DatabaseHelper db = DatabaseHelper.getHelper(host.app);
        User ann = new User("Ann", 1, 30, 165, 55, null);
        db.getUserDao().create(ann);
        // This is the plan the notification text and the training screen are checked against; its
        // values 30, 3 and 40 appear in the text.
        db.getTrainPlanDao().create(new TrainPlan(ann.getId(), "21:15", 30, 3, 2, 40));
        db.getTrainPlanDao().create(new TrainPlan(ann.getId(), "21:16", 60, 1, 1, 9));
        // Due only after reminders are turned off, so it must not post.
        db.getTrainPlanDao().create(new TrainPlan(ann.getId(), "21:17", 60, 1, 1, 9));
        ((MyApplication) host.app).setCurrentUser(ann);

        // AppHost.idle starts any service the screen asks for, which puts it in host.services.
        host.start(new Intent(host.app, MainSetActivity.class));
        assertTrue(host.services.get(AlarmService.class) != null);
        ShadowNotificationManager nm = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE));
        host.idle(61_000); // 21:16:06: the rest of 21:15, then 21:16
        List<Notification> posted = nm.getAllNotifications();
        // One reminder for 21:15 and one for 21:16.
        assertEquals(2, posted.size());
        // Index 0 is taken as the 21:15 reminder.
        String text = shadowOf(posted.get(0)).getContentText().toString();
        assertTrue(text, text.startsWith("Ann ") && text.contains("21:15") && text.contains("部位:3")
                && text.contains("时长:30 min") && text.contains("力度:40"));

        // Switching reminders off must stop the 21:17 reminder.
        PreferencesHelper.getInstance().setAlarmStatus(false);
        host.idle(60_000); // 21:17:06, reminders off
        assertEquals(2, nm.getAllNotifications().size());

        // getSavedIntent returns the Intent inside the PendingIntent, so the reminder tap is
        // replayed through AppHost.
        host.start(shadowOf(posted.get(0).contentIntent).getSavedIntent()); // the older one keeps its plan
        assertTrue(host.top() instanceof TrainDataActivity);
        // These expected positions (1 on the right wheel, 39 on the left) belong to the 21:15
        // plan, not the 60/1/1/9 plans.
        assertEquals(1, ((WheelView) host.find(R.id.wheelRight)).getSelectedItemPosition());
        assertEquals(39, ((WheelView) host.find(R.id.wheelLeft)).getSelectedItemPosition());
        ImageView model = host.find(R.id.ivModel);
        // The model image must come from the ic_m_02 resource for this plan.
        assertEquals(R.drawable.ic_m_02, shadowOf(model.getDrawable()).getCreatedFromResId());
    }
}
