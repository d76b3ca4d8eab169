/*
 * Checks that the config fetched when the support bundle is created stores a new privacy-policy
 * version in preferences. setUp starts a local config-center stub and gives the preference helper
 * a context. The test then starts the bundles and polls the update flag. tearDown frees the
 * bundles before stopping the stub.
 */
package com.yunos.tvhelper.support.biz.configcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.taobao.motou.stub.configcenter.ConfigCenterServer;
import com.yunos.tvhelper.support.SupportTestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigCenterTest {

    private ConfigCenterServer mServer;

    @Before
    public void setUp() throws Exception {
        // Started before the bundles, so the fetch made during bundle creation finds it listening.
        mServer = ConfigCenterServer.start(ConfigCenterServer.DEFAULT_PORT);
        SharedPreferenceUtils.setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        SupportTestEnv.stop();
        mServer.stop();
    }

    @Test
    public void aNewPolicyVersionIsStoredForTheNextLaunch() throws Exception {
        // the support bundle fetches the config when it is created
        SupportTestEnv.start();
        SupportTestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // waitFor returns without failing on timeout, so the assertTrue below is what
                // reports a missing update.
                return SharedPreferenceUtils.getBoolean("user_privacy_has_update", false);
            }
        });

        assertTrue(SharedPreferenceUtils.getBoolean("user_privacy_has_update", false));
        assertEquals("1", SharedPreferenceUtils.getString("user_privacy_update_version", ""));
        // The stored URL points at the stub's local address, which shows the value came from the
        // stub's answer.
        assertEquals("http://127.0.0.1:17380/privacy.html", SharedPreferenceUtils.getString("SP_PRIVACY_URL", ""));
    }
}
