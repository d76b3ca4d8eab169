// Stand-in for the WindVane hybrid SDK (not served): the registry of JS-bridge plugins by name.
package android.taobao.windvane.jsbridge;

import java.util.HashMap;
import java.util.Map;

public class WVPluginManager {
    private static final Map<String, Class<? extends WVApiPlugin>> sPlugins = new HashMap<>();

    public static synchronized void registerPlugin(String name, Class<? extends WVApiPlugin> cls) {
        sPlugins.put(name, cls);
    }

    public static synchronized void unregisterPlugin(String name) {
        sPlugins.remove(name);
    }

    public static synchronized Class<? extends WVApiPlugin> getPluginClass(String name) {
        return sPlugins.get(name);
    }
}
