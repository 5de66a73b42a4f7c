/*
 * Robolectric tests of three wheel dialogs shown over UserListActivity: the time dialog wraps
 * around, a plain wheel stops at its ends, and the date dialog's day follows its month while
 * scrolling. WheelView is moved by synthetic touch drags or setSelection, and each listener writes
 * its result into done[0] for the assertions. drag is package-visible because UserTest reuses it.
 */
package com.jaldano.aubade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jaldano.aubade.ui.activity.UserListActivity;
import com.jaldano.aubade.ui.dialog.WheelViewDateDialog;
import com.jaldano.aubade.ui.dialog.WheelViewDialog;
import com.jaldano.aubade.ui.dialog.WheelViewTimeDialog;
import com.jaldano.aubade.ui.view.WheelView;
import com.jaldano.melrenjl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WheelTest {
    private final AppHost host = new AppHost();
    /**
     * A one-slot array lets the anonymous listeners store their result.
     */
    private final String[] done = new String[1];

    /** A finger drags the wheel by dy px in ten moves ms apart, then lifts if asked. */
    static void drag(View wheel, int dy, int ms, boolean lift) {
        // Every event shares down time t, and the moves are ms apart. So ms sets the speed: 5
        // gives a fast fling, 500 a slow drag.
        long t = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Move i sits at dy*i/10 from the start; a 100 px drag steps 10 px each time.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * ms, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        // Without the lift the finger stays down and the wheel keeps scrolling.
        if (lift) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 11 * ms, MotionEvent.ACTION_UP, x, y + dy, 0));
        }
    }

    private Activity screen() {
        return host.start(new Intent(host.app, UserListActivity.class));
    }

    private WheelView wheel(int id) {
        host.idle(0);
        return host.find(id);
    }

    @Test
    public void timeDialogWrapsAroundAndReturnsPickedTime() {
        new WheelViewTimeDialog(screen(), "t", 0, 0, new WheelViewTimeDialog.OnWheelTimeDialogClickListener() {
            @Override
            public void onDone(int hour, int minutes) {
                done[0] = hour + ":" + minutes;
            }
        }).show();
        WheelView hour = wheel(R.id.wheel1);
        // One row down from hour 0 wraps to 23.
        drag(hour, hour.getSelectedView().getHeight(), 500, true);
        host.idle(3000);
        assertEquals(23, hour.getSelectedItemPosition());
        wheel(R.id.wheel2).setSelection(45);
        host.click(R.id.btn_done);
        // Hour and minutes are joined unpadded, so 23 and 45 give "23:45".
        assertEquals("23:45", done[0]);
    }

    @Test
    public void wheelWithoutCycleStopsAtItsEnds() {
        new WheelViewDialog(screen(), "t", new String[]{"a", "b", "c"}, 0, new WheelViewDialog.OnWheelSelectedDialogListener() {
            @Override
            public void onDone(String[] items, int which) {
                done[0] = items[which];
            }
        }).show();
        WheelView w = wheel(R.id.wheel);
        drag(w, 2 * w.getSelectedView().getHeight(), 500, true);
        host.idle(3000);
        assertEquals(0, w.getSelectedItemPosition());
        // A fast fling the full wheel height up stops at the last item, 2.
        drag(w, -w.getHeight(), 5, true);
        host.idle(3000);
        assertEquals(2, w.getSelectedItemPosition());
        host.click(R.id.btn_done);
        assertEquals("c", done[0]);
    }

    @Test
    public void dateDialogOn31stListsItsDaysAndFollowsMonthWhileScrolling() {
        WheelViewDateDialog dialog = new WheelViewDateDialog(screen(), 31, 3, 2026);
        dialog.setOnWheelDateDialogClickListener(new WheelViewDateDialog.OnWheelDateDialogClickListener() {
            @Override
            public void onDone(String date, int y, int m, int d) {
                done[0] = date;
            }
        });
        dialog.show();
        WheelView day = wheel(R.id.wheel3), month = host.find(R.id.wheel2);
        // Position 30 is day 31, since positions start at 0.
        assertEquals(30, day.getSelectedItemPosition());
        drag(month, -month.getSelectedView().getHeight(), 500, false);
        assertTrue(month.isScrolling());
        // With the finger still down on a 30-day month, the day is already clamped to position 29.
        assertEquals(29, day.getSelectedItemPosition());
        host.idle(3000);
        host.click(R.id.btn_done);
        // The result is a four-digit year, then a two-digit month and day joined by hyphens.
        assertEquals("2026-04-30", done[0]);
    }
}
