package com.yunos.tvhelper.ui.h5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.dev.DevTestEnv;
import com.taobao.motou.stub.dlna.SimRenderer;
import com.yunos.tvhelper.support.SupportTestEnv;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Test set-up of the browser pages: Wi-Fi with one simulated box, the support, account and
 * device bundles. The first-visit notice of the cast browser is taken as seen.
 */
public class H5TestEnv {
    public static SimRenderer start() throws Exception {
        SimRenderer box = DevTestEnv.setUp();
        SupportTestEnv.start();
        SpMgr.getInst().foreverSp().edit().putBoolean("first_enter_h5cast", false).commit();
        return box;
    }

    public static void stop() throws Exception {
        SupportTestEnv.stop();
        DevTestEnv.tearDown();
    }

    /** Runs the main looper until done (work also runs on worker threads). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Fragment page(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Clicks the first view showing text under root; false when there is none. */
    public static boolean clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (clickText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Presses the confirm button of the dialog shown, if one is. */
    public static void confirmIfAsked() {
        Dialog dlg = ShadowDialog.getLatestDialog();
        if (null != dlg && dlg.isShowing()) {
            clickText(dlg.getWindow().getDecorView(), dlg.getContext().getString(R.string.vc_positive));
        }
        idle();
    }

    /** The first view of the given type under root, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), type);
                if (null != t) {
                    return t;
                }
            }
        }
        return null;
    }
}
