/*
 * Hosts AcctYkFragment and decides once, in onCreate, whether to add a nowbar. The nowbar is
 * skipped only when the device bridge reports an established connection whose type is WAN.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.content.Intent;
import android.os.Bundle;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.model.DevIdc;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.acct.AcctYkFragment;

/**
 *
 * <br>
 * 关联Fragment: <br>
 * - 若电视已经连接，则为 AcctYkFragment <br>
 * - 若电视未连接，则为 AcctYkFragment + NowbarFragment <br>
 */
public class AcctYkActivity extends BaseActivity {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Starts the activity from a BaseActivity with an explicit intent and no extras, so the page
     * carries no state in from its caller.
     */
    public static void open(BaseActivity caller) {
        caller.startActivity(new Intent(caller, AcctYkActivity.class));
    }

    // ///////////////////////////////////////////////////////////////////////
    // implement: BaseActivity

    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The second check runs only when a connection is established; any missing connection, or
        // a non-WAN one, takes the else branch with requestNowbar(null).
        if (mDeviceBridge.isIdcEstablished() &&
                mDeviceBridge.getEstablishedDevIdcInfo().checkType(DevIdc.IdcDevType.WAN)) {
            installFragment(new AcctYkFragment());

        } else {
            installFragment(new AcctYkFragment().requestNowbar(null));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
