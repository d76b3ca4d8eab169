// Stand-in for the WindVane hybrid SDK (not served): set-up of the SDK's built-in JS-bridge plugins.
// This stand-in has none (the app registers its own with WVPluginManager), so there is nothing to add.
package android.taobao.windvane.jsbridge.api;

public class WVAPI {
    public static void setup() {
    }
}
