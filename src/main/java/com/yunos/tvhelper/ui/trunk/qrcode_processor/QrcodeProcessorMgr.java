package com.yunos.tvhelper.ui.trunk.qrcode_processor;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.qrcode.BaseQrcodeProcessor;

import java.net.URLDecoder;

public class QrcodeProcessorMgr {

    private static QrcodeProcessorMgr mInst = null;

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new QrcodeProcessorMgr();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            QrcodeProcessorMgr inst = mInst;
            // The field is cleared before closeObj runs, so haveInst already reports false while
            // the old instance closes.
            mInst = null;
            inst.closeObj();
        }
    }

    public static QrcodeProcessorMgr getInst() {
        if (null == mInst) {
            createInst();
        }

        AssertEx.logic(null != mInst);
        return mInst;
    }
    public static boolean haveInst() {
        return null != mInst;
    }
    private static final String PRIV_QRCODE_PREFIX = "tvhelper://";


    private static final String DONGLE_PAIR_URL_PREFIX = "https://motou.youku.com/?";

    private QrcodeProcessorMgr() {

    }

    public BaseQrcodeProcessor getProcessor(final String qrcode, boolean forceUseDongle, final boolean useDongleInfo) {
        AssertEx.logic(StrUtil.isValidStr(qrcode));

        BaseQrcodeProcessor ret = null;
        PrivQrcodeInfo privInfo = analyzePrivQrcode(qrcode, forceUseDongle);
        if (null != privInfo) {
            if (privInfo.mKey.equalsIgnoreCase("IDC_DIAG")) {
                ret = new QrcodeProcessor_idcdiag(privInfo.mData);
            } else if (privInfo.mKey.equalsIgnoreCase("WEEX_URL")) {
                ret = new QrcodeProcessor_weexurl(privInfo.mData);
            } else if(privInfo.mKey.equalsIgnoreCase("DONGLE")){
                if(useDongleInfo){
                    ret = new QrcodeProcessor_dongleurlInfo(privInfo.mData);
                }else{
                    ret = new QrcodeProcessor_dongleurl(privInfo.mData);
                }
            }
        } else {
            if (QrcodeProcessor_yklogin.isRecognized(qrcode)) {
                ret = new QrcodeProcessor_yklogin(qrcode);
            }else if (QrcodeProcessor_url.isRecognized(qrcode)) {
                ret = new QrcodeProcessor_url(qrcode);
            }
        }

        ret = null == ret ? new QrcodeProcessor_default(qrcode) : ret;
        return ret;
    }

    /**
     * mKey holds a private code's key or DONGLE. mData holds the Base64-decoded payload, or the
     * raw scanned text for dongle codes.
     */
    private class PrivQrcodeInfo {

        public String mKey;
        public String mData;
    }

    @Nullable
    private PrivQrcodeInfo analyzePrivQrcode(final String qrcodeInfo, boolean forceUseDongle) {
        AssertEx.logic(StrUtil.isValidStr(qrcodeInfo));

        PrivQrcodeInfo privInfo = new PrivQrcodeInfo();

        boolean valid = true;
        final int infoLen = qrcodeInfo.length();

        // Dongle detection runs first, so a forced or recognized dongle code never goes through
        // the private-format parse below.
        PrivQrcodeInfo ret = getDongleQrcodeInfo(qrcodeInfo, forceUseDongle);
        if (null != ret) {
            return ret;
        }

        // format: tvhelper://<key>/<base64 data>
        do {
            if (!qrcodeInfo.startsWith(PRIV_QRCODE_PREFIX)) {
                valid = false;
                break;
            }

            int keyIdx = PRIV_QRCODE_PREFIX.length();
            if (keyIdx >= infoLen) {
                valid = false;
                break;
            }

            final int delimeterIdx = qrcodeInfo.indexOf('/', keyIdx);
            if ((delimeterIdx - keyIdx) <= 0) {
                valid = false;
                break;
            }

            privInfo.mKey = qrcodeInfo.substring(keyIdx, delimeterIdx);
            AssertEx.logic(StrUtil.isValidStr(privInfo.mKey));

            int dataIdx = delimeterIdx + 1;
            if (dataIdx >= infoLen) {
                valid = false;
                break;
            }

            String base64Data = qrcodeInfo.substring(dataIdx);
            AssertEx.logic(StrUtil.isValidStr(base64Data));

            try {
                privInfo.mData = new String(Base64.decode(base64Data, Base64.NO_WRAP));
            } catch (IllegalArgumentException e) {
                LogEx.e(tag(), "base64 failed: " + e.toString());
            }

            if (!StrUtil.isValidStr(privInfo.mData)) {
                valid = false;
                break;
            }
        } while (false);

        if (!valid)
            return null;

        return privInfo;
    }

    private PrivQrcodeInfo getDongleQrcodeInfo(final String qrcodeInfo, boolean forceUseDongle) {
        try {
            String qrdecode = URLDecoder.decode(qrcodeInfo, "utf-8");
            // Recognized only when the percent-decoded text starts with the pairing prefix and has
            // a non-empty a query parameter.
            boolean result = qrdecode.startsWith(DONGLE_PAIR_URL_PREFIX) && !TextUtils.isEmpty(Uri.parse(qrdecode).getQueryParameter("a"));
            if (result || forceUseDongle) {
                PrivQrcodeInfo ret = new PrivQrcodeInfo();
                ret.mKey = "DONGLE";
                ret.mData = qrcodeInfo;
                return ret;
            } else {
                return null;
            }
        } catch (Exception e) {
            LogEx.e(tag(), "parser dongle url failed: " + e.toString());
        }
        return null;
    }

    private void closeObj() {

    }

    private String tag() {
        return LogEx.tag(this);
    }
}
