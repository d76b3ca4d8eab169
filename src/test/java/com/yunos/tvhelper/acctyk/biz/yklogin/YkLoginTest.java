/*
 * Drives the video-site account login end to end under Robolectric. setUp prepares the app as
 * SupportTestEnv.initApp does, loads the support and account bundles, then registers a listener
 * that records each login-state change reason by name. The test opens the login UI and steps the
 * passport test environment through an SMS login. It polls until the session is filled, checks it,
 * then logs out and polls until the session ends. tearDown unregisters the listener while the
 * account API is still loaded, and only then frees the bundles.
 */
package com.yunos.tvhelper.acctyk.biz.yklogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.PassportTestEnv;
import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.yunos.lego.LegoTestEnv;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.support.SupportTestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YkLoginTest {
    /**
     * Reason names in the order the listener heard them; the test checks only membership, so order
     * and repeats do not matter.
     */
    private final List<String> mEvents = new ArrayList<>();
    private final AcctykPublic.IYkLoginStatListener mListener = new AcctykPublic.IYkLoginStatListener() {
        @Override
        public void onYkLoginStatChanged(AcctykPublic.YkLoginStatChangeReason reason) {
            mEvents.add(reason.name());
        }
    };

    /**
     * The support bundles (mtop, UT...) and the video-site account bundles, as the app starts
     * them after consent.
     */
    @Before
    public void setUp() throws Exception {
        SharedPreferenceUtils.setContext(org.robolectric.RuntimeEnvironment.getApplication());
        SupportTestEnv.initApp();
        LegoTestEnv.load(
                "com.yunos.tvhelper.support.api.SupportApiBu",
                "com.yunos.tvhelper.support.biz.SupportBizBu",
                "com.yunos.tvhelper.acctyk.api.AcctykApiBu",
                "com.yunos.tvhelper.acctyk.biz.AcctykBizBu");
        // Registered only after the bundles load, because ykLogin() is served by the loaded
        // account API.
        AcctykApiBu.api().ykLogin().registerLoginListener(mListener);
    }

    @After
    public void tearDown() {
        AcctykApiBu.api().ykLogin().unregisterLoginListenerIf(mListener);
        SupportTestEnv.stop();
    }

    @Test
    public void theAppsLoginEntryLogsInAndFillsTheSessionThenLogoutEndsIt() throws Exception {
        final AcctykPublic.IYkLogin login = AcctykApiBu.api().ykLogin();
        // The test must start logged out, so the later checks show that this flow made the login.
        assertFalse(login.isLogined());
        // A one-element array lets the anonymous callback set a flag that the test reads after the
        // wait.
        final boolean[] reported = new boolean[1];
        login.showLoginUi(RuntimeEnvironmentHolder.app(), new AcctykPublic.IYkManualLoginCb() {
            @Override
            public void onYkManualLoginComplete(boolean succ, Object... args) {
                reported[0] = true;
            }
        });
        // The passport test environment drives the login UI: it starts YkLoginHelperActivity as
        // the next activity, then submits an SMS login with the given phone number.
        PassportTestEnv env = PassportTestEnv.ofApp();
        env.startNext(YkLoginHelperActivity.class);
        env.loginBySmsFromLoginScreen("13500001234");
        SupportTestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Requiring isVip as well means the asserts below run only once the session's VIP
                // field is filled, not merely once logged in. waitFor gives up silently after 200
                // rounds of about 10 ms, so a timeout shows up as a failed assert below.
                return login.isLogined() && login.getLoginParams().isVip != null;
            }
        });

        assertTrue(login.isLogined());
        assertEquals(PassportManager.getInstance().getUserInfo().mUid, login.getLoginParams().id);
        // The expected name ends in the last four digits of the number entered above, 13500001234.
        assertEquals("用户1234", login.getLoginParams().name);
        assertEquals("0", login.getLoginParams().isVip);
        assertTrue(reported[0]);
        // The login counts as manual because it went through showLoginUi.
        assertTrue(mEvents.contains("MANUAL_LOGIN"));

        login.logout();
        SupportTestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !login.isLogined();
            }
        });
        assertFalse(login.isLogined());
        // Logout ends both this module's login state and the passport manager's.
        assertFalse(PassportManager.getInstance().isLogin());
    }

    private static class RuntimeEnvironmentHolder {
        static Application app() {
            return org.robolectric.RuntimeEnvironment.getApplication();
        }
    }
}
