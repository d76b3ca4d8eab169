/*
 * Acts as the UI trunk Lego bundle and serves the trunk UI API. Its lifecycle hooks create four
 * singletons, free them in reverse order, and start an update check when the bundle starts. Each
 * open method launches one screen. Most of them cast the caller to BaseActivity, so a caller of
 * another type fails with ClassCastException. The one exception to direct launching is the Youku
 * account page, which goes through a login UI and a callback first.
 */
package com.yunos.tvhelper.ui.trunk;

import android.app.Activity;
import android.content.Intent;

import com.taobao.motou.activity.AboutActivity;
import com.taobao.motou.activity.SettingActivity;
import com.taobao.motou.common.activity.DeviceSelectorActivity;
import com.taobao.motou.common.activity.MiracastActivity;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.ui.api.IUiApi_trunk;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.acct.RacctDlgBiz;
import com.yunos.tvhelper.ui.trunk.acct.RacctMgr;
import com.yunos.tvhelper.ui.trunk.activitiy.AcctYkActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.AcctsActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.PushmsgActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.RacctDlgActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.RacctYkDlgActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.SearchActivity;
import com.yunos.tvhelper.ui.trunk.qrcode.ToolsCaptureActivity;
import com.yunos.tvhelper.ui.trunk.qrcode_processor.QrcodeProcessorMgr;
import com.yunos.tvhelper.ui.trunk.update.biz.UpdateChecker;
import com.yunos.tvhelper.ui.trunk.utils.IdcdiagGuideHelper;

class UiTrunkBu extends LegoBundle implements IUiApi_trunk {
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        // These singletons are created here so that onBundleStart and the open methods can use
        // getInst on them.
        RacctMgr.createInst();
        RacctDlgBiz.createInst();
        QrcodeProcessorMgr.createInst();
        UpdateChecker.createInst();
    }

    @Override
    protected void onBundleDestroy() {
        // Freed in the reverse order of creation, so RacctMgr, which was created first, is
        // released last.
        UpdateChecker.freeInstIf();
        QrcodeProcessorMgr.freeInstIf();
        RacctDlgBiz.freeInstIf();
        RacctMgr.freeInstIf();
    }

    @Override
    protected void onBundleStart() {
        super.onBundleStart();
        // Depends on onBundleCreate having run first, since getInst needs the instance made by
        // createInst.
        UpdateChecker.getInst().checkUpdate();
    }

    @Override
    protected void onBundleStop() {
        super.onBundleStop();
    }

    @Override
    public void openAccts(Activity caller) {
        AcctsActivity.open((BaseActivity) caller);
    }

    @Override
    public void openAcctyk(Activity caller) {
        // The caller is passed twice: once as the UI host and once as the trailing argument that
        // comes back as args[0] in mYkLoginCb.
        AcctykApiBu.api().ykLogin().showLoginUi(caller, mYkLoginCb, caller);
    }

    // args[0] is the calling activity passed to showLoginUi
    private AcctykPublic.IYkManualLoginCb mYkLoginCb = new AcctykPublic.IYkManualLoginCb() {
        @Override
        public void onYkManualLoginComplete(boolean isManual, Object... args) {
            // The isManual flag is ignored. The account page opens only if a login is in effect
            // after the flow, and otherwise nothing happens.
            if (AcctykApiBu.api().ykLogin().isLogined()) {
                AcctYkActivity.open((BaseActivity) args[0]);
            }
        }
    };

    @Override
    public void openRacctTbDlg() {
        RacctDlgActivity.open();
    }

    @Override
    public void openRacctYkDlg() {
        RacctYkDlgActivity.open();
    }

    @Override
    public void openQrcode(Activity caller, Intent extras) {
        ToolsCaptureActivity.open((BaseActivity) caller, extras);
    }

    @Override
    public void openQrcode(Activity caller, Intent extras, QrCodeCallback qrCodeCallback) {
        ToolsCaptureActivity.open((BaseActivity) caller, extras, qrCodeCallback);
    }

    @Override
    public void openSearch(Activity caller, SearchTarget... targets) {
        SearchActivity.open((BaseActivity) caller, targets);
    }

    @Override
    public void openPushmsg(Activity caller) {
        PushmsgActivity.open((BaseActivity) caller);
    }

    @Override
    public void openSetting(Activity caller) {
        SettingActivity.open((BaseActivity) caller);
    }

    @Override
    public void openAbout(Activity caller) {
        AboutActivity.open((BaseActivity) caller);
    }

    /**
     * Unlike most open methods, this one and openDeviceList pass the plain Activity on without a
     * cast.
     */
    @Override
    public void openMiracast(Activity caller, String sinkDevDescr) {
        MiracastActivity.open(caller, sinkDevDescr);
    }

    @Override
    public void openDeviceList(Activity caller) {
        DeviceSelectorActivity.open(caller);
    }

    @Override
    public void openDevpicker(Activity caller) {

    }

    @Override
    public void setIdcdiagGuideAlreadyShow() {
        IdcdiagGuideHelper.setGuideAlreadyShow();
    }

}
