package com.yunos.tvhelper.ui.dongle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.dongle.PairData;
import com.yunos.tvhelper.ui.dongle.R;

/**
 * Where the new device is to be used: at home (the bind page, which finds the dongles of the
 * network and starts a pairing) or in a hotel (the home pairing in hotel mode).
 */
public class DongleEnvSelectorActivity extends BaseActivity implements View.OnClickListener {

    public static void open(Activity from) {
        AssertEx.logic(null != from);
        from.startActivity(new Intent(from, DongleEnvSelectorActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dongle_env_selector);
        findViewById(R.id.env_home).setOnClickListener(this);
        findViewById(R.id.env_hotel).setOnClickListener(this);
        findViewById(R.id.env_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.env_home) {
            DongleEntryActivity.open(this);
        } else if (id == R.id.env_hotel) {
            DonglePairEntryActivity.open(this, PairData.PAIR_MODE_BT, true);
        }
        finish();
    }
}
