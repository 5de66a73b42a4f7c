/*
 * Covers the training-plan list for the current user: adding a default plan and a set-up plan,
 * editing one, deleting one and switching the reminder on and off. setUp saves two users, gives a
 * plan only to Bob and makes Ann current, so a list of exactly two rows after two adds shows that
 * Bob's plan is left out. Wheel dialogs are driven through pick, and list rows are read through
 * row, which looks the list up each time.
 */
package com.jaldano.aubade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldano.aubade.entity.TrainPlan;
import com.jaldano.aubade.entity.User;
import com.jaldano.aubade.ui.activity.TrainDataActivity2;
import com.jaldano.aubade.ui.activity.TrainPlanActivity;
import com.jaldano.aubade.ui.view.TosGallery;
import com.jaldano.aubade.utils.DatabaseHelper;
import com.jaldano.aubade.utils.PreferencesHelper;
import com.jaldano.melrenjl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlanTest {
    private final AppHost host = new AppHost();
    private User ann;

    @Before
    public void setUp() throws Exception {
        // Runs work queued by the application before the database is used.
        host.idle(0);
        DatabaseHelper db = DatabaseHelper.getHelper(host.app);
        ann = new User("Ann", 1, 30, 165, 55, null);
        User bob = new User("Bob", 0, 40, 180, 80, null);
        db.getUserDao().create(ann);
        db.getUserDao().create(bob);
        // A plan owned by a user other than the current one.
        db.getTrainPlanDao().create(new TrainPlan(bob.getId(), "07:00", 60, 2, 3, 9));
        ((MyApplication) host.app).setCurrentUser(ann);
    }

    /** Picks row n on the wheel of the dialog on top. */
    private void pick(int wheel, int n) {
        ((TosGallery) host.find(wheel)).setSelection(n);
        // Lets 3 s of scheduler time pass after the selection, so the dialog holds the new row
        // before its done button is tapped.
        host.idle(3000);
    }

    /**
     * n is the index among the list's child views, so it only matches an adapter position while
     * all rows are on screen.
     */
    private String row(int n, int id) {
        ListView list = host.find(R.id.planList);
        return ((TextView) list.getChildAt(n).findViewById(id)).getText().toString();
    }

    @Test
    public void addEditDeletePlansAndSwitchReminders() {
        host.start(new Intent(host.app, TrainPlanActivity.class));
        // The first add is saved straight away, so it holds the defaults shown in row 0: 09:00, 15
        // min, strength 1, mode 1.
        host.click(R.id.planAdd);
        host.click(R.id.btnTitleRight);
        host.click(R.id.planAdd);
        host.click(R.id.tvTrainTime);
        // Time rows step by 15 minutes from 15: row 1 gives the 30 min asserted below, and row 2
        // later gives 45 min.
        pick(R.id.wheel, 1);
        host.click(R.id.btn_done);
        host.click(R.id.tvTrainEfforts);
        // Strength row 39 shows as 强度:40, one more than the row index.
        pick(R.id.wheel, 39);
        host.click(R.id.btn_done);
        host.click(R.id.ivModel);
        ListView models = host.find(R.id.lvModel);
        // Model row 1 comes out as mode 2 in the list.
        models.performItemClick(null, 1, 1);
        host.idle(0);
        host.click(R.id.tvTrainAlarm);
        // The alarm wheels select the hour and the minute, giving the 21:15 start time shown in
        // row 1.
        pick(R.id.wheel1, 21);
        pick(R.id.wheel2, 15);
        host.click(R.id.btn_done);
        host.click(R.id.btnTitleRight);

        assertTrue(host.top() instanceof TrainPlanActivity);
        ListView list = host.find(R.id.planList);
        assertEquals(2, list.getCount());
        assertEquals("09:00 15min 强度:1 模式:1", row(0, R.id.tvStartTime) + " " + row(0, R.id.tvTrainTime)
                + " " + row(0, R.id.ivTrainEfforts) + " " + row(0, R.id.ivTrainModel));
        assertEquals("21:15 30min 强度:40 模式:2 指压按摩", row(1, R.id.tvStartTime) + " " + row(1, R.id.tvTrainTime)
                + " " + row(1, R.id.ivTrainEfforts) + " " + row(1, R.id.ivTrainModel) + " " + row(1, R.id.tvTrainPlace));

        // Tapping a row's item area opens the plan editor filled from that plan.
        list.getChildAt(1).findViewById(R.id.ly_item).performClick();
        host.idle(0);
        assertTrue(host.top() instanceof TrainDataActivity2);
        assertEquals("30min", ((TextView) host.find(R.id.tvTrainTime)).getText().toString());
        host.click(R.id.tvTrainTime);
        pick(R.id.wheel, 2);
        host.click(R.id.btn_done);
        host.click(R.id.btnTitleRight);
        // The list is found again after saving, since the plan list is on top once more and the
        // earlier reference may belong to a view that is gone.
        list = host.find(R.id.planList);
        assertEquals(2, list.getCount());
        assertEquals("21:15 45min", row(1, R.id.tvStartTime) + " " + row(1, R.id.tvTrainTime));

        // Deleting row 0 removes the default plan, so the edited 21:15 plan moves up to row 0.
        list.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        host.idle(0);
        assertEquals(host.app.getString(R.string.delete_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getCount());
        assertEquals("21:15 45min", row(0, R.id.tvStartTime) + " " + row(0, R.id.tvTrainTime));

        TextView alarm = host.find(R.id.btnTitleRight);
        // On this screen the right title button is the reminder switch, and its label names the
        // current state.
        assertEquals(host.app.getString(R.string.alarm_open), alarm.getText().toString());
        host.click(R.id.btnTitleRight);
        assertEquals(host.app.getString(R.string.alarm_close), alarm.getText().toString());
        // The switch is stored through PreferencesHelper, so a newly started list screen shows it
        // as closed and the next tap opens it again.
        assertFalse(PreferencesHelper.getInstance().getAlarmStatus());
        host.back();
        host.start(new Intent(host.app, TrainPlanActivity.class));
        alarm = host.find(R.id.btnTitleRight);
        assertEquals(host.app.getString(R.string.alarm_close), alarm.getText().toString());
        host.click(R.id.btnTitleRight);
        assertEquals(host.app.getString(R.string.alarm_open), alarm.getText().toString());
        assertTrue(PreferencesHelper.getInstance().getAlarmStatus());
    }
}
