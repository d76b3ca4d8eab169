// Stand-in for the security guard SDK (not served). The app's security image is replaced by the
// resource /securityguard/static_data.properties ("appkey.<index>" and "extra.<key>" entries).
// The open-id component has no keys here, so every open id fails to analyse.
package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.open.opensdk.IOpenSDKComponent;
import com.alibaba.wireless.security.open.staticdatastore.IStaticDataStoreComponent;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class SecurityGuardManager {
    private static final String IMAGE = "/securityguard/static_data.properties";
    private static SecurityGuardManager sInst;

    private final Properties mImage = new Properties();

    private SecurityGuardManager() {
        try (InputStream in = SecurityGuardManager.class.getResourceAsStream(IMAGE)) {
            if (null != in) {
                mImage.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            mImage.clear();
        }
    }

    /**
     * The context is ignored; the one instance reads its data from the class-path resource, not
     * from the app's own security image.
     */
    public static synchronized SecurityGuardManager getInstance(Context ctx) {
        if (null == sInst) {
            sInst = new SecurityGuardManager();
        }
        return sInst;
    }

    public IStaticDataStoreComponent getStaticDataStoreComp() {
        return new IStaticDataStoreComponent() {
            @Override
            public String getAppKeyByIndex(int index, String authCode) throws SecException {
                // The authCode argument is ignored and every lookup reads the same resource,
                // whereas the SDK uses that code to pick which security image to read.
                String key = mImage.getProperty("appkey." + index);
                if (null == key) {
                    throw new SecException("no app key at index " + index, 1208);
                }
                return key;
            }

            @Override
            public String getExtraData(String key) throws SecException {
                String value = mImage.getProperty("extra." + key);
                if (null == value) {
                    throw new SecException("no extra data for " + key, 1208);
                }
                return value;
            }
        };
    }

    public IOpenSDKComponent getOpenSDKComp() {
        return new IOpenSDKComponent() {
            @Override
            public Long analyzeOpenId(String openId, String appIdKey, String saltKey, int bizType, String authCode)
                    throws SecException {
                throw new SecException("no open-id keys", 1208);
            }
        };
    }
}
