/*
 * Reacts to a failed manual login by scheduling a check one second later. If the check passes, it
 * opens a dialog through UiApiBu.trunk().openRacctYkDlg(). Subclasses supply needYkRacctLogin()
 * for that check, and mDeviceBridge supplies the connection state it reads.
 */
package com.yunos.tvhelper.ui.app.login;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.model.DevIdc;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;

public abstract class YkManualLoginHelper implements AcctykPublic.IYkManualLoginCb {

    private String tag() {
        return LogEx.tag(this);
    }

    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();

    /**
     * Runs the checks in order and stops at the first one that fails. The ykLogin account must be
     * logged in, the subclass must want it, an IDC link must exist, and that link must not be of
     * type WAN.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            do {
                if (!AcctykApiBu.api().ykLogin().isLogined()) {
                    LogEx.w(tag(), "not login");
                    break;
                }

                if (!needYkRacctLogin()) {
                    LogEx.w(tag(), "not need");
                    break;
                }

                if (!mDeviceBridge.isIdcEstablished()) {
                    LogEx.w("", "idc not established");
                    break;
                }

                if (mDeviceBridge.getEstablishedDevIdcInfo().checkType(DevIdc.IdcDevType.WAN)) {
                    LogEx.w("", "idc wan");
                    break;
                }

                LogEx.i(tag(), "show yk racct");
                UiApiBu.trunk().openRacctYkDlg();
                return;
            } while (false);
        }
    };

    /**
     * Only a failed login posts mRunnable on the app handler, with a 1000 ms delay; a successful
     * one does nothing.
     */
    @Override
    public void onYkManualLoginComplete(boolean succeeded, Object... args) {
        do {
            if (succeeded) {
                break;
            }

            LegoApp.handler().postDelayed(mRunnable, 1000);
        } while (false);
    }

    public abstract boolean needYkRacctLogin();

}
