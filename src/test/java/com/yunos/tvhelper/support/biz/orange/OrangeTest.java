package com.yunos.tvhelper.support.biz.orange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.taobao.motou.common.Constants;
import com.yunos.tvhelper.support.SupportTestEnv;
import com.yunos.tvhelper.support.api.SupportApiBu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrangeTest {

    @Before
    public void setUp() throws Exception {
        SupportTestEnv.start();
    }

    @After
    public void tearDown() {
        SupportTestEnv.stop();
    }

    @Test
    public void callersReadTheDefaultsOnceTheBundleIsUp() {
        // before any update the field reads "-1"; the defaults give the three supported sites
        assertEquals("14,19,27", Constants.SITE_SUPPORTED);
        assertEquals("XMzg5ODE2OTE2OA==", SupportApiBu.api().orange().motou().guideVid);
        assertEquals(6, SupportApiBu.api().orange().motou().hisInterval);
        assertTrue(SupportApiBu.api().orange().h5cast().isSupportH5Cast());
    }
}
