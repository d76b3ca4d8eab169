/*
 * Started by open from the caller with no extras; when created it installs one SettingFragment
 * through BaseActivity.
 */
package com.taobao.motou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taobao.motou.fragment.SettingFragment;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

/**
 * The app's settings: about, update, policies, secure centre, privacy and logout.
 */
public class SettingActivity extends BaseActivity {
    /**
     * Caller must not be null; it serves as both context and launcher.
     */
    public static void open(Activity caller) {
        caller.startActivity(new Intent(caller, SettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        installFragment(new SettingFragment());
    }
}
