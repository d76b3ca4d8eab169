package com.yunos.tvhelper.ui.app.devability;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.mtop.MtopTaAbilitySearchReq;
import com.yunos.tvhelper.ui.app.mtop.MtopTaAbilitySearchResp;
import com.yunos.tvhelper.ui.app.mtop.MtopTaOnlineCfgs;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Singleton that fetches the online configuration once the network is up, then serves values with
 * per-key defaults.
 */
public class OnlineCfgs {

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new OnlineCfgs();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            OnlineCfgs inst = mInst;

            mInst = null;
            inst.closeObj();
        }
    }

    public static OnlineCfgs getInst() {
        if (null == mInst) {
            createInst();
        }

        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private static OnlineCfgs mInst;

    private OnlineCfgs() {
        LogEx.i(tag(), "hit");
        // The connectivity listener starts the fetch when a connection appears.
        ConnectivityMgr.getInst().registerConnectivityListener(mConnListener);
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");

        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnListener);
        // Fed NONE on close so any request in flight is cancelled.
        mConnListener.onConnectivityChanged(ConnectivityMgr.ConnectivityType.NONE);

        if (!mListeners.isEmpty()) {
            String itemInfo = "";

            for (UiAppDef.IOnlineCfgsListener item : mListeners) {
                LogEx.e(tag(), "remain item: " + item);
                itemInfo += item + ";";
            }

            mListeners.clear();
            AssertEx.logic("should unregister all online cfgs listener: " + itemInfo, false);
        }
    }

    private enum Stat {
        IDLE,
        WORKING,
        DONE
    }

    private Stat mStat = Stat.IDLE;

    private LinkedList<UiAppDef.IOnlineCfgsListener> mListeners = new LinkedList<>();

    private HashMap<UiAppDef.OnlineCfgKey, String> mCfgs = new HashMap<>();

    private MtopTaOnlineCfgs mRawCfgs;

    public void registerListener(UiAppDef.IOnlineCfgsListener listener) {
        AssertEx.logic(null != listener);
        AssertEx.logic("duplicated register", !mListeners.contains(listener));

        mListeners.add(listener);

        // A listener registering after the fetch has finished is called immediately.
        if (Stat.DONE == mStat) {
            listener.onOnlineCfgsReady();
        }
    }

    public void unregisterListenerIf(UiAppDef.IOnlineCfgsListener listener) {
        AssertEx.logic(null != listener);

        mListeners.remove(listener);
    }

    public boolean isCfgsReady() {
        return Stat.DONE == mStat;
    }

    @NonNull
    public String getCfgAsString(UiAppDef.OnlineCfgKey key) {
        // Lookup order: the fetched value, then the key's default, then "". The result is never
        // null.
        String v = mCfgs.containsKey(key) ? mCfgs.get(key) : key.mDefValue;

        return null != v ? v : "";
    }

    public boolean getCfgAsBool(UiAppDef.OnlineCfgKey key) {
        String v = getCfgAsString(key);

        // Case-insensitive "true" only; anything else, including "", gives false.
        return v.equalsIgnoreCase("true");
    }

    public MtopTaOnlineCfgs getRawCfgs() {
        // Never null: before a successful fetch, a new empty object is returned.
        return null != mRawCfgs ? mRawCfgs : new MtopTaOnlineCfgs();
    }

    private ConnectivityMgr.IConnectivityListener mConnListener = new ConnectivityMgr.IConnectivityListener() {

        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType type) {
            if (ConnectivityMgr.ConnectivityType.NONE != type) {
                // Only an IDLE state starts a request; WORKING and DONE ignore connectivity, so at
                // most one request is sent.
                if (Stat.IDLE == mStat) {
                    mStat = Stat.WORKING;
                    SupportApiBu.api().mtop().sendReq(new MtopTaAbilitySearchReq(),
                            MtopTaAbilitySearchResp.class, mMtopListener);
                }

            } else {
                SupportApiBu.api().mtop().cancelReqIf(mMtopListener);
            }
        }

    };

    private MtopPublic.IMtopListener<MtopTaAbilitySearchResp> mMtopListener =
            new MtopPublic.IMtopListener<MtopTaAbilitySearchResp>() {
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull MtopTaAbilitySearchResp resp,
                               MtopPublic.MtopDataSource dataSource) {
            AssertEx.logic(Stat.WORKING == mStat);
            // DONE ends further fetching, and the connectivity listener is no longer needed.
            mStat = Stat.DONE;
            ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnListener);

            LogEx.i(tag(), "get raw cfg succ: " + JSON.toJSONString(resp.config));

            mRawCfgs = resp.config;

            // Only "enable", in any case, turns local install on; other values leave the key's
            // default.
            if (StrUtil.isValidStr(resp.config.local_app_install) &&
                    resp.config.local_app_install.equalsIgnoreCase("enable")) {
                mCfgs.put(UiAppDef.OnlineCfgKey.ENABLE_LOCAL_APP_INSTALL, "true");
            }

            if (StrUtil.isValidStr(resp.config.local_app_install_url)) {
                mCfgs.put(UiAppDef.OnlineCfgKey.LOCAL_APP_INSTALL_SEARCH_URL,
                        resp.config.local_app_install_url);
            }

            LogEx.i(tag(), "cfgs: " + JSON.toJSONString(mCfgs));
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
            AssertEx.logic(Stat.WORKING == mStat);
            // Failure also ends in DONE with no retry, so every key keeps its default.
            mStat = Stat.DONE;

            LogEx.w(tag(), "get config failed");
        }
    };

}
