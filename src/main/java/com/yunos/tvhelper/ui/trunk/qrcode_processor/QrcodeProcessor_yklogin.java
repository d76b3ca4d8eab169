/*
 * Handles a login QR code. It shows the login UI, and once the user is logged in it passes the
 * code to the passport auth activity and records a successful qrcode login event.
 */
package com.yunos.tvhelper.ui.trunk.qrcode_processor;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.usercenter.passport.PassportManager;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.login.YkManualLoginHelper;
import com.yunos.tvhelper.ui.app.qrcode.BaseQrcodeProcessor;

import java.util.Properties;

public class QrcodeProcessor_yklogin extends BaseQrcodeProcessor {

    /**
     * Used with String.matches, so the whole code must match: the fixed address, a c value of word
     * characters, then optional trailing whitespace. A value like ab12 passes, but ab-12 fails
     * because a hyphen is not a word character.
     */
    private static final String REG_EX = "http://qr.youku.com/pr\\?c=\\w+\\s*";

    public static boolean isRecognized(String qrcode) {
        return qrcode.matches(REG_EX);
    }

    private YkManualLoginHelper mYkManualLoginHelper = new YkManualLoginHelper() {
        @Override
        public void onYkManualLoginComplete(boolean succ, Object... args) {
            // The outcome depends on the login state read here, not on the succ argument.
            if (AcctykApiBu.api().ykLogin().isLogined()) {
                PassportManager.getInstance().startAuthActivity(caller(), qrcode(), null, null);
                notifyQrcodeProcessed(true);

                Properties props = new Properties();
                props.setProperty("succ_type", "qrcode");
                SupportApiBu.api().ut().commitEvt(UtPublic.UtEvt.SUCC_LOGIN, props);

            } else {
                notifyQrcodeProcessed(false);
            }
        }

        @Override
        public boolean needYkRacctLogin() {
            return false;
        }
    };

    private String tag() {
        return LogEx.tag(this);
    }

    public QrcodeProcessor_yklogin(String qrcode) {
        super(qrcode);
    }

    @Override
    protected void onStartProcess() {
        AcctykApiBu.api().ykLogin().showLoginUi(caller(), mYkManualLoginHelper);
    }

    @Override
    protected void onCancelProcess() {

    }

    @Override
    protected void onFinish() {

    }

}
