/*
 * Shows the settings screen through a SettingFragment and keeps only the newest instance,
 * finishing earlier ones from a static list of weak references kept in onCreate and onDestroy.
 * open launches it indirectly with a VIEW intent on a custom-scheme URI rather than by class.
 */
package com.taobao.motou.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.taobao.motou.control.SettingFragment;
import com.taobao.motou.share.util.DebugUtils;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 设置界面
 */
public class DeviceSettingActivity extends BaseActivity {
    private static List<WeakReference<DeviceSettingActivity>> activitys = new ArrayList<WeakReference<DeviceSettingActivity>>();

    public static void finishAll() {
        for (WeakReference<DeviceSettingActivity> weak : activitys) {
            DeviceSettingActivity dt = weak.get();
            if (dt != null) {
                dt.finish();
            }
        }
        activitys.clear();
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        finishAll();
        activitys.add(new WeakReference<DeviceSettingActivity>(this));
        installFragment(SettingFragment.create());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent is not stored because SettingFragment.create takes no input from it.
        installFragment(SettingFragment.create());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (WeakReference<DeviceSettingActivity> weak : activitys) {
            DeviceSettingActivity da = weak.get();
            if (da == this) {
                activitys.remove(weak);
                break;
            }
        }
    }

    public static void open(Activity activity) {
        // Builds a URI with scheme "motou" plus the DebugUtils suffix and authority "setting";
        // which activity opens is decided by the manifest's intent filters.
        Uri.Builder builder = new Uri.Builder()
                .scheme("motou" + DebugUtils.getSchemeSuffix()).authority("setting");
        Intent it = new Intent(Intent.ACTION_VIEW, builder.build());
        activity.startActivity(it);
    }
}
