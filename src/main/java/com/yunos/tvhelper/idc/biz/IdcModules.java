/*
 * Tracks which inter-device modules the connected device reports as online, and routes
 * virtual-connection data to per-module objects. A single instance is made by createInst and
 * released by freeInstIf. Its constructor registers a comm listener with IdcComm, so IdcComm's
 * instance must exist first. On onEstablished the online list is rebuilt from IdcComm, and each
 * opened key that is now online gets onModuleOnline. On onDisconnected each opened key that was
 * online gets onModuleOffline. Incoming VConnData packets reach a module only if acquireModule
 * made it earlier; packets for other names are dropped.
 */
package com.yunos.tvhelper.idc.biz;

import com.tmalltv.tv.lib.ali_tvidclib.packet.BaseIdcPacket;
import com.tmalltv.tv.lib.ali_tvidclib.packet.IdcPacket_VConnData;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket;
import com.yunos.tvhelper.idc.api.IdcPublic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Availability of the device's modules, as the device reports it at login.
 */
class IdcModules implements IdcPublic.IIdcModules {
    private static IdcModules mInst;

    /**
     * One availability listener per opened key. Opening the same key again replaces the earlier
     * listener, which is then never called.
     */
    private final Map<IdcPublic.IdcModuleKey, IdcPublic.IIdcModuleAvailabilityListener> mOpened = new HashMap<>();
    /**
     * Keys reported at the last establishment, emptied on disconnect. Lookups use contains, so
     * they depend on IdcModuleKey's equals.
     */
    private final List<IdcPublic.IdcModuleKey> mOnline = new ArrayList<>();
    /**
     * Modules are kept for the instance's whole life. The same key therefore always yields the
     * same object, and incoming data can find it by name.
     */
    private final Map<IdcPublic.IdcModuleKey, IdcModule> mModules = new HashMap<>();

    private String tag() {
        return LogEx.tag(this);
    }

    static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new IdcModules();
    }

    static void freeInstIf() {
        if (null != mInst) {
            IdcModules tmp = mInst;
            // The static field is cleared before closeObj, so haveInst is already false while the
            // instance tears down.
            mInst = null;
            tmp.closeObj();
        }
    }

    static IdcModules getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    static boolean haveInst() {
        return null != mInst;
    }

    private IdcModules() {
        IdcComm.getInst().registerCommListener(mCommListener);
    }

    private void closeObj() {
        // Comm callbacks are stopped before the collections they touch are emptied.
        IdcComm.getInst().unregisterCommListenerIf(mCommListener);
        mOpened.clear();
        mOnline.clear();
        mModules.clear();
    }

    @Override
    public void tryOpenModule(IdcPublic.IdcModuleKey key, IdcPublic.IIdcModuleAvailabilityListener listener) {
        AssertEx.logic(null != key);
        AssertEx.logic(null != listener);
        mOpened.put(key, listener);
        // If the key is already online, the listener is called at once, inside this call.
        // Otherwise it waits for the next onEstablished.
        if (mOnline.contains(key)) {
            listener.onModuleOnline(key);
        }
    }

    @Override
    public void closeModuleIf(IdcPublic.IdcModuleKey key) {
        // Only the availability listener goes. The online state and any acquired module object
        // stay, so data still reaches that module's vconn listeners.
        mOpened.remove(key);
    }

    @Override
    public boolean isModuleOnline(IdcPublic.IdcModuleKey key) {
        return mOnline.contains(key);
    }

    @Override
    public IdcPublic.IIdcModule acquireModule(IdcPublic.IdcModuleKey key) {
        AssertEx.logic(null != key);
        IdcModule module = mModules.get(key);
        if (null == module) {
            module = new IdcModule(key);
            mModules.put(key, module);
        }
        return module;
    }

    private class IdcModule implements IdcPublic.IIdcModule {
        private final IdcPublic.IdcModuleKey mKey;
        private final List<IdcPublic.IIdcVConnListener> mVConnListeners = new ArrayList<>();

        IdcModule(IdcPublic.IdcModuleKey key) {
            mKey = key;
        }

        @Override
        public void registerVConnListener(IdcPublic.IIdcVConnListener listener) {
            AssertEx.logic(null != listener);
            // A listener registered twice is kept once and called once per packet.
            if (!mVConnListeners.contains(listener)) {
                mVConnListeners.add(listener);
            }
        }

        @Override
        public void unregisterVConnListenerIf(IdcPublic.IIdcVConnListener listener) {
            mVConnListeners.remove(listener);
        }

        @Override
        public void sendVConnPacket(IIdcVConnPacket packet) {
            AssertEx.logic(null != packet);
            // The packet is prepared, encoded into a buffer of its reported length, and sent
            // wrapped with this module's name; the receiving side uses that name to route it.
            packet.pre_encode();
            byte[] buf = new byte[packet.length()];
            packet.encode(buf);
            IdcPacket_VConnData pkt = new IdcPacket_VConnData();
            pkt.mModule = mKey.mName;
            pkt.mData = buf;
            IdcComm.getInst().sendPacket(pkt);
        }

        void onRecv(byte[] buf) {
            // Iterates a copy, so a listener may unregister itself inside onRecvPacket without
            // breaking the loop.
            for (IdcPublic.IIdcVConnListener listener : new ArrayList<>(mVConnListeners)) {
                listener.onRecvPacket(buf);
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
            if (pkt instanceof IdcPacket_VConnData) {
                IdcPacket_VConnData data = (IdcPacket_VConnData) pkt;
                // A fresh key is built from the packet's name, so the lookup relies on
                // IdcModuleKey's equals and hashCode. Packets with no data are dropped.
                IdcModule module = mModules.get(new IdcPublic.IdcModuleKey(data.mModule));
                if (null != module && null != data.mData) {
                    module.onRecv(data.mData);
                }
            }
        }

        @Override
        public void onConnectDevErr(IdcPublic.IdcCommErr emErr) {
        }

        @Override
        public void onEstablished() {
            // Rebuilt from scratch, so a module the device no longer lists stops counting as
            // online.
            mOnline.clear();
            for (String name : IdcComm.getInst().getOnlineModules()) {
                mOnline.add(new IdcPublic.IdcModuleKey(name));
            }
            LogEx.i(tag(), "online modules: " + mOnline);
            // Iterates a copy of the entries, so a listener may open or close modules from inside
            // onModuleOnline.
            for (Map.Entry<IdcPublic.IdcModuleKey, IdcPublic.IIdcModuleAvailabilityListener> entry : new ArrayList<>(mOpened.entrySet())) {
                if (mOnline.contains(entry.getKey())) {
                    entry.getValue().onModuleOnline(entry.getKey());
                }
            }
        }

        @Override
        public void onDisconnected() {
            // The snapshot is taken before clearing, so isModuleOnline already returns false for
            // every key by the time onModuleOffline runs.
            List<IdcPublic.IdcModuleKey> wasOnline = new ArrayList<>(mOnline);
            mOnline.clear();
            for (IdcPublic.IdcModuleKey key : wasOnline) {
                IdcPublic.IIdcModuleAvailabilityListener listener = mOpened.get(key);
                if (null != listener) {
                    listener.onModuleOffline(key);
                }
            }
        }
    };
}
