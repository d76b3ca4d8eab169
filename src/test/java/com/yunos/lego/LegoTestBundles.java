package com.yunos.lego;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * For tests: loads only the named bundles, the way LegoApp.loadBundles does (create by name,
 * register before onBundleCreate, then start all in order), so LegoApp.freeIf frees them.
 */
public class LegoTestBundles {

    @SuppressWarnings("unchecked")
    public static void load(String... names) throws Exception {
        List<LegoBundle> bundles = (List<LegoBundle>) field("mBundles").get(null);
        Map<String, LegoBundle> map = (Map<String, LegoBundle>) field("mBundleMap").get(null);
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

    private static Field field(String name) throws NoSuchFieldException {
        Field f = LegoApp.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
