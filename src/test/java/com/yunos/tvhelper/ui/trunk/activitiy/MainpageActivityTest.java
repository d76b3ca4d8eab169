/*
 * Tests the Weex home page activity: which of its two layers shows, whether the home bundle is
 * rendered, and exit on a second back press. Each test sets up the network first and calls
 * startApp(online) before building the activity. rendered() reads the text of the first child of
 * the Weex view's first child, which the tests expect to name the home bundle; it returns null
 * when nothing was rendered.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.mainpage.MainpageFragment;
import com.yunos.tvhelper.ui.weex.WeexTestEnv;
import com.yunos.tvhelper.ui.weex.fragment.WeexFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;


/**
 * The Weex home page: the page once online, the offline layer without network, double back exits.
 */
@RunWith(RobolectricTestRunner.class)
public class MainpageActivityTest {
    /**
     * The home bundle name the rendered text must contain.
     */
    private static final String HOME_URL = "home-android-online.js";

    private ConnectivityManager mCm;

    @Before
    public void setUp() throws Exception {
        WeexTestEnv.setUpNetwork();
        mCm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        WeexTestEnv.tearDown();
    }

    private static void idle() {
        WeexTestEnv.idle();
    }

    private MainpageActivity start(boolean online) throws Exception {
        WeexTestEnv.startApp(online);
        MainpageActivity a = Robolectric.buildActivity(MainpageActivity.class).setup().get();
        idle();
        return a;
    }

    /**
     * The Weex fragment is a child of MainpageFragment, so it is found through the child fragment
     * manager under mainpage_weex.
     */
    private static WeexFragment weex(MainpageActivity a) {
        MainpageFragment page = (MainpageFragment) a.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        return (WeexFragment) page.getChildFragmentManager().findFragmentById(R.id.mainpage_weex);
    }

    private static String rendered(WeexFragment f) {
        ViewGroup weexView = (ViewGroup) f.getView();
        // An empty Weex view means nothing was rendered.
        if (0 == weexView.getChildCount()) {
            return null;
        }
        return ((TextView) ((ViewGroup) weexView.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void showsTheHomePage() throws Exception {
        MainpageActivity a = start(true);
        LayerLayout layers = (LayerLayout) a.findViewById(R.id.weex_main_page);
        // Layer 1 holds the page and layer 0 the offline view, as the offline test shows.
        assertTrue(layers.isLayerVisible(1));
        assertFalse(layers.isLayerVisible(0));
        assertTrue(rendered(weex(a)).contains(HOME_URL));
    }

    @Test
    public void offlineShowsTheOfflineLayerUntilOnline() throws Exception {
        // With no active network info the device looks offline before the activity starts.
        shadowOf(mCm).setActiveNetworkInfo(null);
        MainpageActivity a = start(false);
        LayerLayout layers = (LayerLayout) a.findViewById(R.id.weex_main_page);
        assertTrue(layers.isLayerVisible(0));
        assertFalse(layers.isLayerVisible(1));
        assertNull("nothing rendered offline", rendered(weex(a)));

        // Fakes a connected Wi-Fi network, then sends the connectivity broadcast so the page
        // notices; idle runs the receiver and the render.
        shadowOf(mCm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(layers.isLayerVisible(1));
        assertTrue(rendered(weex(a)).contains(HOME_URL));
    }

    @Test
    public void doubleBackExits() throws Exception {
        WeexTestEnv.startApp(true);
        ActivityController<MainpageActivity> c = Robolectric.buildActivity(MainpageActivity.class).setup();
        MainpageActivity a = c.get();
        // The first back press only shows the press-again toast.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.mainpage_press_again_to_exit), ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // The exited activity is taken fully through destroy before a new one is built.
        c.pause().stop().destroy();

        // after the exit a new home page builds its page again
        MainpageActivity again = Robolectric.buildActivity(MainpageActivity.class).setup().get();
        idle();
        // The second instance renders the home bundle again after the first was destroyed.
        assertTrue(rendered(weex(again)).contains(HOME_URL));
    }
}
