/*
 * Reports analytics to the UT SDK through a lazily created static singleton. Pages are tracked by
 * hand with enterPage and leavePage, while events, control clicks and exposure events are built
 * into hits and sent. Each report first goes through UtCommonProp's shared properties when that
 * instance exists. utTracker picks the tracker per name: names with a tp_ token go to the tracker
 * keyed by TP_SDK_APP_KEY, and all others go to the default tracker. Event, click and exposure
 * reports assert that they run on the main thread.
 */
package com.yunos.tvhelper.support.biz.ut;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ta.utdid2.device.UTUtdid;
import com.tmalltv.tv.lib.ali_tvsharelib.all.appcfgs.Appcfgs;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ThreadUtil;
import com.ut.mini.IUTApplication;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.UTPageHitHelper;
import com.ut.mini.UTTracker;
import com.ut.mini.core.sign.IUTRequestAuthentication;
import com.ut.mini.core.sign.UTSecuritySDKRequestAuthentication;
import com.ut.mini.crashhandler.IUTCrashCaughtListner;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;
import com.ut.mini.internal.UTTeamWork;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.utils.securityguard.SecGuard;

import java.util.HashMap;
import java.util.Properties;

public class Ut implements UtPublic.IUt {

    private static Ut mInst;
    private static final String TP_SDK_APP_KEY = "YOUR_TP_SDK_APP_KEY";

    /**
     * Configuration for the app's own tracker: UT logging off, UT crash handler disabled, no crash
     * listener, and requests signed with the app key from SecGuard. The channel comes from the
     * ttid and the version from the version name.
     */
    private IUTApplication mUtApp = new IUTApplication() {
        @Override
        public boolean isUTLogEnable() {
            return false;
        }

        @Override
        public boolean isUTCrashHandlerDisable() {
            return true;
        }

        @Override
        public IUTCrashCaughtListner getUTCrashCraughtListener() {
            return null;
        }

        @Override
        public IUTRequestAuthentication getUTRequestAuthInstance() {
            return new UTSecuritySDKRequestAuthentication(SecGuard.getInst().appKey());
        }

        @Override
        public String getUTChannel() {
            return LegoApp.ttid();
        }

        @Override
        public String getUTAppVersion() {
            return LegoApp.verName();
        }

        @Override
        public boolean isAliyunOsSystem() {
            return false;
        }
    };

