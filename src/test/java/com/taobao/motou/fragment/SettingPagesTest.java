/*
 * Opens the settings page in Robolectric and checks its about row and version. It then walks from
 * privacy to the system permission list and on to the storage entry. Each click is followed by
 * Pages.openNext, which returns the activity that click started, so the pages are checked in the
 * order they open. setUp starts the support environment and gives SharedPreferenceUtils the
 * application before any page opens; tearDown undoes that in reverse.
 */
package com.taobao.motou.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.taobao.motou.activity.AboutActivity;
import com.taobao.motou.activity.SettingActivity;
import com.taobao.motou.activity.SettingItemActivity;
import com.taobao.motou.common.Pages;
import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.taobao.motou.usercenter.R;
import com.youku.dlnadmc.DlnaTestEnv;
import com.yunos.tvhelper.support.SupportTestEnv;
import com.yunos.tvhelper.ui.trunk.update.biz.UpdateChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest {

    @Before
    public void setUp() throws Exception {
        SupportTestEnv.start();
        // Gives SharedPreferenceUtils the Robolectric application as its context before any page
        // is opened.
        SharedPreferenceUtils.setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Finishes every page the test opened before their services go away.
        Pages.closeAll();
        // before the support bundle: freeing it cancels its request there
        UpdateChecker.freeInstIf();
        SupportTestEnv.stop();
    }

    @Test
    public void settingsOpenAboutAndThePermissionListOfTheAsset() {
        SettingActivity settings = Pages.open(SettingActivity.class);
        // Pages.texts collects the row's texts in view order: its label, then the version string.
        assertEquals("[关于, 版本 1.3.4(2100103403)]",
                Pages.texts(Pages.find(settings, R.id.user_center_setting_about)).toString());

        Pages.find(settings, R.id.user_center_setting_about).performClick();
        AboutActivity about = Pages.openNext(AboutActivity.class);
        assertEquals("版本 1.3.4(2100103403)", Pages.text(Pages.find(about, R.id.user_center_about_version)));

        Pages.find(settings, R.id.user_privacy).performClick();
        SettingItemActivity privacy = Pages.openNext(SettingItemActivity.class);
        Pages.find(privacy, R.id.system_permission).performClick();
        SettingItemActivity permissions = Pages.openNext(SettingItemActivity.class);
        final RecyclerView list = Pages.find(permissions, R.id.permission_list);
        // The permission list fills asynchronously, so the test waits for all 5 adapter items and
        // for more than one laid-out child, because it reads children 0 and 1.
        DlnaTestEnv.await(() -> 5 == list.getAdapter().getItemCount() && list.getChildCount() > 1);
        assertEquals("[位置信息, 读取当前连接的Wi-Fi名称，用于查找同一网络下的电视盒子和投屏设备。]",
                Pages.texts(list.getChildAt(0)).toString());

        // The second row is the storage permission, which opens another SettingItemActivity with
        // its own title and summary.
        Pages.tap(list, list.getChildAt(1));
        SettingItemActivity storage = Pages.openNext(SettingItemActivity.class);
        assertEquals("存储", Pages.text(Pages.find(storage, R.id.user_center_title)));
        assertEquals("保存电视截屏到相册，读取手机中的照片用于投屏，以及保存下载的新版本安装包。",
                Pages.text(Pages.find(storage, R.id.permission_summary)));
    }
}
