/*
 * Checks that ConnectivityMgr reports the current connection type to a listener the moment it
 * registers, then reports each change announced by a connectivity broadcast. The connection state
 * comes from Robolectric's shadow ConnectivityManager, and the library context is set before the
 * singleton is first used.
 */
package com.tmalltv.tv.lib.ali_tvsharelib.all.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tmalltv.tv.lib.ali_tvsharelib.SharelibCtx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityMgrTest {
    @Test
    public void newListenerGetsCurrentTypeAtOnceThenChanges() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi must be the active network before registration, because the first report is
        // expected to carry that type.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SharelibCtx.setCtx(app);

        final List<ConnectivityMgr.ConnectivityType> got = new ArrayList<>();
        ConnectivityMgr.getInst().registerConnectivityListener(new ConnectivityMgr.IConnectivityListener() {
            @Override
            public void onConnectivityChanged(ConnectivityMgr.ConnectivityType type) {
                got.add(type);
            }
        });
        // No looper idle happens between registering and this check, so the first report arrives
        // during registerConnectivityListener itself.
        assertEquals(1, got.size());
        assertEquals(ConnectivityMgr.ConnectivityType.WIFI, got.get(0));

        // Clearing the active network and then broadcasting CONNECTIVITY_ACTION makes the manager
        // read the state again; idling the main looper delivers the broadcast, so the second
        // report is NONE and haveConnectivty turns false.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(2, got.size());
        assertEquals(ConnectivityMgr.ConnectivityType.NONE, got.get(1));
        assertEquals(false, ConnectivityMgr.getInst().haveConnectivty());
    }
}
