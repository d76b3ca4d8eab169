/*
 * Started by open from the caller without extras, and reached from UiUserCenterBu.open; when
 * created it installs one UserCenterFragment.
 */
package com.taobao.motou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taobao.motou.fragment.UserCenterFragment;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

/**
 * The user centre: account, devices, recent history and feature entries.
 */
public class UserCenterActivity extends BaseActivity {
    /**
     * Caller must not be null.
     */
    public static void open(Activity caller) {
        caller.startActivity(new Intent(caller, UserCenterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        installFragment(new UserCenterFragment());
    }
}
