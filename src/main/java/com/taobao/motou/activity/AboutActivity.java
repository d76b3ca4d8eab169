/*
 * Starts, from the caller, an activity holding only an AppAboutFragment, installed through
 * BaseActivity when created.
 */
package com.taobao.motou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taobao.motou.fragment.AppAboutFragment;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

/**
 * About the app: its name and version.
 */
public class AboutActivity extends BaseActivity {
    /**
     * Caller must not be null; no extras are passed.
     */
    public static void open(Activity caller) {
        caller.startActivity(new Intent(caller, AboutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        installFragment(new AppAboutFragment());
    }
}
