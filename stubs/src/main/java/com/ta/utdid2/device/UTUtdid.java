// Stand-in for the utdid SDK (not served): the device's analytics id, made once and kept in the
// app's private preferences so it stays the same across runs.
package com.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class UTUtdid {

    private final Context mCtx;

    private UTUtdid(Context ctx) {
        mCtx = ctx.getApplicationContext();
    }

    public static UTUtdid instance(Context ctx) {
        return new UTUtdid(ctx);
    }

    public String getValue() {
        synchronized (UTUtdid.class) {
            SharedPreferences sp = mCtx.getSharedPreferences("utdid_standin", Context.MODE_PRIVATE);
            String value = sp.getString("utdid", null);
            if (null == value) {
                byte[] raw = new byte[18];
                new SecureRandom().nextBytes(raw);
                value = Base64.encodeToString(raw, Base64.NO_WRAP);
                sp.edit().putString("utdid", value).apply();
            }
            return value;
        }
    }
}
