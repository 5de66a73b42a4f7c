package com.jaldano.aubade;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldano.aubade.utils.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * The part of Android that Robolectric leaves to its caller: it starts the activities and services the app asks
 * for, keeps the back stack with its life cycle, hands results back to the screen that asked for them, reports the
 * screen on top, and lets time pass; AsyncTasks' background work runs at once. Intents for other apps (web pages,
 * camera, album) are kept in {@link #external}; {@link #answer} plays the other app's result. BleService's binding
 * is done by Robolectric itself (robolectric.bindRealServices).
 */
public class AppHost {
    private static class Entry {
        ActivityController<? extends Activity> controller;
        int requestCode;
        Entry caller;
    }

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Intent> external = new ArrayList<>();
    public final Map<Class<?>, Service> services = new HashMap<>();
    private final List<Entry> stack = new ArrayList<>();
    private Entry externalCaller;
    private int externalRequest;

    public AppHost() {
        // Each test is a new process: the app's database helper must not outlive the last one's files.
        try {
            Field db = DatabaseHelper.class.getDeclaredField("instance");
            db.setAccessible(true);
            db.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Background work of AsyncTasks runs at once, so that each idle sees it done.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable r) {
                r.run();
            }
        });
    }

    /** Starts the app from the manifest's launcher entry, as the home screen does. */
    public Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Activity start(Intent intent) {
        open(intent, -1, null);
        return idle(0);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Lets the given time pass on the main looper, then carries out what the app asked for until it is still. */
    public Activity idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = startServices() | startActivities() | finishActivities();
            // ActivityManager reports the screen on top, as the phone's task list does.
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = top() == null ? null : top().getComponentName();
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(
                    top() == null ? Collections.<ActivityManager.RunningTaskInfo>emptyList() : Collections.singletonList(task));
        }
        return top();
    }

    /** Gives the top screen's outstanding request to another app the answer that app would give. */
    public Activity answer(int resultCode, Intent data) {
        shadowOf(externalCaller.controller.get()).callOnActivityResult(externalRequest, resultCode, data);
        return idle(0);
    }

    /** Presses the back key, as the phone's button does. */
    public Activity back() {
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return idle(0);
    }

    /** Clicks the view with the given id: in the dialog on top if it has one, else in the top screen. */
    public Activity click(int id) {
        find(id).performClick();
        return idle(0);
    }

    public <T extends View> T find(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View v = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return (T) (v != null ? v : top().findViewById(id));
    }

    private boolean startServices() {
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) {
            return false;
        }
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = services.get(cls);
            if (service == null) {
                services.put(cls, service = Robolectric.buildService(cls, intent).create().get());
            }
            service.onStartCommand(intent, 0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private boolean startActivities() {
        Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        ShadowActivity.IntentForResult next = top == null ? null
                : shadowOf(top.controller.get()).getNextStartedActivityForResult();
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return false;
        }
        int requestCode = next == null ? -1 : next.requestCode;
        if (intent.getComponent() == null) {
            external.add(intent);
            externalCaller = top;
            externalRequest = requestCode;
        } else {
            open(intent, requestCode, top);
        }
        return true;
    }

    private void open(Intent intent, int requestCode, Entry caller) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Entry e : stack) {
                e.controller.get().finish();
            }
            finishActivities();
        }
        if (caller != null && !caller.controller.get().isFinishing()) {
            caller.controller.pause().stop();
        }
        try {
            Entry e = new Entry();
            e.controller = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
            e.requestCode = requestCode;
            e.caller = caller;
            stack.add(e);
            e.controller.setup();
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private boolean finishActivities() {
        boolean any = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            Activity a = e.controller.get();
            if (!a.isFinishing()) {
                continue;
            }
            any = true;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            e.controller.pause().stop().destroy();
            if (e.requestCode >= 0 && stack.contains(e.caller)) {
                shadowOf(e.caller.controller.get()).callOnActivityResult(e.requestCode,
                        shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            if (wasTop && !stack.isEmpty()) {
                stack.get(stack.size() - 1).controller.resume();
            }
        }
        return any;
    }

    /** The top screen's name and the texts it shows, as a person reads them. */
    public String screen() {
        StringBuilder sb = new StringBuilder(top() == null ? "(no screen)" : top().getClass().getSimpleName());
        if (top() != null) {
            texts(top().getWindow().getDecorView(), sb);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("\n[dialog]");
            texts(dialog.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("\n  ").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Draws the top screen into a PNG file (needs @GraphicsMode(NATIVE)). */
    public void screenshot(File file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
