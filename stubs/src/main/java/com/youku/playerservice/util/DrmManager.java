// Stand-in for the player-service SDK (not served): DRM key handling. The public key handed in at
// start-up is kept, and R1 (the client's DRM random) is made once per process.
package com.youku.playerservice.util;

import android.content.Context;

import java.security.SecureRandom;

public class DrmManager {

    private static String sPubKey;
    private static String sR1;

    public static void savePubKey(Context ctx, String pubKey) {
        sPubKey = pubKey;
    }

    public static synchronized String getR1() {
        if (null == sR1) {
            byte[] raw = new byte[16];
            new SecureRandom().nextBytes(raw);
            StringBuilder sb = new StringBuilder();
            for (byte b : raw) {
                sb.append(String.format("%02x", b));
            }
            sR1 = sb.toString();
        }
        return sR1;
    }
}
