package com.yunos.lego;

import android.app.Application;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Test set-up of the bundle framework with a chosen list of bundles, as loadBundles does it for
 * the list in lego_bundles.json: register, create in order, then start in order. LegoApp.freeIf
 * takes them down again.
 */
public class LegoTestEnv {
    public static void init(Application app) {
        LegoAppInfo info = new LegoAppInfo();
        info.mAppCtx = app;
        info.mAppName = "test";
        info.mVerName = "1.0";
        info.mVerCode = 1;
        LegoApp.init(info);
    }

    @SuppressWarnings("unchecked")
    public static void load(String... names) throws Exception {
        Field fl = LegoApp.class.getDeclaredField("mBundles");
        Field fm = LegoApp.class.getDeclaredField("mBundleMap");
        fl.setAccessible(true);
        fm.setAccessible(true);
        List<LegoBundle> bundles = (List<LegoBundle>) fl.get(null);
        Map<String, LegoBundle> map = (Map<String, LegoBundle>) fm.get(null);
        List<LegoBundle> created = new ArrayList<>();
        for (String name : names) {
            Constructor<?> ctor = Class.forName(name).getDeclaredConstructor();
            ctor.setAccessible(true);
            LegoBundle bundle = (LegoBundle) ctor.newInstance();
            bundles.add(bundle);
            map.put(name, bundle);
            created.add(bundle);
            bundle.onBundleCreate();
        }
        for (LegoBundle bundle : created) {
            bundle.onBundleStart();
        }
    }
}
