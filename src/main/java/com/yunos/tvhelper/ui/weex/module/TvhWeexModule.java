/*
 * Exposes native functions to Weex JavaScript pages. Each annotated method forwards a call to one
 * of three singleton proxies, opens another Weex page, or writes a debug log. The static init()
 * creates the proxy singletons and freeIf() releases them, so init() must run before any page
 * reaches a proxy method.
 */
package com.yunos.tvhelper.ui.weex.module;

import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXModuleAnno;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.weex.fragment.WeexParams;
import com.yunos.tvhelper.ui.weex.std.StdWeexActivity;

public class TvhWeexModule extends WXModule {
    public static void init() {
        TvhNativeProxy.createInst();
        TvhMtopProxy.createInst();
        TvhUtProxy.createInst();
    }

    public static void freeIf() {
        // The proxies are released in the reverse order from their creation in init().
        TvhUtProxy.freeInstIf();
        TvhMtopProxy.freeInstIf();
        TvhNativeProxy.freeInstIf();
    }


    @WXModuleAnno
    public void weexNativeProxy(String fnName, String fnParam, JSCallback onRlt) {
        // This module instance is passed along with the call, so the native proxy can reach the
        // instance and its host.
        TvhNativeProxy.getInst().process(this, fnName, fnParam, onRlt);
    }

    @WXModuleAnno
    public void weexMtopProxy(String fnParam, JSCallback onRlt) {
        TvhMtopProxy.getInst().process(fnParam, onRlt);
    }

    @WXModuleAnno
    public void weexUtProxy(String fnParam, JSCallback onRlt) {
        // onRlt is not passed on, so nothing is reported back to the page through it.
        TvhUtProxy.getInst().process(fnParam);
    }

    @WXModuleAnno
    public void openURL(String url) {
        // Empty or invalid URLs are ignored, and the cast requires the instance's context to be a
        // BaseActivity.
        if (StrUtil.isValidStr(url)) {
            StdWeexActivity.open((BaseActivity) mWXSDKInstance.getContext(), new WeexParams(url));
        }
    }

    @WXModuleAnno
    public void weexLogProxy(String content) {
        LogEx.d("qx", content);
    }
}
