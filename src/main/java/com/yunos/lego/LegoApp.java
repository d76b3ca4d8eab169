package com.yunos.lego;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's app info and its bundles.
 * init stores the app info; loadBundles creates the bundles listed in an asset file (a JSON array of
 * class names) in file order, then starts them in the same order; freeIf stops and destroys them in
 * reverse order.
 */
public class LegoApp {
    private static final String TAG = "LegoApp";

    private static LegoAppInfo mAppInfo;
    private static Handler mHandler;
    private static final List<LegoBundle> mBundles = new ArrayList<>();
    private static final Map<String, LegoBundle> mBundleMap = new HashMap<>();
    private static boolean mLoaded;

    /**
     * May be called again with the same app. Bundles loaded for another Application (as in tests, where
     * each test has its own) are freed first.
     */
    public static void init(LegoAppInfo info) {
        AssertEx.logic(null != info);
        if (null != mAppInfo && mAppInfo.mAppCtx != info.mAppCtx) {
            freeIf();
        }
        mAppInfo = info;
    }

    /**
     * Does nothing if the bundles are already loaded.
     */
    public static void loadBundles(String assetName) {
        AssertEx.logic(StrUtil.isValidStr(assetName));
        if (mLoaded) {
            return;
        }

        JSONArray names;
        try {
            names = new JSONArray(readAsset(assetName));
        } catch (Exception e) {
            LogEx.e(TAG, "read " + assetName + " failed: " + e);
            AssertEx.logic(e.toString(), false);
            return;
        }
        loadBundles(names);
    }

    /**
     * Creates the bundles named in the array, then starts them; does nothing if bundles are loaded.
     */
    static void loadBundles(JSONArray names) {
        if (mLoaded) {
            LogEx.w(TAG, "bundles already loaded");
            return;
        }
        mLoaded = true;

        for (int i = 0; i < names.length(); i++) {
            String name = names.optString(i);
            LegoBundle bundle;
            try {
                Constructor<?> ctor = Class.forName(name).getDeclaredConstructor();
                ctor.setAccessible(true);
                bundle = (LegoBundle) ctor.newInstance();
            } catch (Exception e) {
                LogEx.e(TAG, "create bundle " + name + " failed: " + e);
                AssertEx.logic(e.toString(), false);
                continue;
            }
            // registered first: a bundle may reach its own api while it is being created
            mBundles.add(bundle);
            mBundleMap.put(bundle.getClass().getName(), bundle);
            LogEx.i(TAG, "create bundle: " + name);
            bundle.onBundleCreate();
        }

        for (LegoBundle bundle : new ArrayList<>(mBundles)) {
            LogEx.i(TAG, "start bundle: " + bundle.getClass().getName());
            bundle.onBundleStart();
        }
    }

    public static void freeIf() {
        List<LegoBundle> bundles = new ArrayList<>(mBundles);
        for (int i = bundles.size() - 1; i >= 0; i--) {
            bundles.get(i).onBundleStop();
        }
        for (int i = bundles.size() - 1; i >= 0; i--) {
            bundles.get(i).onBundleDestroy();
        }
        mBundles.clear();
        mBundleMap.clear();
        mLoaded = false;
    }

    static LegoBundle getBundle(String name) {
        return mBundleMap.get(name);
    }

    private static String readAsset(String assetName) throws Exception {
        InputStream in = ctx().getAssets().open(assetName);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static Application ctx() {
        return mAppInfo.mAppCtx;
    }

    /**
     * Handler of the main looper.
     */
    public static synchronized Handler handler() {
        if (null == mHandler) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    public static String appName() {
        return mAppInfo.mAppName;
    }

    public static String verName() {
        return mAppInfo.mVerName;
    }

    public static int verCode() {
        return mAppInfo.mVerCode;
    }

    public static String ttid() {
        return mAppInfo.mTtid;
    }

    public static LegoPublic.LegoAppEnv env() {
        return mAppInfo.mEnv;
    }

    /**
     * State of a module; NOT_AVAIL for a module the app did not declare.
     */
    public static LegoPublic.LegoModStat mstat(String module) {
        LegoPublic.LegoModStat stat = mAppInfo.mModStats.get(module);
        return null != stat ? stat : LegoPublic.LegoModStat.NOT_AVAIL;
    }
}
