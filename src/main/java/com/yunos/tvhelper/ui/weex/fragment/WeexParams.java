/*
 * Carries what a Weex page render needs: the page URL, an optional page name, a UtPublic page,
 * optional render options and optional JSON init data. The constructor requires a non-empty URL,
 * and each setter asserts its argument and returns this so calls chain. _WeexFragment_sdk.render
 * stores one of these, and its connectivity callback passes the URL, options and init data to
 * renderByUrl.
 */
package com.yunos.tvhelper.ui.weex.fragment;

import com.alibaba.fastjson.JSON;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.UtPublic;

import java.io.Serializable;
import java.util.HashMap;

public class WeexParams implements Serializable {

    public String mUrl;
    public String mPageName;
    public UtPublic.UtPage mUtPage = UtPublic.UtPage.STD_WEEX;
    public HashMap<String, Object> mOptions;
    public String mJsonInitData;

    @Override
    public String toString() {
        // Serializes the public fields with fastjson; used when logging the params.
        return JSON.toJSONString(this);
    }

    public WeexParams(String url) {
        AssertEx.logic(StrUtil.isValidStr(url));
        mUrl = url;
    }

    public WeexParams setPageName(String pageName) {
        AssertEx.logic(StrUtil.isValidStr(pageName));
        mPageName = pageName;
        return this;
    }

    public WeexParams setUtPage(UtPublic.UtPage utPage) {
        AssertEx.logic(null != utPage);
        mUtPage = utPage;
        return this;
    }

    public WeexParams addOpt(String key, Serializable obj) {
        AssertEx.logic(StrUtil.isValidStr(key));
        AssertEx.logic(null != obj);
        // The map is created lazily, so mOptions stays null until the first option is added; a
        // repeated key replaces the earlier value.
        if (null == mOptions) {
            mOptions = new HashMap<>();
        }
        mOptions.put(key, obj);
        return this;
    }

    public WeexParams setJsonInitData(String jinitData) {
        AssertEx.logic(StrUtil.isValidStr(jinitData));
        mJsonInitData = jinitData;
        return this;
    }

}
