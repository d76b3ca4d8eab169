/*
 * Holds the H5-cast switches and entry URLs from one remote config group. Each onUpdated call
 * replaces every field at once. A key missing from a later update therefore falls back to its
 * default rather than keeping the earlier value. Before the first update the fields hold the same
 * defaults.
 */
package com.yunos.tvhelper.support.api.ocfg;

import android.support.annotation.NonNull;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.OrangePublic;

import java.util.Properties;

/**
 * Switches of the H5 (web page) cast feature pushed by remote config. Boolean keys match "true"
 * exactly; absent keys take the defaults below.
 */
public class AppOcfg_h5cast implements OrangePublic.IAppOCfg {

    // 默认"更多"入口页面
    private static final String DEFAULT_MORE_ENTRY_URL = "https://" + AppOcfg_motou.MORE_WEBSITE_URL;

    // 默认搜索入口页面
    private static final String DEFAULT_SEARCH_ENTRY_URL = "https://" + AppOcfg_motou.MORE_WEBSITE_URL;

    private boolean mSupportH5Cast = true;
    private boolean mSupportUserInput = true;
    private boolean mUseUCCore = false;
    private boolean mSupportH5Website = true;
    private boolean mNeedConvertHttpsToHttp = false;
    private String mMoreEntryUrl = DEFAULT_MORE_ENTRY_URL;
    private String mSearchEntryUrl = DEFAULT_SEARCH_ENTRY_URL;

    @Override
    public void onUpdated(@NonNull Properties properties) {
        // Only the exact string "true" counts as true. "TRUE", "1" or " true" all give false, even
        // for switches that default to true.
        mSupportH5Cast = "true".equals(properties.getProperty("support_h5cast", "true"));
        mSupportUserInput = "true".equals(properties.getProperty("support_user_input", "true"));
        mUseUCCore = "true".equals(properties.getProperty("use_uc_core", "false"));
        mSupportH5Website = "true".equals(properties.getProperty("support_h5_website", "true"));
        mNeedConvertHttpsToHttp = "true".equals(properties.getProperty("need_convert_https_to_http", "false"));
        // The URLs are stored as given without checks, so a present but empty value stays empty
        // instead of taking the default.
        mMoreEntryUrl = properties.getProperty("more_entry_url", DEFAULT_MORE_ENTRY_URL);
        mSearchEntryUrl = properties.getProperty("search_entry_url", DEFAULT_SEARCH_ENTRY_URL);

        LogEx.i("AppOcfg_h5cast", "orange cfg=" + properties);
    }

    public boolean isSupportH5Cast() {
        return mSupportH5Cast;
    }

    public boolean isSupportUserInput() {
        return mSupportUserInput;
    }

    public boolean isUseUCCore() {
        return mUseUCCore;
    }

    public boolean isSupportH5Website() {
        return mSupportH5Website;
    }

    public boolean isNeedConvertHttpsToHttp() {
        return mNeedConvertHttpsToHttp;
    }

    public String getMoreEntryUrl() {
        return mMoreEntryUrl;
    }

    public String getSearchEntryUrl() {
        return mSearchEntryUrl;
    }
}
