/*
 * Builds once, on first use, a description of the phone and app from Build, LegoApp and TaidMgr,
 * and returns that same object on every later call. getTvhSysinfo is synchronized, so concurrent
 * first calls still build only one object. The instance is created and released through the usual
 * createInst, getInst and freeInstIf calls.
 */
package com.yunos.tvhelper.support.biz.mtop;

import android.os.Build;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.biz.taid.TaidMgr;

/**
 * The phone/app description every TvhMtopReq carries as systemInfo (and Weex pages read).
 */
public class TvhSysinfoUtil implements MtopPublic.ITvhSysinfo {

    private static TvhSysinfoUtil mInst;

    /**
     * Null until the first getTvhSysinfo call. closeObj does not reset it.
     */
    private TvhSysinfo mSysinfo;

    /**
     * Serialised with the request, so field names are the wire names.
     */
    public static class TvhSysinfo {
        /**
         * The only field with a fixed value; all others are filled in by getTvhSysinfo.
         */
        public String os = "android";
        public String osVersion;
        public int sdkInt;
        public String brand;
        public String model;
        public String appName;
        public String appPkg;
        public String appVersion;
        public int appVersionCode;
        public String ttid;
        public String uuid;
    }

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new TvhSysinfoUtil();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            TvhSysinfoUtil tmpRef = mInst;
            mInst = null;
            tmpRef.closeObj();
        }
    }

    public static TvhSysinfoUtil getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private TvhSysinfoUtil() {
        LogEx.i(tag(), "hit");
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
    }

    /**
     * Built on first use; the values do not change while the app runs.
     */
    @Override
    public synchronized Object getTvhSysinfo() {
        if (null == mSysinfo) {
            TvhSysinfo info = new TvhSysinfo();
            info.osVersion = Build.VERSION.RELEASE;
            info.sdkInt = Build.VERSION.SDK_INT;
            info.brand = Build.BRAND;
            info.model = Build.MODEL;
            info.appName = LegoApp.appName();
            info.appPkg = LegoApp.ctx().getPackageName();
            info.appVersion = LegoApp.verName();
            info.appVersionCode = LegoApp.verCode();
            info.ttid = LegoApp.ttid();
            // uuid carries the taid, so it matches the id sent by other parts of the app.
            info.uuid = TaidMgr.getInst().getTaid();
            // The field is assigned only after every value is filled, so it is never seen half
            // built.
            mSysinfo = info;
        }
        // The same shared object is returned each time. Its fields are public, so a change made by
        // one caller shows up in every later request.
        return mSysinfo;
    }
}
