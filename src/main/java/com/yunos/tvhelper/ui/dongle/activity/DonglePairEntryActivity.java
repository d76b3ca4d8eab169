package com.yunos.tvhelper.ui.dongle.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.dongle.PairData;
import com.yunos.tvhelper.ui.dongle.fragment.DonglePairContainerFragment;

/**
 * The pairing of a dongle (DonglePairContainerFragment). Opened from the app with a pair mode
 * (PairData.PAIR_MODE_*), or by the dongle's pairing QR code (ACTION_PAIR with the extras
 * "deviceName", "displayName", "mac", "rename"), which names the dongle and pairs it with the
 * phone's current Wi-Fi. It closes when the pairing ends in the control page.
 */
public class DonglePairEntryActivity extends BaseActivity {

    /** Action of the dongle's pairing QR code (QrcodeProcessor_dongleurl). */
    public static final String ACTION_PAIR = "com.yunos.intent.action.MOTOU_PAIR";
    /** Broadcast before the control page opens at the end of a pairing (DongleStarter). */
    public static final String ACTION_PAIR_CLOSE = "motou.pair.close.action";
    private static final String EXTRA_PAIR_MODE = "pair_mode";
    private static final String EXTRA_HOTEL_MODE = "hotel_mode";

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * @param pairMode PairData.PAIR_MODE_*
     */
    public static void open(BaseActivity from, int pairMode) {
        open(from, pairMode, false);
    }

    public static void open(BaseActivity from, int pairMode, boolean hotelMode) {
        AssertEx.logic(null != from);
        Intent intent = new Intent(from, DonglePairEntryActivity.class);
        intent.putExtra(EXTRA_PAIR_MODE, pairMode);
        intent.putExtra(EXTRA_HOTEL_MODE, hotelMode);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == savedInstanceState) {
            PairData pairData = pairData(getIntent());
            LogEx.i(tag(), "pair: " + pairData);
            installFragment(DonglePairContainerFragment.create(pairData));
        }
        registerReceiver(mPairCloseReceiver, new IntentFilter(ACTION_PAIR_CLOSE));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mPairCloseReceiver);
    }

    private static PairData pairData(Intent intent) {
        PairData pairData = new PairData();
        String deviceName = intent.getStringExtra("deviceName");
        if (!TextUtils.isEmpty(deviceName)) {
            pairData.pairMode = PairData.PAIR_MODE_WIFI;
            pairData.deviceName = deviceName;
            pairData.displayName = intent.getStringExtra("displayName");
            pairData.deviceMac = intent.getStringExtra("mac");
            pairData.supportRename = intent.getBooleanExtra("rename", false);
        } else {
            pairData.pairMode = intent.getIntExtra(EXTRA_PAIR_MODE, PairData.PAIR_MODE_BT);
            pairData.hotelMode = intent.getBooleanExtra(EXTRA_HOTEL_MODE, false);
        }
        return pairData;
    }

    private final BroadcastReceiver mPairCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
}
