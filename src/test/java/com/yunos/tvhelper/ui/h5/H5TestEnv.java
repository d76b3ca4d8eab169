package com.yunos.tvhelper.ui.h5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.taobao.windvane.WindVaneSDK;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.common.play.PlayController;
import com.taobao.motou.dev.DevTestEnv;
import com.taobao.motou.history.HistoryTestEnv;
import com.taobao.motou.stub.dlna.SimRenderer;
import com.yunos.lego.LegoTestEnv;
import com.yunos.tvhelper.support.SupportTestEnv;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import sun.misc.Unsafe;

/**
 * Test set-up of the browser pages. start(): Wi-Fi with one simulated box, the support, account
 * and device bundles. startBrowser(): the box is the device in use, and the video-site account,
 * the video UI (play tracking) and H5 bundles and a play controller built on this test's bridge
 * are added. The first-visit
 * notice of the cast browser is taken as seen.
 */
public class H5TestEnv {
    private static boolean sBrowser;

    public static SimRenderer start() throws Exception {
        SimRenderer box = DevTestEnv.setUp();
        SupportTestEnv.start();
        SpMgr.getInst().foreverSp().edit().putBoolean("first_enter_h5cast", false).commit();
        return box;
    }

    public static SimRenderer startBrowser() throws Exception {
        SimRenderer box = HistoryTestEnv.setUp();
        LegoTestEnv.load("com.yunos.tvhelper.account.api.AcctApiBu", "com.yunos.tvhelper.account.biz.AcctBizBu",
                "com.yunos.tvhelper.acctyk.api.AcctykApiBu", "com.yunos.tvhelper.acctyk.biz.AcctykBizBu",
                "com.taobao.motou.UiVideoBu", "com.yunos.tvhelper.ui.h5.UiH5Bu");
        freshPlayController();
        // as in a new process: the browser sets up the web SDK and its plugins again (the H5
        // bundle of an earlier test unregistered them when it was destroyed)
        DevTestEnv.setStatic(WindVaneSDK.class, "sInitialized", false);
        SpMgr.getInst().foreverSp().edit().putBoolean("first_enter_h5cast", false).commit();
        sBrowser = true;
        return box;
    }

    public static void stop() throws Exception {
        if (sBrowser) {
            sBrowser = false;
            PlayController.getInstance().destory();
            HistoryTestEnv.tearDown();
        } else {
            SupportTestEnv.stop();
            DevTestEnv.tearDown();
        }
    }

    /**
     * The play controller is a holder-class singleton bound to the bridge and bundles it was built
     * with; the one there is replaced by one built on this test's.
     */
    private static void freshPlayController() throws Exception {
        // the one there (first use: built now) lets go of its listeners
        PlayController.getInstance().destory();
        Class<?> holder = Class.forName(PlayController.class.getName() + "$SingletonHodler", true,
                PlayController.class.getClassLoader());
        Field field = holder.getDeclaredField("INSTANCE");
        Field uf = Unsafe.class.getDeclaredField("theUnsafe");
        uf.setAccessible(true);
        Unsafe unsafe = (Unsafe) uf.get(null);
        Constructor<PlayController> ctor = PlayController.class.getDeclaredConstructor();
        ctor.setAccessible(true);
        unsafe.putObjectVolatile(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), ctor.newInstance());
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
