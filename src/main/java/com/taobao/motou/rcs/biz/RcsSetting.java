/*
 * Runs the setting commands as packets sent over one module of the device connection. The
 * constructor registers a connection listener. When the connection is established it tries to open
 * the module. When the module comes online it attaches a packet listener and asks for system info
 * if none is cached. Each command builds a packet and passes it to sendPacket, which sends only
 * when the connection is up and the module is online. Incoming bytes are decoded into result
 * packets. System info is cached, and results are handed to the registered callbacks on the main
 * thread. The single instance is managed by createInst and destroyInst.
 */
package com.taobao.motou.rcs.biz;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taobao.motou.rcs.api.RcsPublic;
import com.taobao.motou.rcs.biz.packet.BaseRcsPacket;
import com.taobao.motou.rcs.biz.packet.RcsPacketFactory;
import com.taobao.motou.rcs.biz.packet.RcsPacket_adjustResolution;
import com.taobao.motou.rcs.biz.packet.RcsPacket_adjustSize;
import com.taobao.motou.rcs.biz.packet.RcsPacket_factoryReset;
import com.taobao.motou.rcs.biz.packet.RcsPacket_getSysInfo;
import com.taobao.motou.rcs.biz.packet.RcsPacket_getSysInfoResult;
import com.taobao.motou.rcs.biz.packet.RcsPacket_netDiagnosis;
import com.taobao.motou.rcs.biz.packet.RcsPacket_reboot;
import com.taobao.motou.rcs.biz.packet.RcsPacket_reconnect;
import com.taobao.motou.rcs.biz.packet.RcsPacket_rename;
import com.taobao.motou.rcs.biz.packet.RcsPacket_renameResult;
import com.tmalltv.tv.lib.ali_tvidclib.packet.IdcPacket_LoginReq.IdcLoginType;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.multiscreen.Client;
import com.yunos.tvhelper.devmgr.api.DevmgrApiBu;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.idc.api.IdcPublic.IIdcCommListener;
import com.yunos.tvhelper.idc.api.IdcPublic.IIdcModuleAvailabilityListener;
import com.yunos.tvhelper.idc.api.IdcPublic.IIdcVConnListener;
import com.yunos.tvhelper.idc.api.IdcPublic.IdcModuleKey;

import java.util.ArrayList;
import java.util.List;

public class RcsSetting implements RcsPublic.ISetting {
    /**
     * This one key is used for every send, every online check, opening the module and closing it.
     */
    public static final IdcModuleKey SETTING_KEY = new IdcModuleKey(RcsPublic.ISetting.SETTING_KEY_NAME);
    public static final String TAG = "RcsBiz";
    private String tag() { return LogEx.tag(this); }

    /**
     * Singleton slot. createInst asserts it is empty and getInst asserts it is set, so createInst
     * must run before any getInst.
     */
    private static RcsSetting mInst;
    private Handler uiHandler;
    private List<RcsPublic.SystemInfoCallback> systemInfoCallbacks;
    private List<RcsPublic.RenameCallback> renameCallbacks;
    /**
     * Holds the most recent system info. It is null until the first result arrives and is reset on
     * disconnect. New SystemInfo callbacks receive it when they register.
     */
    private RcsPublic.ISystemInfo lastSystemInfo;

