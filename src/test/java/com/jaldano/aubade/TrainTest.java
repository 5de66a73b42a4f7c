/*
 * Tests the training screens reached from the main menu with a fake massage device installed: the
 * menu, the set-up screen, the timer and the daily records. menu stores a user, turns Bluetooth
 * on, installs the device, picks the user and optionally connects through the scan screen before
 * opening training. startSetUp then chooses mode 3, strength 20 and a time row and presses start,
 * which leads to the timer when connected and to the scan screen when not. The checks read what
 * the device received, the Train record saved in the database and the rows of the record list.
 */
package com.jaldano.aubade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldano.aubade.entity.Train;
import com.jaldano.aubade.entity.User;
import com.jaldano.aubade.ui.activity.*;
import com.jaldano.aubade.ui.view.TosGallery;
import com.jaldano.aubade.utils.BleDataHelper;
import com.jaldano.aubade.utils.DatabaseHelper;
import com.jaldano.melrenjl.R;
import com.zenvovio.ble.stub.FakeMassageDevice;
import com.zenvovio.ble.utils.BleServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** Training menu, set-up, timer and records, from the main menu with a user picked. */
@RunWith(RobolectricTestRunner.class)
public class TrainTest {
    private final AppHost host = new AppHost();
    private FakeMassageDevice dev;

    /** Picks a user in the user list, connects the device from the main menu if asked, opens training. */
    private void menu(boolean connect) throws Exception {
        // The only user, so it is row 0 of the user list tapped below.
        DatabaseHelper.getHelper(host.app).getUserDao().create(new User("Anna", 1, 30, 165, 55, ""));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        dev = FakeMassageDevice.install();
        host.start(new Intent(host.app, UserListActivity.class));
        row(R.id.userList, 0).findViewById(R.id.ly_item).performClick();
        host.idle(100);
        if (connect) {
            // The main menu's right title button opens the device scan that pickDevice drives.
            host.click(R.id.btnTitleRight);
            pickDevice();
        }
        host.click(R.id.btnTraining);
    }

    private void pickDevice() {
        // One second for the scan to fill deviceList, a tap on its first row, then 5 s for the
        // connection to finish.
        host.idle(1000);
        AdapterView<?> list = host.find(R.id.deviceList);
        list.performItemClick(list.getChildAt(0), 0, 0);
        host.idle(5000);
    }

    /** Set-up: mode 3 from the mode picker, strength 20, 30 minutes (or 90), then its start button. */
    private Activity startSetUp() {
        return startSetUp(1);
    }

    /**
     * Mode row 2 is mode 3 and strength row 19 is strength 20; time rows step by 15 minutes from
     * 15, so row 1 is 30 min and row 5 is 90 min.
     */
    private Activity startSetUp(int timeRow) {
        host.click(R.id.btnTrainStart);
        host.click(R.id.ivModel);
        host.idle(100);
        AdapterView<?> modes = host.find(R.id.lvModel);
        modes.performItemClick(modes.getChildAt(2), 2, 2);
        host.idle(0);
        ((TosGallery) host.find(R.id.wheelLeft)).setSelection(19);
        ((TosGallery) host.find(R.id.wheelRight)).setSelection(timeRow);
        host.idle(3000);
        return host.click(R.id.btnStartTrain);
    }

    private View row(int list, int n) {
        // Lets 100 ms pass so the list is laid out before a child is read.
        host.idle(100);
        return ((AdapterView<?>) host.find(list)).getChildAt(n);
    }

