/*
 * Robolectric tests that drive the user list, the edit screen, the delete dialog, the photo dialog
 * and the wheel pickers through an AppHost, and check both the views and the rows that
 * DatabaseHelper's user DAO stores. Small helpers find list rows by child index, click views
 * inside a row, read a row's avatar back as a bitmap, build solid-colour photos and set a wheel
 * field. Each test starts its own activity through host.start and reads the database again with
 * users() after each step it checks.
 */
package com.jaldano.aubade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldano.aubade.entity.User;
import com.jaldano.aubade.ui.activity.MainSetActivity;
import com.jaldano.aubade.ui.activity.UserListActivity;
import com.jaldano.aubade.ui.activity.UserUpdateActivity;
import com.jaldano.aubade.ui.dialog.DialogTakePhoto;
import com.jaldano.aubade.ui.view.WheelView;
import com.jaldano.aubade.utils.BitmapUtil;
import com.jaldano.aubade.utils.DatabaseHelper;
import com.jaldano.melrenjl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Native graphics mode gives bitmaps real pixels, so getPixel on a decoded avatar returns the
 * colour photo wrote rather than a default.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserTest {
    private final AppHost host = new AppHost();

    private List<User> users() throws Exception {
        return DatabaseHelper.getHelper(host.app).getUserDao().queryForAll();
    }

    /**
     * getChildAt counts laid-out child views, not adapter positions, so row(n) only works while
     * row n is on screen.
     */
    private View row(int n) {
        return ((ListView) host.find(R.id.userList)).getChildAt(n);
    }

    /**
     * The click goes to a view inside the row, such as the update, delete or item layout, so each
     * row action can be tested on its own.
     */
    private void rowClick(int n, int id) {
        row(n).findViewById(id).performClick();
        host.idle(0);
    }

    private Bitmap avatar(int n) {
        return ((BitmapDrawable) ((ImageView) row(n).findViewById(R.id.ciImage)).getDrawable()).getBitmap();
    }

    /**
     * Filling the whole square with one colour means any pixel inside reads that colour back:
     * photo(30, 0xFF33CC33) gives 0xFF33CC33 at (15, 15).
     */
    private static Bitmap photo(int size, int color) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** Opens the field's wheel, turns it to row n and presses done. */
    private void pick(int field, int n) {
        host.click(field);
        ((WheelView) host.find(R.id.wheel)).setSelection(n);
        // The wheel is given time to settle on the new row before done is pressed.
        host.idle(1000);
        host.click(R.id.btn_done);
    }

    /**
     * The title's right button saves. An empty nickname gives the tip_nick toast and one with a
     * space gives tip_nick_err.
     */
    private void type(String nick) {
        ((TextView) host.find(R.id.etNickName)).setText(nick);
        host.click(R.id.btnTitleRight);
    }

    @Test
    public void userListPickEditCancelAndBackTwice() throws Exception {
        // Both users get Base64 images of different sizes (20 px and 30 px) and colours, so each
        // row's avatar can be told apart.
        DatabaseHelper.getHelper(host.app).getUserDao().create(new User("Anna", 1, 30, 165, 55,
                Base64.encodeToString(BitmapUtil.getBytes(photo(20, 0xFFCC3333)), Base64.DEFAULT)));
        DatabaseHelper.getHelper(host.app).getUserDao().create(new User("Bo", 0, 40, 180, 80,
                Base64.encodeToString(BitmapUtil.getBytes(photo(30, 0xFF33CC33)), Base64.DEFAULT)));
        host.start(new Intent(host.app, UserListActivity.class));
        // Bo, inserted second, is row 1, so the list keeps insertion order.
        assertEquals("Bo", ((TextView) row(1).findViewById(R.id.tv)).getText().toString());
        assertEquals(20, avatar(0).getWidth());
        assertEquals(0xFF33CC33, avatar(1).getPixel(15, 15));

        rowClick(1, R.id.btn_update);
        assertTrue(host.top() instanceof UserUpdateActivity);
        assertEquals("Bo", ((TextView) host.find(R.id.etNickName)).getText().toString());
        host.back();

        // Cancelling the delete dialog must leave both the stored row and the adapter row in
        // place.
        rowClick(1, R.id.btn_delete);
        assertEquals(host.app.getString(R.string.tip_delete_user), ((TextView) host.find(R.id.dialog_title)).getText().toString());
        host.click(R.id.dialog_cancel);
        assertEquals(2, users().size());
        assertEquals(2, ((ListView) host.find(R.id.userList)).getCount());

        // Tapping the row body makes that user current and opens MainSetActivity.
        rowClick(1, R.id.ly_item);
        assertTrue(host.top() instanceof MainSetActivity);
        assertEquals("Bo", ((MyApplication) host.app).getCurrentUser().getNickName());
        host.back();

        // The first back on the list only shows the click2exit toast and stays. The second leaves,
        // so no activity is returned.
        assertTrue(host.back() instanceof UserListActivity);
        assertEquals(host.app.getString(R.string.click2exit), ShadowToast.getTextOfLatestToast());
        assertNull(host.back());
    }

    @Test
    public void anUpgradedDatabaseTakesNewUsers() throws Exception {
        DatabaseHelper db = DatabaseHelper.getHelper(host.app);
        // After an upgrade from 3 to 4, the user table must still accept inserts.
        db.onUpgrade(db.getWritableDatabase(), db.getConnectionSource(), 3, 4);
        db.getUserDao().create(new User("Anna", 1, 30, 165, 55, ""));
        assertEquals(1, users().size());
    }

    @Test
    public void addRefuseEditDeleteAndPickUsers() throws Exception {
        host.start(new Intent(host.app, UserListActivity.class));
        host.click(R.id.userAdd);
        type("");
        assertEquals(host.app.getString(R.string.tip_nick), ShadowToast.getTextOfLatestToast());
        type("An na");
        assertEquals(host.app.getString(R.string.tip_nick_err), ShadowToast.getTextOfLatestToast());

        ((TextView) host.find(R.id.etNickName)).setText("Anna");
        pick(R.id.tvGender, 1);
        host.click(R.id.tvAge);
        WheelView age = host.find(R.id.wheel);
        // The drag goes five rows up; the test expects the wheel to settle on 30.
        WheelTest.drag(age, -5 * age.getSelectedView().getHeight(), 500, true);
        host.idle(3000);
        assertEquals("30", ((TextView) age.getSelectedView()).getText().toString());
        host.click(R.id.btn_done);
        assertEquals("30" + host.app.getString(R.string.age), ((TextView) host.find(R.id.tvAge)).getText().toString());
        // The row index is the value minus the wheel's first value: row 105 stores height 165 and
        // row 25 stores weight 55.
        pick(R.id.tvHeight, 165 - 60);
        pick(R.id.tvWeight, 55 - 30);
        host.click(R.id.ciImage);
        assertTrue(host.top() instanceof DialogTakePhoto);
        host.click(R.id.btnTakePhoto);
        // The camera intent goes outside the app; answer returns a 64 px bitmap in "data", as a
        // camera thumbnail would be.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, host.external.get(0).getAction());
        host.answer(Activity.RESULT_OK, new Intent().putExtra("data", photo(64, 0xFF3366CC)));
        assertTrue(host.top() instanceof UserUpdateActivity);
        host.click(R.id.btnTitleRight);

        host.click(R.id.userAdd);
        // Bo is saved with only a nickname and still gets a non-empty stored image.
        type("Bo");
        assertTrue(host.top() instanceof UserListActivity);
        User anna = users().get(0);
        assertEquals("Anna 1 30 165 55", anna.getNickName() + " " + anna.getGender() + " " + anna.getAge()
                + " " + anna.getHeight() + " " + anna.getWeight());
        assertEquals(0xFF3366CC, avatar(0).getPixel(32, 32));
        assertTrue(users().get(1).getImage().length() > 0);

        rowClick(0, R.id.btn_update);
        // Row 30 of the weight wheel is weight 60.
        pick(R.id.tvWeight, 60 - 30);
        host.click(R.id.btnTitleRight);
        assertEquals(60, ((User) ((ListView) host.find(R.id.userList)).getItemAtPosition(0)).getWeight());
        assertEquals(2, users().size());

        rowClick(1, R.id.btn_delete);
        host.click(R.id.dialog_sure);
        assertEquals(1, ((ListView) host.find(R.id.userList)).getCount());
        assertEquals("Anna", users().get(0).getNickName());
        assertEquals(1, users().size());

        rowClick(0, R.id.ly_item);
        assertTrue(host.top() instanceof MainSetActivity);
        // The current user carries the edited weight, 60, not the value from before the edit.
        assertEquals(60, ((MyApplication) host.app).getCurrentUser().getWeight());
    }
}
