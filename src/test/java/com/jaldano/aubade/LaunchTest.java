/*
 * Tests app start-up. The splash screen waits 4 s before it moves on, can be skipped by a tap in
 * its bottom fifth, and opens nothing after back is pressed. The first launch shows a six-page
 * guide whose last button stores a flag, so later launches go from the splash straight to the user
 * list. An uncaught exception must open a report screen that shows and copies the stack trace, and
 * a licence period that has ended must be refused with an alert.
 */
package com.jaldano.aubade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldano.aubade.ui.activity.ErrorActivity;
import com.jaldano.aubade.ui.activity.GuideActivity;
import com.jaldano.aubade.ui.activity.SplashActivity;
import com.jaldano.aubade.ui.activity.UserListActivity;
import com.jaldano.aubade.utils.AppPermission;
import com.jaldano.melrenjl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final AppHost host = new AppHost();

    /** A tap at that fraction of the screen's height, as a finger gives it. */
    private void touch(float fy) {
        View decor = host.top().getWindow().getDecorView();
        // The fraction is scaled by the screen height in pixels; 0.85 on an 800-pixel-high screen
        // gives y = 680.
        float y = fy * host.app.getResources().getDisplayMetrics().heightPixels;
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        // The finger lifts 50 ms after it goes down, at the same point, so the two events make one
        // tap.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, y, 0));
        host.idle(0);
    }

    private static int res(View v) {
        // The drawable resource the view's background was created from.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void firstLaunchShowsTheGuideAfterTheSplash() {
        assertTrue(host.launch() instanceof SplashActivity);
        assertTrue(host.idle(3900) instanceof SplashActivity);
        // The guide appears only once the full 4000 ms have passed.
        assertTrue(host.idle(100) instanceof GuideActivity);
    }

    @Test
    public void backOnTheSplashOpensNothingLater() {
        host.launch();
        assertNull(host.back());
        // Five seconds later still nothing is open, so leaving the splash also drops its delayed
        // start.
        assertNull(host.idle(5000));
    }

    @Test
    public void tapOnBottomFifthOfSplashSkipsTheWait() {
        host.launch();
        // At 0.75 of the height the tap is above the bottom fifth and does nothing.
        touch(0.75f);
        assertTrue(host.top() instanceof SplashActivity);
        // At 0.85 the tap is inside the bottom fifth, which starts at 0.8, so the wait is skipped.
        touch(0.85f);
        assertTrue(host.top() instanceof GuideActivity);
    }

    @Test
    public void guideHasSixPagesWithDotsAndItsLastButtonStoresTheFlagForTheNextLaunch() {
        host.launch();
        GuideActivity guide = (GuideActivity) host.idle(4000);
        ViewPager pager = host.find(R.id.guidePages);
        ViewGroup dots = host.find(R.id.viewGroup);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(6, dots.getChildCount());
        // The selected dot uses ic_c_b and the others use ic_c_a.
        assertEquals(R.drawable.ic_c_b, res(dots.getChildAt(0)));
        // Changes the page without animation, so the dots update on the next idle.
        pager.setCurrentItem(2, false);
        host.idle(0);
        for (int i = 0; i < 6; i++) {
            assertEquals(i == 2 ? R.drawable.ic_c_b : R.drawable.ic_c_a, res(dots.getChildAt(i)));
        }
        assertEquals(View.GONE, guide.getTitleView().getVisibility());
        pager.setCurrentItem(5, false);
        host.idle(0);
        ((ViewGroup) guide.pageViews.get(5)).getChildAt(1).performClick();
        assertTrue(host.idle(0) instanceof UserListActivity);
        assertTrue(guide.isFinishing());
        // The flag is stored as the string "false" under guide_activity in the my_pref file.
        assertEquals("false", host.app.getSharedPreferences("my_pref", Context.MODE_PRIVATE)
                .getString("guide_activity", null));

        // The next launch goes from the splash to the user list.
        host.launch();
        assertTrue(host.top() instanceof SplashActivity);
        // On this launch the splash goes straight to the user list, skipping the guide.
        assertTrue(host.idle(4000) instanceof UserListActivity);
    }

    @Test
    public void crashStoresItsTraceAndTheReportShowsAndCopiesIt() {
        host.launch();
        host.idle(4000);
        // Calls the app's installed default handler directly, as a crash on the main thread would.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("boom"));
        assertTrue(host.idle(0) instanceof ErrorActivity);
        String trace = ((TextView) host.find(R.id.txt)).getText().toString();
        assertTrue(trace.startsWith("java.lang.IllegalStateException: boom"));
        // The trace must include a frame from this test, where the exception was made.
        assertTrue(trace.contains("at com.jaldano.aubade.LaunchTest"));
        host.click(R.id.copy);
        ClipboardManager cb = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button must put exactly the shown trace on the clipboard, and a toast confirms
        // it.
        assertEquals(trace, cb.getPrimaryClip().getItemAt(0).getText().toString());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(host.back() instanceof UserListActivity);
    }

    @Test
    public void anEndedLicencePeriodIsRefusedWithANotice() {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DAY_OF_YEAR, -10);
        // Calendar months start at 0, so one is added to give the month as a number from 1.
        int[] past = { now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH) };
        assertFalse(AppPermission.isHavePermission(past[0], past[1], past[2], 8));

        Activity activity = host.launch();
        // The same check run against the launched activity must show an alert with the expiry
        // message below.
        AppPermission.mFuck(activity, past[0], past[1], past[2], 8);
        assertEquals("软件证书已超过有效期!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
