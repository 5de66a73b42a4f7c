/*
 * Drives the main menu, the settings screen and the body-place picker under Robolectric, through a
 * shared host that starts activities, taps views by id and hands back the activity left on top.
 * The first test seeds a user whose avatar is a small Base64 PNG, then checks that the menu
 * decodes it, starts the alarm service and opens its three sub-screens. The second walks the help,
 * wiki, shop and product-2 entries of the settings screen, checking links through the intents the
 * host records for other apps. The third checks the place and figure the picker returns, and its
 * cancel when nothing was picked.
 */
package com.jaldano.aubade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.jaldano.aubade.entity.User;
import com.jaldano.aubade.service.AlarmService;
import com.jaldano.aubade.ui.activity.*;
import com.jaldano.aubade.utils.DatabaseHelper;
import com.jaldano.melrenjl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private final AppHost host = new AppHost();

    /**
     * The resource id the drawable was inflated from, read from its Robolectric shadow, so an
     * indicator can be compared with R.drawable constants instead of bitmaps.
     */
    private static int res(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    /**
     * Taps the title bar's left button and asserts that the given screen is then on top.
     */
    private void back(Class<?> to) {
        host.click(R.id.btnTitleLeft);
        assertEquals(to, host.top().getClass());
    }

    @Test
    public void mainMenuShowsAvatarAndOpensTrainingEditorAndSettings() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 7×5 image whose width is checked on the menu's avatar below, which proves the avatar
        // was decoded from this user's data.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        User anna = new User("Anna", 1, 30, 165, 55, Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        // The user is saved before being made current, so screens that read users from the
        // database find the same record.
        DatabaseHelper.getHelper(host.app).getUserDao().create(anna);
        ((MyApplication) host.app).setCurrentUser(anna);
        host.idle(0);

        host.start(new Intent(host.app, MainSetActivity.class));
        assertTrue(host.services.containsKey(AlarmService.class));
        ImageView head = host.find(R.id.userHead);
        assertEquals(7, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());

        // click returns the activity on top after the tap, so each instanceof check names the
        // screen that opened; back closes it before the next button is tried.
        assertTrue(host.click(R.id.btnTraining) instanceof TrainSelectActivity);
        host.back();
        assertTrue(host.click(R.id.btnMessage) instanceof UserUpdateActivity);
        // The profile editor is filled from the current user, so it must show the nickname stored
        // above.
        assertEquals("Anna", ((EditText) host.find(R.id.etNickName)).getText().toString());
        host.back();
        assertTrue(host.click(R.id.btnSetting) instanceof SettingActivity);
    }

    @Test
    public void settingEntriesOpenHelpWikiShopAndProductPages() throws Exception {
        host.start(new Intent(host.app, SettingActivity.class));
        GuideActivity guide = (GuideActivity) host.click(R.id.btnSetHelp);
        assertEquals(View.VISIBLE, guide.getTitleView().getVisibility());
        ((ViewGroup) guide.pageViews.get(5)).getChildAt(1).performClick();
        assertTrue(host.idle(0) instanceof SettingActivity);
        // Opening the guide from settings must not write the "guide_activity" key into "my_pref".
        assertFalse(host.app.getSharedPreferences("my_pref", Context.MODE_PRIVATE).contains("guide_activity"));

        assertTrue(host.click(R.id.btnSetWiki) instanceof WikiActivity);
        ViewPager wiki = host.find(R.id.vpGuanggao);
        ViewGroup dots = host.find(R.id.llGuanggao);
        assertEquals(2, wiki.getAdapter().getCount());
        // Page 1 is selected without smooth scrolling, so after one idle the dots already reflect
        // it: dot 0 shows ic_c_a and dot 1 shows ic_c_b.
        wiki.setCurrentItem(1, false);
        host.idle(0);
        assertEquals(R.drawable.ic_c_a, res(((ImageView) dots.getChildAt(0)).getDrawable()));
        assertEquals(R.drawable.ic_c_b, res(((ImageView) dots.getChildAt(1)).getDrawable()));
        back(SettingActivity.class);

        assertTrue(host.click(R.id.btnSetShop) instanceof OtherActivity);
        host.click(R.id.ivTianmao);
        host.click(R.id.ivJd);
        // Each shop image sends one VIEW intent out of the app, so exactly two are recorded, and
        // the check below makes sure they lead to different addresses.
        assertEquals(2, host.external.size());
        for (Intent web : host.external) {
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertTrue(web.getDataString().startsWith("https://shop-"));
        }
        assertNotEquals(host.external.get(0).getData(), host.external.get(1).getData());
        back(SettingActivity.class);

        assertTrue(host.click(R.id.btnSetProduct2) instanceof OtherShowActivity);
        assertEquals(R.drawable.ic_4_1_2, res(((ImageView) host.find(R.id.ivImageShow)).getDrawable()));
        host.click(R.id.into);
        // The product page's button is the third intent sent out in this test, after the two shop
        // links.
        Intent search = host.external.get(2);
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // The search address must end with the page title percent-encoded as UTF-8, not with the
        // raw characters.
        assertTrue(search.getDataString().endsWith("wd=" + URLEncoder.encode("页面2", "UTF-8")));
    }

    /**
     * Sends only an ACTION_DOWN at (5, 5) within the view, with no matching up; the picker's
     * checks here need nothing more.
     */
    private void touch(int id) {
        long t = SystemClock.uptimeMillis();
        host.find(id).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    @Test
    public void placePickerReturnsTheRegionOfTheFigureShown() {
        // placeType 2 is reused for all three pickers started in this test.
        Intent b = new Intent(host.app, PlaceSelectActivity.class).putExtra("placeType", 2);
        Activity picker = host.start(b);
        touch(R.id.ivTop);
        assertEquals(View.VISIBLE, host.find(R.id.ivBodyShow).getVisibility());
        host.click(R.id.btnDone);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(2, shadowOf(picker).getResultIntent().getIntExtra("place", -1));
        // The default passed to getBooleanExtra is the opposite of the value expected, so a
        // missing extra also fails; the same holds at the matching check further down.
        assertFalse(shadowOf(picker).getResultIntent().getBooleanExtra("isManA", true));

        // Arrows are blocked while the close-up shows; a touch hides it, then the other figure counts.
        picker = host.start(b);
        touch(R.id.ivLeftTop);
        host.click(R.id.ivRight);
        touch(R.id.ivLeftTop);
        assertEquals(View.GONE, host.find(R.id.ivBodyShow).getVisibility());
        host.click(R.id.ivRight);
        host.click(R.id.btnDone);
        // The second run reports place 11 and figure A, where the first reported place 2 and not
        // figure A.
        assertEquals(11, shadowOf(picker).getResultIntent().getIntExtra("place", -1));
        assertTrue(shadowOf(picker).getResultIntent().getBooleanExtra("isManA", false));

        picker = host.start(b);
        // With nothing touched, done cancels and shows tip_no_select.
        host.click(R.id.btnDone);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertEquals(host.app.getString(R.string.tip_no_select), ShadowToast.getTextOfLatestToast());
    }
}
