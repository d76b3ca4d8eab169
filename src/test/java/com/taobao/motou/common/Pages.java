package com.taobao.motou.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youku.dlnadmc.DlnaTestEnv;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives pages the way the user's taps do: opens activities (and the ones the app asks to start),
 * finds views and their texts, taps list rows; closeAll destroys every activity opened.
 */
public class Pages {
    private static final List<ActivityController<?>> sStarted = new ArrayList<>();

    public static <T extends Activity> T open(Class<T> clz) {
        return open(clz, new Intent(RuntimeEnvironment.getApplication(), clz));
    }

    public static <T extends Activity> T open(Class<T> clz, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(clz, intent).setup();
        sStarted.add(c);
        DlnaTestEnv.idle();
        return c.get();
    }

    /**
     * Opens the activity the app asked to start last, which must be of this class.
     */
    public static <T extends Activity> T openNext(Class<T> clz) {
        DlnaTestEnv.idle();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (null == intent || null == intent.getComponent() || !clz.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + clz.getSimpleName() + " to start, got " + intent);
        }
        return open(clz, intent);
    }

    public static <T extends View> T find(Activity a, int id) {
        T v = a.findViewById(id);
        if (null == v) {
            throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
        }
        return v;
    }

    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** All texts shown under v, depth first. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** A tap on child, as a finger lifts on it: for lists that take taps by touch. */
    public static void tap(View list, View child) {
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        DlnaTestEnv.idle();
    }

    public static void closeAll() {
        for (ActivityController<?> c : sStarted) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        sStarted.clear();
    }
}
