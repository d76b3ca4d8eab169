/*
 * Matches command requests to their answers. sendCmdReq stamps each request with a new id and
 * records its handler, and the IdcComm listener passes each answer packet to the handler stored
 * under the answer's id. The table is emptied when the link drops or the instance is freed, so any
 * answer that arrives after that is logged and dropped.
 */
package com.yunos.tvhelper.idc.biz;

import com.tmalltv.tv.lib.ali_tvidclib.packet.BaseIdcPacket;
import com.tmalltv.tv.lib.ali_tvidclib.packet.IdcPacket_CmdReqBase;
import com.tmalltv.tv.lib.ali_tvidclib.packet.IdcPacket_CmdRespBase;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.idc.api.IdcPublic;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Commands over the link: each request gets an id, and the answer with that id goes to the
 * request's handler. Pending requests die with the link.
 */
class IdcCmds implements IdcPublic.IIdcCmds {
    private static IdcCmds mInst;

    private final Map<Integer, IdcPublic.IIdcCmdRespHandler> mPendingReqs = new HashMap<>();
    /**
     * Ids count up from 1 for the life of the instance; a request that is not sent still uses up
     * its id.
     */
    private int mNextReqID = 1;

    private String tag() {
        return LogEx.tag(this);
    }

    static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new IdcCmds();
    }

    static void freeInstIf() {
        if (null != mInst) {
            IdcCmds tmp = mInst;
            mInst = null;
            tmp.closeObj();
        }
    }

    static IdcCmds getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    static boolean haveInst() {
        return null != mInst;
    }

    /**
     * IdcComm must already exist, because the listener is registered here.
     */
    private IdcCmds() {
        IdcComm.getInst().registerCommListener(mCommListener);
    }

    private void closeObj() {
        IdcComm.getInst().unregisterCommListenerIf(mCommListener);
        mPendingReqs.clear();
    }

    @Override
    public void sendCmdReq(IdcPacket_CmdReqBase req, IdcPublic.IIdcCmdRespHandler handler) {
        AssertEx.logic(null != req);
        AssertEx.logic(null != handler);
        // The id is set before sending so that the encoded packet carries it. The handler is kept
        // only if IdcComm accepted the packet, which needs an established link.
        req.mCmdReqID = mNextReqID++;
        if (IdcComm.getInst().sendPacket(req)) {
            mPendingReqs.put(req.mCmdReqID, handler);
        } else {
            LogEx.w(tag(), "cmd " + req.getCmdId() + " not sent");
        }
    }

    @Override
    public void cancelReqIf(IdcPublic.IIdcCmdRespHandler handler) {
        // Handlers are compared by identity, and one handler may have several pending requests, so
        // the whole table is scanned.
        Iterator<Map.Entry<Integer, IdcPublic.IIdcCmdRespHandler>> it = mPendingReqs.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() == handler) {
                it.remove();
            }
        }
    }

    private IdcPublic.IIdcCommListenerEx mCommListener = new IdcPublic.IIdcCommListenerEx() {
        @Override
        public void onToConnectDevInfo(String deviceId, IdcPublic.IdcDevType emType) {
        }

        @Override
        public void onDevInfoUpdate(IdcPublic.IdcDevUpdatedItem emUpdatedItem) {
        }

        @Override
        public void onRawPacket(BaseIdcPacket pkt) {
            if (!(pkt instanceof IdcPacket_CmdRespBase)) {
                return;
            }
            IdcPacket_CmdRespBase resp = (IdcPacket_CmdRespBase) pkt;
            // Removing the entry means a request's handler gets at most one answer; a second
            // answer with the same id finds nothing.
            IdcPublic.IIdcCmdRespHandler handler = mPendingReqs.remove(resp.mCmdReqID);
            if (null == handler) {
                LogEx.i(tag(), "no handler for cmd resp " + resp.mCmdReqID);
                return;
            }
            handler.onResp(resp);
        }

        @Override
        public void onConnectDevErr(IdcPublic.IdcCommErr emErr) {
        }

        @Override
        public void onEstablished() {
        }

        @Override
        public void onDisconnected() {
            mPendingReqs.clear();
        }
    };
}
