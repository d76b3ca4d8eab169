/*
 * Plain data and callback types shared with device-manager callers: a device record, a change
 * notice, and DLNA removal and selection callbacks.
 */
package com.yunos.tvhelper.devmgr.api;

import com.youku.multiscreen.Client;

import java.util.Map;

public class DevmgrPublic {
    public static class DevInfo {
        public String name;
        public String ip;
        public String uuid;
        public String deviceModel;
        public int projectionPort;
        public int loginMagicNumber;
        public Map<String, byte[]> ddhParams;
        public String mac;
        public boolean handworkUuid;
    }

    public interface IDevMgrListener {
        void onDevChange();
    }

    public interface IDlnaDevListener {
        void onDevRemoved(Client client);
        /**
         * Receives the resulting selection after setCurrentDlnaClient, which is null when the
         * selection was cleared.
         */
        void onDevSelected(Client client);
    }
}
