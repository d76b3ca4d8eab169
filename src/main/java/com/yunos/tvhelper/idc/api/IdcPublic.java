package com.yunos.tvhelper.idc.api;

import com.tmalltv.tv.lib.ali_tvidclib.packet.BaseIdcPacket;
import com.tmalltv.tv.lib.ali_tvidclib.packet.IdcPacket_CmdReqBase;
import com.tmalltv.tv.lib.ali_tvidclib.packet.IdcPacket_CmdRespBase;
import com.tmalltv.tv.lib.ali_tvidclib.packet.IdcPacket_LoginReq.IdcLoginType;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket;

/**
 * The inter-device link (IDC): one TCP session from the phone to a TV box or dongle, used for
 * commands such as screenshots, key events and the device's modules.
 */
public class IdcPublic {
    public static final int IDC_PORT = 13510;

    /**
     * LAN: the phone reached the device directly on the local network. WAN: through a relay.
     */
    public enum IdcDevType {
        LAN,
        WAN,
    }

    /**
     * Which device info a login changed.
     */
    public enum IdcDevUpdatedItem {
        DEV_INFO,
        MODULES,
    }

    public enum IdcCommErr {
        /** the TCP connect failed or timed out */
        CONNECT_FAILED,
        /** the device refused or did not answer the login */
        LOGIN_FAILED,
    }

    public static class IdcDevInfo {
        public String mDevAddr;
        public String mDevUuid;
        public String mDevName;
        public String mDevModel;
        public IdcDevType mDevType;

        @Override
        public String toString() {
            return "[" + mDevName + ", " + mDevAddr + ", " + mDevUuid + ", " + mDevModel + ", " + mDevType + "]";
        }
    }

    /**
     * A module of the device, named by the device.
     */
    public static class IdcModuleKey {
        public final String mName;

        public IdcModuleKey(String name) {
            mName = name;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof IdcModuleKey && null != mName && mName.equals(((IdcModuleKey) o).mName);
        }

        @Override
        public int hashCode() {
            return null == mName ? 0 : mName.hashCode();
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    /**
     * Callbacks run on the main thread.
     */
    public interface IIdcCommListener {
        void onEstablished();

        void onDisconnected();
    }

    public interface IIdcCommListenerEx extends IIdcCommListener {
        /** a connect to this address starts */
        void onToConnectDevInfo(String deviceId, IdcDevType emType);

        /** the login told more about the device */
        void onDevInfoUpdate(IdcDevUpdatedItem emUpdatedItem);

        /** every packet received on the established link */
        void onRawPacket(BaseIdcPacket pkt);

        void onConnectDevErr(IdcCommErr emErr);
    }

    public interface IIdcCmdRespHandler {
        /**
         * Runs on the main thread with the device's answer to the command.
         */
        void onResp(IdcPacket_CmdRespBase resp);
    }

    public interface IIdcModuleAvailabilityListener {
        void onModuleOnline(IdcModuleKey mkey);

        void onModuleOffline(IdcModuleKey mkey);
    }

    public interface IIdcComm {
        /**
         * A listener added while the link is up gets onEstablished at once.
         */
        void registerCommListener(IIdcCommListener listener);

        void unregisterCommListenerIf(IIdcCommListener listener);

        /**
         * Connects and logs in. Connecting to the address already connected or being connected to
         * does nothing; another address first drops the current link.
         */
        void connect(String ip, int port, IdcLoginType loginType);

        void disconnectIf();

        boolean isEstablished();

        /**
         * @return the device of the established link, or null
         */
        IdcDevInfo getEstablishedDev();

        /**
         * @return false when the link is not established
         */
        boolean sendPacket(BaseIdcPacket pkt);
    }

    public interface IIdcCmds {
        /**
         * Gives the request its id (req.mCmdReqID) and sends it. Nothing is sent without a link.
         */
        void sendCmdReq(IdcPacket_CmdReqBase req, IIdcCmdRespHandler handler);

        /**
         * Drops every pending request of this handler; their answers are ignored.
         */
        void cancelReqIf(IIdcCmdRespHandler handler);
    }

    /**
     * Hears the data a module of the device sends over its virtual connection, on the main thread.
     */
    public interface IIdcVConnListener {
        void onRecvPacket(byte[] buf);
    }

    /**
     * One module of the device, reached over the established link.
     */
    public interface IIdcModule {
        void registerVConnListener(IIdcVConnListener listener);

        void unregisterVConnListenerIf(IIdcVConnListener listener);

        /**
         * Encodes the packet and sends it to the module; nothing is sent without a link.
         */
        void sendVConnPacket(IIdcVConnPacket packet);
    }

    public interface IIdcModules {
        /**
         * Watches a module. The listener hears onModuleOnline at once if the module is online, and
         * later whenever it comes or goes with the link.
         */
        void tryOpenModule(IdcModuleKey key, IIdcModuleAvailabilityListener listener);

        void closeModuleIf(IdcModuleKey key);

        boolean isModuleOnline(IdcModuleKey key);

        /**
         * @return the module of this key; the same object for the same key
         */
        IIdcModule acquireModule(IdcModuleKey key);
    }

    public interface IIdcApi {
        IIdcComm idcComm();

        IIdcCmds idcCmds();

        IIdcModules idc();

        /**
         * Commands can be sent only over an established link.
         */
        boolean isIdcCmdsAvailable();
    }
}
