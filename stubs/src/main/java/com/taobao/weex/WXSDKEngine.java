// Stand-in for the Weex SDK (not served): the engine keeps the application, the init config,
// the registered native modules and components (by name) and the navigator's nav-bar setter.
// There is no JS engine; WXSDKInstance.callModule calls a registered module as a page would.
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static Application sApp;
    private static InitConfig sInitConfig;
    private static IActivityNavBarSetter sNavBarSetter;
    private static final Map<String, Class<? extends WXModule>> sModules = new HashMap<>();
    private static final Map<String, Class<? extends WXComponent>> sComponents = new HashMap<>();

    public static synchronized void initialize(Application app, InitConfig config) {
        sApp = app;
        sInitConfig = config;
    }

    /**
     * Here this is true as soon as initialize has been given an application, with nothing further
     * to wait for; in Weex it is true only once the JS framework has also finished loading.
     */
    public static boolean isInitialized() {
        return null != sApp;
    }

    public static Application getApplication() {
        return sApp;
    }

    public static IWXImgLoaderAdapter getIWXImgLoaderAdapter() {
        return (null != sInitConfig) ? sInitConfig.getImgAdapter() : null;
    }

    public static synchronized void registerModule(String name, Class<? extends WXModule> clazz)
            throws WXException {
        if (null == name || name.isEmpty() || null == clazz) {
            throw new WXException("invalid module: " + name + ", " + clazz);
        }
        sModules.put(name, clazz);
    }

    public static synchronized void registerComponent(String type, Class<? extends WXComponent> clazz)
            throws WXException {
        if (null == type || type.isEmpty() || null == clazz) {
            throw new WXException("invalid component: " + type + ", " + clazz);
        }
        sComponents.put(type, clazz);
    }

    public static synchronized Class<? extends WXModule> getModuleClass(String name) {
        return sModules.get(name);
    }

    public static synchronized Class<? extends WXComponent> getComponentClass(String type) {
        return sComponents.get(type);
    }

    public static void setActivityNavBarSetter(IActivityNavBarSetter setter) {
        sNavBarSetter = setter;
    }

    public static IActivityNavBarSetter getActivityNavBarSetter() {
        return sNavBarSetter;
    }
}
