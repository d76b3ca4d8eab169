package com.taobao.motou.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taobao.motou.common.miracast.MiracastFragment;
import com.taobao.motou.common.miracast.MiracastUT;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

/**
 * Screen mirroring to the device in use.
 */
public class MiracastActivity extends BaseActivity {
    /** Where the page was opened from ("more_miracast", "tool_miracast"), for the page's UT. */
    public static final String EXTRA_FROM = "from";

    /**
     * @param from the entry the page is opened from
     */
    public static void open(Activity caller, String from) {
        Intent intent = new Intent(caller, MiracastActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        caller.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MiracastUT.setFrom(getIntent().getStringExtra(EXTRA_FROM));
        installFragment(new MiracastFragment());
    }
}
