// Stand-in for the Wi-Fi access points around the phone (real networks are not here): the access
// points in range, by name, with their BSSID and key. The phone's radio (ShadowWifiAir, a test-side
// shadow of WifiManager) joins only these, and the simulated dongle (SimDongle) looks up the
// network it is told to join here. Runs and tests put access points in range with addAp(...).
package com.taobao.motou.stub.wifi;

import java.util.LinkedHashMap;
import java.util.Map;

public class SimWifiAir {

    /** An access point in range. */
    public static class Ap {
        public final String ssid;
        public final String bssid;
        /** Null or empty for an open network. */
        public final String key;

        Ap(String ssid, String bssid, String key) {
            this.ssid = ssid;
            this.bssid = bssid;
            this.key = key;
        }
    }

    private static final Map<String, Ap> sAps = new LinkedHashMap<String, Ap>();

    /**
     * Puts an access point in range, in place of one of that name.
     *
     * @param key null or empty for an open network
     */
    public static void addAp(String ssid, String bssid, String key) {
        synchronized (sAps) {
            sAps.put(ssid, new Ap(ssid, bssid, key));
        }
    }

    public static void removeAp(String ssid) {
        synchronized (sAps) {
            sAps.remove(ssid);
        }
    }

    /** @return the access point of that name in range, or null */
    public static Ap getAp(String ssid) {
        synchronized (sAps) {
            return null != ssid ? sAps.get(ssid) : null;
        }
    }

    /** No access points in range. */
    public static void reset() {
        synchronized (sAps) {
            sAps.clear();
        }
    }
}
