/*
 * Sets up the Weex runtime for the app. init() binds the Phenix image loader to the app context,
 * starts the Weex engine with a Phenix-backed image adapter, registers the module and scroller
 * component, and then initializes the module. freeIf() hands release to the module.
 */
package com.yunos.tvhelper.ui.weex;

import com.taobao.phenix.intf.Phenix;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.ui.component.MyScroller;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.weex.adapter.WeexImgAdapter;
import com.yunos.tvhelper.ui.weex.module.TvhWeexModule;

public class WeexBu {

    public static void init() {
        LogEx.i("", "hit");
        // Phenix is bound before the engine starts, because the image adapter given to the engine
        // calls Phenix.instance() for every image.
        initPhenix();
        initWeexSdk();
        TvhWeexModule.init();
    }

    public static void freeIf() {
        LogEx.i("", "hit");
        TvhWeexModule.freeIf();
    }

    private static void initPhenix() {
        Phenix.instance().with(LegoApp.ctx());
    }

    private static void initWeexSdk() {
        InitConfig config = new InitConfig.Builder()
                .setImgAdapter(new WeexImgAdapter())
                .build();
        try {
            WXSDKEngine.initialize(LegoApp.ctx(), config);
            // The same module class is registered under two names, so a page can reach it as
            // either tvhelper or event.
            WXSDKEngine.registerModule("tvhelper", TvhWeexModule.class);
            WXSDKEngine.registerModule("event", TvhWeexModule.class);
            WXSDKEngine.registerComponent("my_scroller", MyScroller.class);
        } catch (WXException e) {
            // A failed initialization or registration is only logged, and init() still goes on to
            // TvhWeexModule.init().
            LogEx.e("", "init weex engine failed: " + e);
        }
    }
}