    // region accessor of singleton

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new RcsSetting();
        Log.i(TAG, "createInst");
    }

    public static void destroyInst() {
        if (null != mInst) {
            // mInst is cleared before teardown starts, so haveInst already reports false while
            // destroy is running.
            RcsSetting bak = mInst;
            mInst = null;
            bak.destroy();
        }
        Log.i(TAG, "destroyInst");
    }

    public static RcsSetting getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    // endregion

    // region callback register

    private IIdcCommListener mCommListener = new IIdcCommListener() {
        @Override
        public void onEstablished() {
            Log.i(TAG, "onEstablished");
            // The module can only be opened once a connection exists. moduleAvailabilityListener
            // is then told when the module comes online or goes offline.
            IdcApiBu.api().idc().tryOpenModule(SETTING_KEY, moduleAvailabilityListener);
        }

        @Override
        public void onDisconnected() {
            Log.i(TAG, "onDisconnected");
            lastSystemInfo = null;
            IdcApiBu.api().idc().closeModuleIf(SETTING_KEY);
        }
    };

    IIdcModuleAvailabilityListener moduleAvailabilityListener  = new IIdcModuleAvailabilityListener() {

        @Override
        public void onModuleOnline(IdcModuleKey mkey) {
            Log.i(TAG, "onModuleOnline : " + mkey);
            // The packet listener is attached each time the module comes online and removed when
            // it goes offline, so packets are handled only while the module is up.
            IdcApiBu.api().idc().acquireModule(mkey).registerVConnListener(mVConnListener);
            // System info is requested only when nothing is cached. The cache is cleared on
            // disconnect, so each new connection requests fresh info.
            if(null == lastSystemInfo) getSysInfo();
        }

        @Override
        public void onModuleOffline(IdcModuleKey mkey) {
            Log.i(TAG, "onModuleOffline : " + mkey);
            IdcApiBu.api().idc().acquireModule(mkey).unregisterVConnListenerIf(mVConnListener);
        }
    };

    private IIdcVConnListener mVConnListener = new IIdcVConnListener() {
        @Override
        public void onRecvPacket(byte[] buf) {
            // Each buffer is decoded twice. The base decode only supplies mMsgType, which the
            // factory uses to choose the concrete packet class. That class then decodes the same
            // bytes in full. Unknown types and failed decodes are dropped, so handleRecvPacket
            // only ever gets fully decoded packets.
            BaseRcsPacket basePacket = new BaseRcsPacket();
            if (!basePacket.decode(buf)) {
                Log.e(TAG, "decode base packet failed");
                return;
            }
            BaseRcsPacket fullPacket = RcsPacketFactory.createRecvPacket(basePacket.mMsgType);
            if (null == fullPacket) {
                Log.w(TAG, "discard unrecognized packet: " + basePacket.mMsgType);
                return;
            }
            if (!fullPacket.decode(buf)) {
                Log.e(TAG, "decode failed, msg type: " + basePacket.mMsgType);
                return;
            }
            handleRecvPacket(fullPacket);
        }
    };

    // endregion

    // region accessor of biz

    // 调整大小比例个
    @Override
    public boolean adjustSize(int large) {
        // The return value only says whether the packet was handed to the module. It does not say
        // whether the device applied the change.
        RcsPacket_adjustSize packet = new RcsPacket_adjustSize();
        packet.setLargeType(large);
        return sendPacket(SETTING_KEY, packet);
    }

    // 调整分辨率到指定值
    @Override
    public boolean adjustResolution(int res) {
        RcsPacket_adjustResolution packet = new RcsPacket_adjustResolution();
        packet.setResolution(res);
        return sendPacket(SETTING_KEY, packet);
    }

    // 重命名 盒子的名称
    @Override
    public boolean rename(String newName) {
        // The device's answer comes later as a rename result packet, which reaches the
        // RenameCallbacks rather than this return value.
        RcsPacket_rename packet = new RcsPacket_rename();
        packet.setNewName(newName);
        return sendPacket(SETTING_KEY, packet);
    }

    // 重启设备
    @Override
    public boolean reboot() {
        return sendPacket(SETTING_KEY, new RcsPacket_reboot());
    }

    // 重连APP
    @Override
    public boolean reconnect() {
        return sendPacket(SETTING_KEY, new RcsPacket_reconnect());
    }

    // 恢复出厂设置
    @Override
    public boolean factoryReset() {
        return sendPacket(SETTING_KEY, new RcsPacket_factoryReset());
    }

    //获取系统信息
    @Override
    public boolean getSysInfo() {
        // The reply arrives later as a getSysInfoResult packet. It is cached in lastSystemInfo and
        // passed to the SystemInfo callbacks.
        return sendPacket(SETTING_KEY, new RcsPacket_getSysInfo());
    }

    //网络诊断
    @Override
    public boolean netDiagnosis() {
        return sendPacket(SETTING_KEY, new RcsPacket_netDiagnosis());
    }

    /**
     * register SystemInfo callback
     */
    @Override
    public void registerSystemInfoCallback(RcsPublic.SystemInfoCallback callBack) {
        AssertEx.logic(callBack != null);
        // Registering the same callback twice is ignored, so each delivery reaches it once.
        if (!systemInfoCallbacks.contains(callBack)) {
            systemInfoCallbacks.add(callBack);
        }

        // A callback can be called twice here: first with the cached info, then with the fresh
        // reply to the request below. If the send fails, for example because there is no
        // connection, it only gets the cached info.
        if (lastSystemInfo != null) {
            triggerSystemInfoCallback(lastSystemInfo);
        }

        getSysInfo();
    }

    /**
     * unregister SystemInfo callback
     */
    @Override
    public void unregisterSystemInfoCallback(RcsPublic.SystemInfoCallback callBack) {
        AssertEx.logic(callBack != null);
        // Removing a callback that was never registered does nothing.
        if (systemInfoCallbacks.contains(callBack)) {
            systemInfoCallbacks.remove(callBack);
        }
    }

    /**
     * register rename callback
     */
    @Override
    public void registerRenameCallback(RcsPublic.RenameCallback callBack) {
        AssertEx.logic(callBack != null);
        // Unlike system info, nothing is replayed here, so a new rename callback only sees later
        // results.
        if (!renameCallbacks.contains(callBack)) {
            renameCallbacks.add(callBack);
        }
    }

    /**
     * unregister rename callback
     */
    @Override
    public void unregisterRenameCallback(RcsPublic.RenameCallback callBack) {
        AssertEx.logic(callBack != null);
        if (renameCallbacks.contains(callBack)) {
            renameCallbacks.remove(callBack);
        }
    }

    //设备是否登陆
    @Override
    public boolean isDevOnLine() {
        // Makes the same two checks as sendPacket, but does not try to reconnect.
        if (!IdcApiBu.api().idcComm().isEstablished()) {
            Log.e(TAG, "isDevOnLine: idc common not established: ");
            return false;
        }
        if (!IdcApiBu.api().idc().isModuleOnline(SETTING_KEY)) {
            Log.e(TAG, "isDevOnLine: not online: " + SETTING_KEY);
            return false;
        }
        return true;
    }

    // endregion

    // region biz impl

    private boolean sendPacket(IdcModuleKey key, BaseRcsPacket packet) {
        try {
            boolean ok = false;
            AssertEx.logic(null != key);
            AssertEx.logic(null != packet);
            Log.d(TAG, "sendPacket : " + packet);

            // The do-while(false) lets each failed check break out to a single return. In those
            // cases ok is still false.
            do {
                if (!IdcApiBu.api().idcComm().isEstablished()) {
                    // With no connection, it starts a connect to the current DLNA client's IP on
                    // the standard port. This call still returns false without sending, so the
                    // caller has to retry once the module is online.
                    Client curClient = DevmgrApiBu.api().getCurrentDlnaClient();
                    if (curClient != null){
                        Log.e(TAG, "cannot send packet because idc common not established: "+
                                key + " current client:" + curClient.getName());
                        IdcApiBu.api().idcComm().connect(curClient.getIp(), IdcPublic.IDC_PORT, IdcLoginType.NORMAL);
                    }else {
                        Log.e(TAG, "cannot send packet because idc common not established: " + key);
                    }
                    break;
                }

                if (!IdcApiBu.api().idc().isModuleOnline(key)) {
                    Log.e(TAG, "cannot send packet because not online: " + key);
                    break;
                }

                // An exception thrown while acquiring the module or sending is caught below,
                // logged, and turned into false.
                IdcApiBu.api().idc().acquireModule(key).sendVConnPacket(packet);
                ok = true;
            } while (false);
            return ok;
        } catch (Exception e) {
            Log.e(TAG, "sendPacket error", e);
            return false;
        }
    }

    private void handleRecvPacket(BaseRcsPacket packet) {
        AssertEx.logic(null != packet);
        Log.i(TAG,"handleRecvPacket:"+packet.toString());
        // Other packet types the factory recognizes are only logged here.
        if (packet instanceof RcsPacket_getSysInfoResult) {
            RcsPublic.ISystemInfo sysInfo = (RcsPacket_getSysInfoResult) packet;
            triggerSystemInfoCallback(sysInfo);
            // The cache is set on the receiving thread. The callbacks run later on the main
            // thread, so they are not affected by this running after the trigger.
            lastSystemInfo = sysInfo;
        } else if (packet instanceof RcsPacket_renameResult) {
            RcsPacket_renameResult ret = (RcsPacket_renameResult)packet;
            triggerRenameCallback(ret.newName);
        }
    }

    private void triggerSystemInfoCallback(final RcsPublic.ISystemInfo systemInfo) {
        // The lists are read on the main thread. The loop walks a copy, so a callback may register
        // or unregister during it.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!systemInfoCallbacks.isEmpty()){
                    for (RcsPublic.SystemInfoCallback callBack : new ArrayList<>(systemInfoCallbacks)) {
                        callBack.onGetSystemInfo(systemInfo);
                    }
                }
            }
        });
    }

    private void triggerRenameCallback(final String newName) {
        // Works like the system info trigger: the callbacks run on the main thread over a copy of
        // the list.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!renameCallbacks.isEmpty()){
                    for (RcsPublic.RenameCallback callBack : new ArrayList<>(renameCallbacks)) {
                        callBack.onRename(newName);
                    }
                }
            }
        });
    }

    // endregion

    public RcsSetting() {
        // Bound to the main looper, so callbacks run on the UI thread whatever thread the packets
        // were received on.
        uiHandler = new Handler(Looper.getMainLooper());
        systemInfoCallbacks = new ArrayList<>();
        renameCallbacks = new ArrayList<>();
        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
    }

    public void destroy() {
        // The connection listener is removed first, so no new module open can start during
        // teardown. The packet listener is removed only while the module reports online, and then
        // the module is closed.
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
        if (IdcApiBu.api().idc().isModuleOnline(SETTING_KEY)) {
            IdcApiBu.api().idc().acquireModule(SETTING_KEY).unregisterVConnListenerIf(mVConnListener);
        }
        IdcApiBu.api().idc().closeModuleIf(SETTING_KEY);
    }
}
