package com.taobao.motou.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taobao.motou.common.devlist.DeviceSelectorFragment;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

/**
 * The device picker: the renderers of the current Wi-Fi; the one tapped becomes the device in use.
 */
public class DeviceSelectorActivity extends BaseActivity {
    public static void open(Activity caller) {
        caller.startActivity(new Intent(caller, DeviceSelectorActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        installFragment(new DeviceSelectorFragment());
    }
}