    private String text(int id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    private String str(int id) {
        return host.app.getString(id);
    }

    private int image(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    private Train saved() throws Exception {
        // The first Train in the table; the timer tests store only one.
        return DatabaseHelper.getHelper(host.app).getTrainDao().queryForAll().get(0);
    }

    /** Calories: minutes × one of the rates × (1 + 0.02·(strength − 1)) × (1 + 0.01·(mode − 1)). */
    private void assertCalories(double max, int minutes, int strength, int mode) {
        // Divides out the minute and strength/mode factors to recover the rate: for 30 min,
        // strength 19 and mode 3 the divisor is 30 × 1.36 × 1.02 = 41.616, so a rate of 5.48 means
        // a maximum of about 228.06.
        double rate = max / (minutes * (1 + 0.02 * (strength - 1)) * (1 + 0.01 * (mode - 1)));
        // The search starts at 1, so a rate 1 or more away from every listed one leaves best at 1
        // and fails.
        double best = 1;
        for (double r : new double[] {4.22, 5.48, 5.68, 6.08, 6.28, 6.48, 6.68}) {
            best = Math.min(best, Math.abs(r - rate));
        }
        assertTrue("rate " + rate, best < 0.001);
    }

    @Test
    public void menuOpensItsScreensAndStartScansFirstWhenNotConnected() throws Exception {
        menu(false);
        assertTrue(host.click(R.id.btnTrainRecord) instanceof TrainRecordActivity);
        host.back();
        assertTrue(host.click(R.id.btnTrainPlan) instanceof TrainPlanActivity);
        host.back();
        // Not connected, so start opens the scan with tip_connect; after a device is picked the
        // timer opens and the device already holds strength 20.
        assertTrue(startSetUp() instanceof BleScanActivity);
        assertEquals(str(R.string.tip_connect), ShadowToast.getTextOfLatestToast());
        pickDevice();
        assertTrue(host.top() instanceof TrainTimerActivity);
        assertEquals(20, dev.getStrength());
    }

    @Test
    public void timerWithoutATrainClosesWithANotice() {
        // A timer started with no training to run closes at once, so the host has no screen to
        // return, and shows data_faild.
        assertNull(host.start(new Intent(host.app, TrainTimerActivity.class)));
        assertEquals(str(R.string.data_faild), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setUpWritesItsFrameAndTheTimerShowsItsTimeInAnyZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Another default zone checks that the countdown shows the set-up's 30 minutes and not a
        // clock time shifted by the zone offset; the finally block restores the zone for later
        // tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            menu(true);
            assertTrue(startSetUp() instanceof TrainTimerActivity);
            // The last frame written to the GATT must equal the one BleDataHelper builds with the
            // set-up's mode 3, 30 minutes and strength 20.
            assertArrayEquals(BleDataHelper.toStartTrain(false, 3, 30, 0, 20, 1),
                    shadowOf(BleServiceManager.getBleHelper().getCurrentBluetoothGatt()).getLatestWrittenBytes());
            assertEquals("00:30:00", text(R.id.tvCountdown));
            assertEquals(R.drawable.ic_m_03, image(host.find(R.id.ivModel)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void timerRunsSendsStrengthAndStoppingSavesTodaysRecord() throws Exception {
        menu(true);
        startSetUp();
        host.click(R.id.btnStartAndStop);
        assertTrue(dev.isWorking());
        host.idle(2000);
        // Plus moves strength 20 to 21; two minus taps then bring it to 19.
        host.click(R.id.ivJia);
        assertEquals(21, dev.getStrength());
        host.click(R.id.ivJian);
        host.click(R.id.ivJian);
        assertEquals(19, dev.getStrength());
        // 2 000 ms + 598 000 ms is 10 minutes of running, leaving 20 of the 30 minutes.
        host.idle(598000);
        assertEquals("00:20:00", text(R.id.tvCountdown));
        // Stopping early asks for confirmation, and confirming opens the records with the partial
        // session saved.
        host.click(R.id.btnStop);
        assertEquals(str(R.string.tip_over), text(R.id.dialog_title));
        assertTrue(host.click(R.id.dialog_sure) instanceof TrainRecordActivity);
        // The stop frame keeps the strength last chosen.
        assertFalse(dev.isWorking());
        assertEquals(19, dev.getStrength());
        // Rules: 10 of 30 minutes ran; calories for strength 19, mode 3, a third of them burnt.
        Train t = saved();
        assertFalse(t.isTrainDone());
        assertEquals(10, t.getTrainEndTime());
        assertEquals(19, t.getTrainEfforts());
        assertCalories(t.getMaxCalories(), 30, 19, 3);
        // 10 of 30 minutes ran, so a third of the maximum calories counts as burnt.
        assertEquals(t.getMaxCalories() / 3, t.getCurrentCalories(), 0.01);
        View row = row(R.id.trainList, 0);
        assertEquals(str(R.string.time) + "10/30 min", ((TextView) row.findViewById(R.id.tvTrainTime)).getText().toString());
        assertEquals(str(R.string.efforts) + "19", ((TextView) row.findViewById(R.id.tvTrainEfforts)).getText().toString());
        assertEquals(String.format("%.2f/%.2f Calories", t.getCurrentCalories(), t.getMaxCalories()),
                ((TextView) row.findViewById(R.id.tvCalorie)).getText().toString());
    }

    @Test
    public void badContactPausesAndANinetyMinuteSessionSyncsItsTimeAndIsSavedDone() throws Exception {
        menu(true);
        startSetUp(5);
        // Bad contact is set before start, so the device reports it as soon as the timer starts.
        dev.badContact = true;
        host.click(R.id.btnStartAndStop);
        host.idle(5000);
        assertEquals(View.VISIBLE, host.find(R.id.ivTouchBad).getVisibility());
        assertEquals(str(R.string.no_touch), ShadowToast.getTextOfLatestToast());
        assertFalse(dev.isWorking());
        // While paused the countdown has not moved and the start button offers to resume.
        assertEquals("01:30:00", text(R.id.tvCountdown));
        assertEquals(str(R.string.resume), text(R.id.btnStartAndStop));
        dev.badContact = false;
        host.click(R.id.btnStartAndStop);
        host.idle(25000);
        // The time sync sends the whole minutes left, hours included.
        byte[] sync = shadowOf(BleServiceManager.getBleHelper().getCurrentBluetoothGatt()).getLatestWrittenBytes();
        assertEquals(0x06, sync[3]);
        // 90 minutes is 5 400 s; after 25 s 5 375 s remain, 89 minutes 35 seconds, sent as 89.
        assertEquals(89, sync[4]);
        // 90 minutes more is longer than what is left, so the session ends by itself and the
        // records screen opens.
        assertTrue(host.idle(5400000) instanceof TrainRecordActivity);
        Train t = saved();
        assertTrue(t.isTrainDone());
        assertEquals(90, t.getTrainEndTime());
        assertEquals(20, t.getTrainEfforts());
        assertCalories(t.getMaxCalories(), 90, 20, 3);
        assertEquals(t.getMaxCalories(), t.getCurrentCalories(), 0);
        assertEquals(R.drawable.ic_is_done, image(row(R.id.trainList, 0).findViewById(R.id.ivIsDone)));
    }

    @Test
    public void recordsShowOneDayStepDaysAndPickADateNotAfterToday() throws Exception {
        menu(false);
        long now = System.currentTimeMillis();
        DatabaseHelper.getHelper(host.app).getTrainDao()
                .create(new Train(1, 1, 30, 2, 5, now, new SimpleDateFormat("yyyy-MM-dd").format(new Date(now))));
        DatabaseHelper.getHelper(host.app).getTrainDao().create(new Train(1, 1, 15, 4, 7, now, "2020-01-05"));
        host.click(R.id.btnTrainRecord);
        AdapterView<?> list = host.find(R.id.trainList);
        View right = host.find(R.id.tvDateRight);
        String today = text(R.id.tvDateTime);
        assertEquals(1, list.getCount());
        assertEquals(str(R.string.efforts) + "5", ((TextView) row(R.id.trainList, 0).findViewById(R.id.tvTrainEfforts)).getText().toString());

        host.click(R.id.tvDateLeft);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        // The left arrow steps back one day, formatted as yyyy-MM-dd, and that day has no record.
        assertEquals(String.format("%02d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE)),
                text(R.id.tvDateTime));
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, right.getVisibility());
        host.click(R.id.tvDateRight);
        assertEquals(today, text(R.id.tvDateTime));
        assertEquals(1, list.getCount());
        // On today the right arrow is hidden, so the list cannot step past today.
        assertEquals(View.INVISIBLE, right.getVisibility());

        pickDate(2020);
        assertEquals("2020-01-05", text(R.id.tvDateTime));
        assertEquals(str(R.string.efforts) + "7", ((TextView) row(R.id.trainList, 0).findViewById(R.id.tvTrainEfforts)).getText().toString());
        assertEquals(View.VISIBLE, right.getVisibility());
        // A date in next year is refused with err_qurey, and the 2020 day stays shown with its
        // record.
        pickDate(Calendar.getInstance().get(Calendar.YEAR) + 1);
        assertEquals(str(R.string.err_qurey), ShadowToast.getTextOfLatestToast());
        assertEquals("2020-01-05", text(R.id.tvDateTime));
        assertEquals(str(R.string.efforts) + "7", ((TextView) row(R.id.trainList, 0).findViewById(R.id.tvTrainEfforts)).getText().toString());
    }

    /** The date dialog with 5 January of the given year. */
    private void pickDate(int year) {
        host.click(R.id.tvDateTime);
        ((TosGallery) host.find(R.id.wheel1)).setSelection(year - 1990);
        ((TosGallery) host.find(R.id.wheel2)).setSelection(0);
        ((TosGallery) host.find(R.id.wheel3)).setSelection(4);
        // Three seconds for the wheels to settle before done reads them.
        host.idle(3000);
        host.click(R.id.btn_done);
    }
}
