/*
 * Parses the scanned code as a JSON recipe, starts an IDC connection to the address it names and
 * reports the outcome from the connection callbacks. onStartProcess reports false at once when no
 * address can be read; otherwise it connects and registers mCommListener, whose onEstablished
 * reports true and whose onConnectDevErr reports false. onFinish unregisters the listener.
 */
package com.yunos.tvhelper.ui.trunk.qrcode_processor;

import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tmalltv.tv.lib.ali_tvidclib.packet.BaseIdcPacket;
import com.tmalltv.tv.lib.ali_tvidclib.packet.IdcPacket_LoginReq;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.ui.app.qrcode.BaseQrcodeProcessor;
import com.yunos.tvhelper.ui.trunk.R;

/**
 * The TV's connect code (tvhelper://IDC_DIAG/...): its data is the TV's recipe, a JSON object with
 * the TV's "ip" and, when not the standard one, the IDC "port". Handled once the IDC link to the
 * TV is established; a failed connect is reported as not handled, so scanning goes on.
 */
public class QrcodeProcessor_idcdiag extends BaseQrcodeProcessor {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * True from registering mCommListener until onFinish, so the listener is unregistered only
     * when it was registered.
     */
    private boolean mListening;

    public QrcodeProcessor_idcdiag(String qrcode) {
        super(qrcode);
    }

    @Override
    protected void onStartProcess() {
        String ip = null;
        int port = IdcPublic.IDC_PORT;
        // Malformed JSON throws a RuntimeException and a non-object parses to null; both leave ip
        // null and end at the check below. A recipe with only "ip" keeps IdcPublic.IDC_PORT, and
        // one with "port" uses that value instead.
        try {
            JSONObject recipe = JSON.parseObject(qrcode());
            if (null != recipe) {
                ip = recipe.getString("ip");
                if (recipe.containsKey("port")) {
                    port = recipe.getIntValue("port");
                }
            }
        } catch (RuntimeException e) {
            LogEx.e(tag(), "invalid recipe: " + e.toString());
        }

        if (!StrUtil.isValidStr(ip)) {
            notifyQrcodeProcessed(false);
            return;
        }

        LogEx.i(tag(), "connect: " + ip + ":" + port);
        IdcApiBu.api().idcComm().connect(ip, port, IdcPacket_LoginReq.IdcLoginType.NORMAL);
        mListening = true;
        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
    }

    @Override
    protected void onCancelProcess() {

    }

    @Override
    protected void onFinish() {
        if (mListening) {
            mListening = false;
            IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
        }
    }

    private IdcPublic.IIdcCommListenerEx mCommListener = new IdcPublic.IIdcCommListenerEx() {
        // Reports true when the link to the TV is up; the other events don't change the outcome.
        @Override
        public void onEstablished() {
            notifyQrcodeProcessed(true);
        }

        @Override
        public void onDisconnected() {
        }

        @Override
        public void onToConnectDevInfo(String deviceId, IdcPublic.IdcDevType emType) {
        }

        @Override
        public void onDevInfoUpdate(IdcPublic.IdcDevUpdatedItem emUpdatedItem) {
        }

        @Override
        public void onRawPacket(BaseIdcPacket pkt) {
        }

        // Toasts only while a caller context is still set, then reports false so scanning
        // continues.
        @Override
        public void onConnectDevErr(IdcPublic.IdcCommErr emErr) {
            LogEx.w(tag(), "connect failed: " + emErr);
            if (null != caller()) {
                Toast.makeText(caller(), R.string.qrcode_idc_failed, Toast.LENGTH_SHORT).show();
            }
            notifyQrcodeProcessed(false);
        }
    };
}
