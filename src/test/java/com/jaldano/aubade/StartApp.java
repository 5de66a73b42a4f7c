/*
 * Replays a textual script against the real app under Robolectric with native graphics. run
 * launches the app and then hands each script step to play, which splits it into a verb, a first
 * argument and the rest, and acts on the screen on top. After each step it prints the screen and
 * reports only what is new since the last report: intents sent to other apps, clipboard contents,
 * the result of a screen opened by am once it finishes, and the latest toast. The fields hold that
 * bookkeeping plus the fake massage device, which the device step installs and later steps reuse.
 */
package com.jaldano.aubade;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jaldano.aubade.ui.view.TosGallery;
import com.zenvovio.ble.stub.FakeMassageDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command: launches the app from its launcher entry under Robolectric, lets the splash pass, then
 * plays the steps given in -Dsteps (separated by ';'), printing the screen after each, and saves a screenshot of
 * the last one as target/screen.png. Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final AppHost host = new AppHost();
    /**
     * Null until the first device step; the session and device off steps expect one to have run.
     */
    private FakeMassageDevice device;
    /**
     * How many toasts and outgoing intents were already printed, so each is printed once.
     */
    private int toasts, externals;
    /**
     * The screen last opened by an am step, watched until it finishes so its result code and
     * extras can be printed.
     */
    private Activity opened;
    /**
     * The clip last printed; it is compared by reference, so a new ClipData set by the app is
     * printed even if its text repeats.
     */
    private ClipData copied;

    @Test
    public void run() throws Exception {
        host.launch();
        // The splash waits 4 s, so advancing the clock by 4 s lets the first real screen appear
        // before any step.
        host.idle(4000);
        System.out.println("== " + host.screen());
        // With no steps property the split yields one empty string, which the length check skips.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.trim().length() > 0) {
                // A limit of 3 keeps everything after the second word in the last token: "type
                // etNickName Anna Lee" gives ["type", "etNickName", "Anna Lee"], and "row userList
                // 0 ly_item" gives ["row", "userList", "0 ly_item"], which the row step splits
                // again.
                play(step.trim().split(" +", 3));
                System.out.println("== after '" + step.trim() + "': " + host.screen());
                while (externals < host.external.size()) {
                    Intent out = host.external.get(externals++);
                    System.out.println("  [to another app] " + out + (out.getData() == null ? "" : " " + out.getDataString()));
                }
                ClipData clip = ((ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
                if (clip != null && clip != copied) {
                    copied = clip;
                    System.out.println("  [clipboard] " + clip.getItemAt(0).getText());
                }
                if (opened != null && opened.isFinishing()) {
                    Intent data = shadowOf(opened).getResultIntent();
                    System.out.println("  [result] " + shadowOf(opened).getResultCode() + " "
                            + (data == null ? "" : data.getExtras()));
                    opened = null;
                }
                if (ShadowToast.shownToastCount() > toasts) {
                    toasts = ShadowToast.shownToastCount();
                    System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
                }
            }
        }
        // top() is null once every activity has finished, and then there is no screen to capture.
        if (host.top() == null) {
            System.out.println("(no screen)");
        } else {
            host.screenshot(new File("target/screen.png"));
            System.out.println("screenshot: target/screen.png");
        }
    }

    private int id(String name) {
        // getIdentifier returns 0 for a name that is not an id of the app's package.
        return host.app.getResources().getIdentifier(name, "id", host.app.getPackageName());
    }

    private void play(String[] s) throws Exception {
        // The top screen is captured before the step runs; only the touch step uses it.
        Activity top = host.top();
        switch (s[0]) {
            case "tap": // tap ID
                host.click(id(s[1]));
                break;
            case "row": // row LIST N [ID]: a row of a list, or the view ID inside it
                AdapterView<?> list = host.find(id(s[1]));
                String[] rest = s[2].split(" ");
                int n = Integer.parseInt(rest[0]);
                // getChildAt counts from the first visible row, so adapter row 5 with row 3 first
                // on screen is child 2; a row scrolled out of view has no child.
                View row = list.getChildAt(n - list.getFirstVisiblePosition());
                if (rest.length > 1) {
                    row.findViewById(id(rest[1])).performClick();
                } else {
                    // Without a view id the whole row is clicked as an adapter item, with that
                    // position's item id.
                    list.performItemClick(row, n, list.getItemIdAtPosition(n));
                }
                host.idle(0);
                break;
            case "swipe": // swipe LIST N: a finger drags row N to the left
                AdapterView<?> rows = host.find(id(s[1]));
                View swiped = rows.getChildAt(Integer.parseInt(s[2]) - rows.getFirstVisiblePosition());
                // The drag starts at the row's vertical centre and 80% of the list's width.
                float sy = swiped.getTop() + swiped.getHeight() / 2f, sx = rows.getWidth() * 0.8f;
                long t0 = SystemClock.uptimeMillis();
                rows.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, sx, sy, 0));
                for (int i = 1; i <= 10; i++) {
                    // Ten moves, 20 ms apart, each sx/16 further left: with a 1000-px list sx is
                    // 800 and the last move ends at 300; the up then comes at 400 at 220 ms.
                    rows.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 20 * i, MotionEvent.ACTION_MOVE, sx - sx * i / 16, sy, 0));
                }
                rows.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 220, MotionEvent.ACTION_UP, sx / 2, sy, 0));
                host.idle(1000);
                break;
            case "type": // type ID TEXT
                ((TextView) host.find(id(s[1]))).setText(s.length > 2 ? s[2] : "");
                break;
            case "page": // page ID N
                ((ViewPager) host.find(id(s[1]))).setCurrentItem(Integer.parseInt(s[2]), false);
                host.idle(0);
                break;
            case "pick": // pick ID N: the wheel's row N
                ((TosGallery) host.find(id(s[1]))).setSelection(Integer.parseInt(s[2]));
                // Lets a second pass so the wheel's new row takes effect.
                host.idle(1000);
                break;
            case "touch": // touch FX FY: a tap at that fraction of the screen's width and height; touch ID: on that view
                View decor = top.getWindow().getDecorView();
                float x, y;
                if (s.length == 2) {
                    View target = host.find(id(s[1]));
                    int[] at = new int[2];
                    target.getLocationInWindow(at);
                    // getLocationInWindow gives window coordinates, the same frame as events
                    // dispatched to the decor view, so the tap lands on the view's centre.
                    x = at[0] + target.getWidth() / 2f;
                    y = at[1] + target.getHeight() / 2f;
                } else {
                    // Fractions of the decor size: "touch 0.5 0.9" on a 1080×1920 window taps
                    // (540, 1728).
                    x = Float.parseFloat(s[1]) * decor.getWidth();
                    y = Float.parseFloat(s[2]) * decor.getHeight();
                }
                long t = SystemClock.uptimeMillis();
                decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                // A down and an up 50 ms apart at the same point make a single tap.
                decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                host.idle(0);
                break;
            case "photo": // the camera answers with a thumbnail, the album with the address of a picture file
                // The last intent sent out decides the answer: ACTION_PICK means the album,
                // anything else the camera; at least one outgoing intent must exist.
                boolean album = Intent.ACTION_PICK.equals(host.external.get(host.external.size() - 1).getAction());
                Bitmap photo = Bitmap.createBitmap(album ? 400 : 64, album ? 300 : 64, Bitmap.Config.ARGB_8888);
                photo.eraseColor(album ? 0xFF33AA55 : 0xFF3366CC);
                if (album) {
                    File picture = new File(host.app.getCacheDir(), "album.png");
                    try (FileOutputStream out = new FileOutputStream(picture)) {
                        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    // The album answers with a file Uri to a 400×300 PNG written into the cache
                    // directory.
                    host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
                } else {
                    // The camera answers with a 64×64 bitmap in the "data" extra.
                    host.answer(Activity.RESULT_OK, new Intent().putExtra("data", photo));
                }
                break;
            case "bluetooth": // bluetooth on|off, and the phone's broadcast of the new state
                boolean on = "on".equals(s[1]);
                // Sets both the adapter's enabled state and the state-change broadcast, so code
                // that reads either one sees the change.
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
                host.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(
                        BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
                host.idle(0);
                break;
            case "device": // device [badcontact] [lowbattery] [silent], device off: out of range until the next device step
                // device off takes the device out of range but keeps the object, so the next
                // device step reuses it instead of installing another.
                if ("off".equals(s.length > 1 ? s[1] : "")) {
                    device.off();
                    host.idle(0);
                    break;
                }
                if (device == null) {
                    device = FakeMassageDevice.install();
                }
                // Each flag is set from the words of this step alone, so a plain "device" step
                // clears all three.
                String flags = String.join(" ", s);
                device.badContact = flags.contains("badcontact");
                device.lowBattery = flags.contains("lowbattery");
                device.silent = flags.contains("silent");
                break;
            case "session": // session MODE MIN STRENGTH PLACE
                // The 3-token split leaves three of the four numbers in s[2], so the words are
                // joined and split again: "session 3 30 20 1" gives [3, 30, 20, 1].
                String[] v = (s[1] + " " + s[2]).split(" ");
                device.startSession(Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]), Integer.parseInt(v[3]));
                host.idle(1000);
                break;
            case "notification": // shows the newest notification and opens it
                List<Notification> all = shadowOf((NotificationManager) host.app.getSystemService(
                        Context.NOTIFICATION_SERVICE)).getAllNotifications();
                if (all.isEmpty()) {
                    System.out.println("notification: none");
                    break;
                }
                // The last notification in the list is taken as the newest; opening it starts the
                // intent saved in its content PendingIntent.
                Notification note = all.get(all.size() - 1);
                System.out.println("notification: " + note.extras.getCharSequence(Notification.EXTRA_TEXT));
                host.start(shadowOf(note.contentIntent).getSavedIntent());
                break;
            case "launch": // the app's icon again: its splash waits 4 s, or a tap on its bottom fifth skips it
                host.launch();
                break;
            case "am": // am CLASS [KEY=INT ...]: opens a screen by intent, as `adb shell am start` does
                // The class is resolved inside the ui.activity package: "am PlaceSelectActivity
                // placeType=2" starts the picker with an int extra.
                Intent intent = new Intent().setClassName(host.app, "com.jaldano.aubade.ui.activity." + s[1]);
                for (String extra : (s.length > 2 ? s[2] : "").split(" ")) {
                    // Only KEY=INT words become extras; other words are ignored, and a non-integer
                    // value throws NumberFormatException.
                    if (extra.contains("=")) {
                        intent.putExtra(extra.split("=")[0], Integer.parseInt(extra.split("=")[1]));
                    }
                }
                // Remembered so the loop in run can print the result once this screen finishes.
                opened = host.start(intent);
                break;
            case "crash": // an uncaught exception reaches the app's handler
                // Hands an exception straight to the installed default handler, as an uncaught one
                // would reach it; its message is the second word only, since words after it land
                // in s[2].
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                        new IllegalStateException(s.length > 1 ? s[1] : "crash"));
                host.idle(0);
                break;
            case "back":
                host.back();
                break;
            case "wait": // wait MS
                host.idle(Long.parseLong(s[1]));
                break;
            default:
                // An unknown verb ends the run with an exception instead of skipping the step.
                throw new IllegalArgumentException("unknown step: " + s[0]);
        }
    }
}
