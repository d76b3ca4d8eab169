/*
 * Lazily built singleton holding key/value configs from an optional asset, plus a dev-mode flag
 * taken from the app's debuggable flag. getString and getBoolean fall back to the caller's default
 * for absent keys.
 */
package com.tmalltv.tv.lib.ali_tvsharelib.all.appcfgs;

import android.content.pm.ApplicationInfo;

import com.tmalltv.tv.lib.ali_tvsharelib.SharelibCtx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.io.InputStream;
import java.util.Properties;

/**
 * App configs: key/values read from the optional asset "appcfgs.properties" (none means all defaults).
 * Dev mode is on for a debuggable app.
 */
public class Appcfgs {
    private static final String ASSET_NAME = "appcfgs.properties";
    private static Appcfgs mInst;

    /**
     * Synchronized so concurrent first calls build only one instance; SharelibCtx.setCtx must have
     * run before the first call, since the constructor reads that context.
     */
    public static synchronized Appcfgs getInst() {
        if (null == mInst) {
            mInst = new Appcfgs();
        }
        return mInst;
    }

    private final Properties mCfgs = new Properties();
    private final boolean mDevMode;

    private String tag() {
        return LogEx.tag(this);
    }

    private Appcfgs() {
        try {
            InputStream in = SharelibCtx.ctx().getAssets().open(ASSET_NAME);
            // The inner finally closes the asset stream even when parsing throws; the outer catch
            // then logs the error.
            try {
                mCfgs.load(in);
            } finally {
                in.close();
            }
            LogEx.i(tag(), "app cfgs: " + mCfgs);
        } catch (Exception e) {
            // A missing asset or a read error is not fatal: every key then falls back to its
            // default.
            LogEx.i(tag(), "no app cfgs: " + e);
        }
        // Evaluated outside the try, so dev mode does not depend on the asset.
        mDevMode = 0 != (SharelibCtx.ctx().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    public boolean isDevMode() {
        return mDevMode;
    }

    public String getString(String key, String def) {
        return mCfgs.getProperty(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        String val = mCfgs.getProperty(key);
        // The value is trimmed and parsed case-insensitively: " TRUE " gives true, while "yes" or
        // "1" gives false, not def.
        return null != val ? Boolean.parseBoolean(val.trim()) : def;
    }
}
