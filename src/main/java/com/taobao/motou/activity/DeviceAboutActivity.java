/*
 * Shows the about screen by installing an AboutFragment built from the launching intent's extras,
 * and keeps only the newest instance alive. A static list of weak references records live
 * instances: onCreate finishes every earlier one before adding itself, and onDestroy removes its
 * own entry.
 */
package com.taobao.motou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taobao.motou.control.AboutFragment;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 关于界面
 */
public class DeviceAboutActivity extends BaseActivity {
    /**
     * Weak references let finished activities be collected even if their entry lingers in this
     * static list.
     */
    private static List<WeakReference<DeviceAboutActivity>> activitys = new ArrayList<WeakReference<DeviceAboutActivity>>();

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, DeviceAboutActivity.class));
    }

    public static void finishAll() {
        for (WeakReference<DeviceAboutActivity> weak : activitys) {
            DeviceAboutActivity dt = weak.get();
            if (dt != null) {
                dt.finish();
            }
        }
        // Cleared after finishing, so the finished instances' later onDestroy finds no entry for
        // themselves.
        activitys.clear();
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        finishAll();
        activitys.add(new WeakReference<DeviceAboutActivity>(this));
        installFragment(AboutFragment.create(getIntent().getExtras()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent return the new one, so the fragment is
        // rebuilt from the new extras.
        this.setIntent(intent);
        installFragment(AboutFragment.create(getIntent().getExtras()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (WeakReference<DeviceAboutActivity> weak : activitys) {
            DeviceAboutActivity da = weak.get();
            if (da == this) {
                // Breaking right after remove stops the for-each before it touches the modified
                // list, which would otherwise throw ConcurrentModificationException.
                activitys.remove(weak);
                break;
            }
        }
    }
}
