/*
 * Hosts AcctsFragment and chooses its setup in onCreate from the device bridge. An established WAN
 * connection gives the bare fragment; otherwise the fragment is installed with a nowbar request.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.content.Intent;
import android.os.Bundle;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.model.DevIdc;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.acct.AcctsFragment;

/**
 *
 * <br>
 * 关联Fragment: <br>
 * - 若电视已经连接，则为 AcctsFragment <br>
 * - 若电视未连接，则为 AcctsFragment + NowbarFragment <br>
 */
public class AcctsActivity extends BaseActivity {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Starts the page from another BaseActivity with an explicit intent, no flags and no extras.
     */
    public static void open(BaseActivity caller) {
        caller.startActivity(new Intent(caller, AcctsActivity.class));
    }

    // ///////////////////////////////////////////////////////////////////////
    // implement: BaseActivity

    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Short-circuit order matters here: the connection info is queried only after
        // isIdcEstablished is true, and only a WAN type skips the nowbar.
        if (mDeviceBridge.isIdcEstablished() &&
                mDeviceBridge.getEstablishedDevIdcInfo().checkType(DevIdc.IdcDevType.WAN)) {
            installFragment(new AcctsFragment());

        } else {
            installFragment(new AcctsFragment().requestNowbar(null));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