    /**
     * Same settings as mUtApp except that requests are signed with TP_SDK_APP_KEY; it is
     * registered through setAppApplicationInstance4sdk.
     */
    private IUTApplication mUtSdkApp = new IUTApplication() {
        @Override
        public boolean isUTLogEnable() {
            return false;
        }

        @Override
        public boolean isUTCrashHandlerDisable() {
            return true;
        }

        @Override
        public IUTCrashCaughtListner getUTCrashCraughtListener() {
            return null;
        }

        @Override
        public IUTRequestAuthentication getUTRequestAuthInstance() {
            return new UTSecuritySDKRequestAuthentication(TP_SDK_APP_KEY);
        }

        @Override
        public String getUTChannel() {
            return LegoApp.ttid();
        }

        @Override
        public String getUTAppVersion() {
            return LegoApp.verName();
        }

        @Override
        public boolean isAliyunOsSystem() {
            return false;
        }
    };

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new Ut();
    }

    /**
     * Clears the static field before closeObj runs, so a later getInst builds a fresh instance.
     */
    public static void freeInstIf() {
        if (null != mInst) {
            Ut tmpRef = mInst;
            mInst = null;
            tmpRef.closeObj();
        }
    }

    /**
     * Unlike createInst, this never fails on a missing instance: the first call creates it, which
     * also runs the constructor's UT setup.
     */
    public static Ut getInst() {
        if (null == mInst) {
            createInst();
        }

        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    @Override
    public void turnOnRealTimeDebug() {
        // The map carries the upload URL, a device-derived debug key and sampling enabled. For
        // example, a utdid of "Ab+c/1==" becomes the key "Abc1", while a null or empty utdid gives
        // "123456".
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("debug_api_url", "https://usertrack.example/upload_records_from_client");

        // debug key is the utdid stripped to alphanumerics, with a fixed fallback
        String callback = utdid();
        if (!TextUtils.isEmpty(callback)) {
            callback = callback.replaceAll("[^a-zA-Z0-9]", "");
        } else {
            callback = "123456";
        }
        map.put("debug_key", callback);

        map.put("debug_sampling_option", "true");

        UTTeamWork.getInstance().turnOnRealTimeDebug(map);
    }

    @Override
    public void turnOffRealTimeDebug() {
        UTTeamWork.getInstance().turnOffRealTimeDebug();
    }

    @Override
    public String utdid() {
        return UTUtdid.instance(LegoApp.ctx()).getValue();
    }

    @Override
    public int bucket() {
        // Since String.hashCode can be negative, the result lies in -9999 to 9999; a hash of
        // -123456, for example, gives -3456.
        return utdid().hashCode() % 10000;
    }

    private Ut() {
        // Both configurations are registered first, and automatic page tracking is then turned off
        // so that only enterPage and leavePage record pages.
        UTAnalytics.getInstance().setAppApplicationInstance(LegoApp.ctx(), mUtApp);
        UTAnalytics.getInstance().setAppApplicationInstance4sdk(LegoApp.ctx(), mUtSdkApp);

        UTAnalytics.getInstance().turnOffAutoPageTrack();

        // In dev mode live debugging starts at once, keyed by the device serial rather than the
        // utdid used in turnOnRealTimeDebug.
        if (Appcfgs.getInst().isDevMode()) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("debug_api_url", "http://debug-upload.example/online/UploadRecords.do");
            map.put("debug_key", utDebugKey());
            UTTeamWork.getInstance().turnOnRealTimeDebug(map);
        }
    }

    private void closeObj() {
    }

    @Override
    public void enterPage(Object page, UtPublic.UtPage pageSpm, @Nullable Properties prop) {
        AssertEx.logic(null != page);
        AssertEx.logic(null != pageSpm);

        // A null prop is replaced by an empty one. After addCommonProp, every string key is copied
        // into a map, the form updatePageProperties takes. utTracker gets an empty name here,
        // which cannot match tp_, so pages always use the default tracker.
        HashMap<String, String> map = new HashMap<>();

        if (null == prop) {
            prop = new Properties();
        }

        if (UtCommonProp.haveInst()) {
            UtCommonProp.getInst().addCommonProp(prop);
        }

        for (String key_ : prop.stringPropertyNames()) {
            map.put(key_, prop.getProperty(key_));
        }

        utTracker("").pageAppear(page, pageSpm.name());
        utTracker("").updatePageProperties(page, map);
    }

    @Override
    public void leavePage(Object page) {
        AssertEx.logic(null != page);
        utTracker("").pageDisAppear(page);
    }

    @Override
    public void commitEvt(UtPublic.UtEvt evt, @Nullable Properties prop) {
        commitEvt(evt.name(), prop);
    }

    @Override
    public void commitEvt(String evt, @Nullable Properties prop) {
        // Unlike ctrlClicked, a null prop is allowed and replaced. The hit name is lower-cased and
        // tagged with the page UT currently holds as active.
        AssertEx.logic(ThreadUtil.isMainThread());
        AssertEx.logic(StrUtil.isValidStr(evt));

        if (null == prop) {
            prop = new Properties();
        }

        if (UtCommonProp.haveInst()) {
            UtCommonProp.getInst().addCommonProp(prop);
        }

        UTHitBuilders.UTCustomHitBuilder rpt = new UTHitBuilders.UTCustomHitBuilder(evt.toLowerCase());
        rpt.setEventPage(UTPageHitHelper.getInstance().getCurrentPageName());

        for (String key_ : prop.stringPropertyNames()) {
            rpt.setProperty(key_, prop.getProperty(key_));
        }

        utTracker(evt).send(rpt.build());
    }

    @Override
    public void ctrlClicked(String ctrlName) {
        ctrlClicked(ctrlName, new Properties());
    }

    @Override
    public void ctrlClicked(String ctrlName, Properties prop) {
        AssertEx.logic(ThreadUtil.isMainThread());
        AssertEx.logic(StrUtil.isValidStr(ctrlName));
        // Here prop must be non-null; the one-argument overload passes a new empty Properties.
        AssertEx.logic(prop != null);

        if (UtCommonProp.haveInst()) {
            UtCommonProp.getInst().addCommonProp(prop);
        }

        // An IllegalArgumentException raised while building or sending the hit is logged, and the
        // click is dropped instead of propagating.
        try {
            UTHitBuilders.UTControlHitBuilder rpt = new UTHitBuilders.UTControlHitBuilder(
                    ctrlName.toLowerCase());

            for (String key_ : prop.stringPropertyNames()) {
                rpt.setProperty(key_, prop.getProperty(key_));
            }

            utTracker(ctrlName).send(rpt.build());
        } catch (IllegalArgumentException e) {
            LogEx.e(tag(), "ctrl: " + ctrlName + ", IllegalArgumentException: " + e.toString());
        }
    }

    @Override
    public void commitExposureEvt(String eventId, Properties properties) {
        AssertEx.logic(ThreadUtil.isMainThread());
        AssertEx.logic(StrUtil.isValidStr(eventId));
        AssertEx.logic(properties != null);

        if (UtCommonProp.haveInst()) {
            UtCommonProp.getInst().addCommonProp(properties);
        }

        try {
            // Unlike commitEvt, eventId keeps its case in the hit. The current page name, the
            // fixed code 2201 and eventId are passed, and the remaining builder fields are empty
            // or null.
            String eventName = UTPageHitHelper.getInstance().getCurrentPageName();
            UTOriginalCustomHitBuilder builder = new UTOriginalCustomHitBuilder(eventName, 2201, eventId, "", "", null);

            for (String key_ : properties.stringPropertyNames()) {
                builder.setProperty(key_, properties.getProperty(key_));
            }

            utTracker(eventId).send(builder.build());
        } catch (IllegalArgumentException e) {
            LogEx.e(tag(), "evt: " + eventId + ", IllegalArgumentException: " + e.toString());
        }

    }

    /**
     * Case-insensitive match of "tp_" at the start of the name or after a non-letter. For example,
     * "Tp_Play" goes to the TP tracker, while "http_error" does not.
     */
    private UTTracker utTracker(String evt) {
        return evt.toLowerCase().matches("(?s)(.*[^a-z])?tp_.*") ? UTAnalytics.getInstance().getTrackerByAppkey(TP_SDK_APP_KEY)
                : UTAnalytics.getInstance().getDefaultTracker();
    }

    @SuppressLint("HardwareIds")
    private String utDebugKey() {
        // The key is the fixed prefix plus Build.SERIAL, which is read directly, so the
        // HardwareIds lint check is suppressed.
        return "android-tvhelper-" + Build.SERIAL;
    }
}
