/*
 * Hosts AcctFragment. In onCreate it picks between two setups from the device bridge state: with
 * an established WAN connection the fragment is installed as is, otherwise it is installed with a
 * nowbar request.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.content.Intent;
import android.os.Bundle;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.model.DevIdc;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.acct.AcctFragment;

/**
 *
 * <br>
 * 关联Fragment: <br>
 * - 若电视已经连接，则为 AcctFragment <br>
 * - 若电视未连接，则为 AcctFragment + NowbarFragment <br>
 */
public class AcctActivity extends BaseActivity {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Starts the activity from another BaseActivity with a plain explicit intent that carries no
     * extras or flags.
     */
    public static void open(BaseActivity caller) {
        caller.startActivity(new Intent(caller, AcctActivity.class));
    }

    // ///////////////////////////////////////////////////////////////////////
    // implement: BaseActivity

    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both checks must hold: no established connection, or a connection of any type other than
        // WAN, leads to the nowbar variant.
        if (mDeviceBridge.isIdcEstablished() &&
                mDeviceBridge.getEstablishedDevIdcInfo().checkType(DevIdc.IdcDevType.WAN)) {
            installFragment(new AcctFragment());

        } else {
            installFragment(new AcctFragment().requestNowbar(null));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
