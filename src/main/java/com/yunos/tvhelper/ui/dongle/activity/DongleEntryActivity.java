package com.yunos.tvhelper.ui.dongle.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.dongle.DongleBindFragmentNew;

/**
 * The dongle entry: the bind page (DongleBindFragmentNew), which lists the dongles of the current
 * network and starts a pairing. It closes when a pairing ends in the control page.
 */
public class DongleEntryActivity extends BaseActivity {

    public static void open(BaseActivity from) {
        AssertEx.logic(null != from);
        from.startActivity(new Intent(from, DongleEntryActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == savedInstanceState) {
            installFragment(new DongleBindFragmentNew());
        }
        registerReceiver(mPairCloseReceiver, new IntentFilter(DonglePairEntryActivity.ACTION_PAIR_CLOSE));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mPairCloseReceiver);
    }

    private final BroadcastReceiver mPairCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
}
