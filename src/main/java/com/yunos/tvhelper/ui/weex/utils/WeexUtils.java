/*
 * Helpers for Weex code: parsing JSON into validated data objects, and reaching the WeexFragment
 * behind a module's SDK instance.
 */
package com.yunos.tvhelper.ui.weex.utils;

import android.support.annotation.Nullable;

import com.taobao.weex.common.WXModule;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.JsonUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.weex.data.IWeexDo;
import com.yunos.tvhelper.ui.weex.fragment.WeexFragment;
import com.yunos.tvhelper.ui.weex.sdk.TvhWXSDKInstance;

public class WeexUtils {
    @Nullable
    public static <T extends IWeexDo> T safeParseWeexDo(String json, Class<T> clazz) {
        AssertEx.logic(clazz != null);

        IWeexDo ret = JsonUtil.safeParseObject(json, clazz);
        boolean bValid = false;
        if (ret == null) {
            LogEx.i("", "parse failed: " + clazz.getName());
        } else if (!ret.checkValid()) {
            LogEx.w("", "check valid failed: " + clazz.getName());
        } else {
            bValid = true;
        }

        // The unchecked cast holds because ret was parsed as clazz.
        return bValid ? (T) ret : null;
    }

    public static boolean isHostAvailable(WXModule wm) {
        if (wm.mWXSDKInstance == null) {
            return false;
        }

        // Every instance seen here must be a TvhWXSDKInstance, otherwise the cast throws
        // ClassCastException.
        return ((TvhWXSDKInstance) wm.mWXSDKInstance).isHostAvailable();
    }

    public static WeexFragment host(WXModule wm) {
        // Unlike isHostAvailable, this method does no null check, so call it only after
        // isHostAvailable returns true.
        return ((TvhWXSDKInstance) wm.mWXSDKInstance).host();
    }
}
