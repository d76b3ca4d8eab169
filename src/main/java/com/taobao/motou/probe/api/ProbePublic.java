package com.taobao.motou.probe.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Probing finds the dongles on the current network.
 */
public class ProbePublic {
    /**
     * A dongle a probe found.
     */
    public static class Device {
        /** the dongle's access point name */
        public String deviceName;
        public String displayName;
        /** udn of its DLNA renderer */
        public String dlnaUUID;
        public String motouVersion;
        /** the network the dongle is joined to */
        public String bindSSID;
        public String bindBSSID;
        public String ip;
        /** true when the phone is on the dongle's own access point */
        public boolean apMode;
        /** 3: the dongle still waits for its DLNA answer after pairing */
        public int pairState;

        public String getIp() {
            return ip;
        }

        public String getDisplayName() {
            return displayName;
        }

        @Override
        public String toString() {
            return "[" + displayName + ", " + deviceName + ", " + ip + ", " + dlnaUUID + "]";
        }
    }

    public interface IProbeResultListener {
        /**
         * @param devices the dongles found, never empty
         */
        void onSucceed(List<Device> devices);

        /**
         * Nothing (or not the wanted dongle) was found in time.
         */
        void onFail();
    }

    /**
     * A message for one dongle.
     */
    public static class Message {
        public static final String TYPE_BIND_SUCCEED = "bindSucceed";

        public final String mType;
        public final JSONObject mParams;

        private Message(String type, JSONObject params) {
            mType = type;
            mParams = params;
        }

        /**
         * Tells the dongle that the phone bound it.
         */
        public static Message getBindSucceedMsg(String deviceName) {
            JSONObject params = new JSONObject();
            try {
                params.put("deviceName", deviceName);
            } catch (JSONException e) {
                // a string value cannot fail
            }
            return new Message(TYPE_BIND_SUCCEED, params);
        }

        /**
         * @return the message as the dongle reads it: {"type": ..., "params": {...}}
         */
        public String toJson() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("type", mType);
                obj.put("params", mParams);
            } catch (JSONException e) {
                // string and object values cannot fail
            }
            return obj.toString();
        }

        @Override
        public String toString() {
            return toJson();
        }
    }

    public interface IProbeApi {
        /**
         * @return the dongles of the latest probe, a fresh list the caller may change; empty
         * before any probe
         */
        List<Device> getDetectedDevices();

        /**
         * Probes for durationMs, searching again every retryIntervalMs. With a name and multi
         * false it succeeds as soon as that dongle is found; without a name and multi false, as
         * soon as any is. With multi true it collects for the whole duration. A probe still running
         * is stopped first and its listener is not called.
         *
         * @param name the wanted dongle's access point name, or null for any
         */
        void startDetect(String name, int durationMs, int retryIntervalMs, boolean multi, IProbeResultListener listener);

        void stopDetect();

        /**
         * Sends a message to the dongle at this address.
         */
        void sendSingleMsg(String ip, Message msg);

        /**
         * @return true when the current network holds the phone at a captive portal (a login page
         * before the internet)
         */
        boolean checkWhetherNeedDoPortal();
    }
}
