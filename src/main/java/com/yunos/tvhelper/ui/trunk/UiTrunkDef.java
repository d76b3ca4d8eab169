/*
 * Gathers the trunk UI's shared definitions. It holds an update record built from an MTOP update
 * response, listener interfaces for preference clicks, diagnosis recipes and update checks, a
 * Wi-Fi connection property type, and an enum of access-point modes. Both data types print
 * themselves as JSON via fastjson.
 */
package com.yunos.tvhelper.ui.trunk;

import com.alibaba.fastjson.JSON;
import com.tmalltv.tv.lib.ali_tvidclib.diag.IdcDiagDef;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.trunk.mtop.MtopAppUpdateResp;
import com.yunos.tvhelper.ui.trunk.view.pref.PrefItemView;

public class UiTrunkDef {
    public static final String H5_IDC_DIAG_GUIDE = "https://h5.example/guide/scanlinkintro.html";

    /**
     * Value object for an available update, filled once from the server response.
     */
    public static class AppUpdateInfo {
        public int ver;
        public String verName;
        public String intro; // update intro, release notes
        public String url;
        public String md5;

        /**
         * Requires a non-null response, as the assertion shows. The download URL prefers
         * downloadUrl and falls back to ossDownloadUrl. If neither is a valid string, the
         * assertion fires and url is not assigned.
         */
        public AppUpdateInfo(MtopAppUpdateResp mtopResult) {
            AssertEx.logic(null != mtopResult);
            // The response's version is narrowed to int with a cast.
            ver = (int) mtopResult.version;
            verName = mtopResult.versionName;
            intro = mtopResult.releaseNote;
            if (StrUtil.isValidStr(mtopResult.downloadUrl)) {
                url = mtopResult.downloadUrl;
            } else if (StrUtil.isValidStr(mtopResult.ossDownloadUrl)) {
                url = mtopResult.ossDownloadUrl;
            } else {
                AssertEx.logic("no update url", false);
            }

            md5 = mtopResult.downloadMd5;
        }

        @Override
        public String toString() {
            // Serializes the public fields through fastjson, so the output shows ver, verName,
            // intro, url and md5.
            return JSON.toJSONString(this);
        }
    }

    public interface IPrefItemClickListener {
        void onPrefItemClicked(PrefItemView pref);
    }

    public interface IIdcdiagRecipeListener {
        void onRecipe(String recipeJsonStr);
    }

    /**
     * Adds the SSID and BSSID to the diagnosis connection properties it inherits.
     */
    public static class LocalWifiConnProp extends IdcDiagDef.ConnPropDo {
        public String ssid;
        public String bssid;

        @Override
        public String toString() {
            return JSON.toJSONString(this);
        }
    }

    /**
     * Each constant fixes two flags. CONNECTED implies open, so no constant is connected but not
     * open.
     */
    public enum IdcdiagWifiApMode {
        NOT_OPEN(false, false),
        OPEN(true, false),
        CONNECTED(true, true);

        IdcdiagWifiApMode(boolean isOpen, boolean isConnected) {
            mIsOpen = isOpen;
            mIsConnected = isConnected;
        }

        public final boolean mIsOpen;
        public final boolean mIsConnected;
    }

    /**
     * Callbacks an update check reports through: one on start, then presumably one of failure, no
     * update, or update available.
     */
    public interface IUpdateCheckerListener {
        void onStartChecking();

        void onCheckFailed();

        void onNoUpdate();

        void onUpdateAvailable();
    }
}
