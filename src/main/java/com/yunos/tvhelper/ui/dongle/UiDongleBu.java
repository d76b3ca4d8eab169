package com.yunos.tvhelper.ui.dongle;

import android.app.Activity;
import android.content.Intent;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.ui.api.IUiApi_dongle;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.dongle.activity.DongleEntryActivity;
import com.yunos.tvhelper.ui.dongle.activity.DongleEnvSelectorActivity;
import com.yunos.tvhelper.ui.dongle.activity.DonglePairEntryActivity;
import com.yunos.tvhelper.ui.dongle.activity.DongleRenameActivity;
import com.yunos.tvhelper.ui.dongle.portal.PortalWifiChecker;

/**
 * Lego bundle of the dongle UI: the entry (bind page), the pairing, the environment selector and
 * the rename page. While the bundle lives, PortalWifiChecker watches for dongle access points with
 * a captive portal.
 */
class UiDongleBu extends LegoBundle implements IUiApi_dongle {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        PortalWifiChecker.getInstance().start();
    }

    @Override
    protected void onBundleDestroy() {
        PortalWifiChecker.getInstance().stop();
    }

    @Override
    public void openDongleEntry(BaseActivity fromActivity, int from) {
        AssertEx.logic(null != fromActivity);
        LogEx.i(tag(), "openDongleEntry from: " + from);
        DongleEntryActivity.open(fromActivity);
    }

    @Override
    public void openNewDeviceEntry(BaseActivity fromActivity) {
        AssertEx.logic(null != fromActivity);
        DongleEntryActivity.open(fromActivity);
    }

    /**
     * The dongle's settings start on the entry, where its network is changed by a new pairing.
     */
    @Override
    public void openDongleSetting(BaseActivity fromActivity) {
        AssertEx.logic(null != fromActivity);
        DongleEntryActivity.open(fromActivity);
    }

    /**
     * @return true when the device in use is on the current network
     */
    @Override
    public boolean isDongleConnect(BaseActivity fromActivity) {
        DeviceClient current = LocalDevApiBu.api().getCurrentDevice();
        return null != current
                && null != DevBridgeManager.getInstance().getDeviceBridge().getDeviceByUuid(current.getDeviceUuid());
    }

    @Override
    public void openHomePairActivity(BaseActivity activity) {
        AssertEx.logic(null != activity);
        DonglePairEntryActivity.open(activity, PairData.PAIR_MODE_BT);
    }

    /**
     * The dongle has no remote control page of its own.
     */
    @Override
    public boolean openRC(BaseActivity activity) {
        return false;
    }

    @Override
    public void openEnvSelectorActivity(Activity activity) {
        DongleEnvSelectorActivity.open(activity);
    }

    /**
     * @param devId the device's uuid; the rename page starts with its name
     */
    @Override
    public Intent getRenameEntryIntent(BaseActivity activity, String devId) {
        AssertEx.logic(null != activity);
        Intent intent = new Intent(activity, DongleRenameActivity.class);
        DeviceClient dev = DevBridgeManager.getInstance().getDeviceBridge().getDeviceByUuid(devId);
        if (null != dev) {
            intent.putExtra("name", dev.getFriendlyName());
        }
        return intent;
    }
}
