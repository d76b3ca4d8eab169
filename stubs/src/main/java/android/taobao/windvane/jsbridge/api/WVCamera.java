// Stand-in for the WindVane hybrid SDK (not served): the camera plugin's upload-service registration;
// the class is kept for the plugin.
package android.taobao.windvane.jsbridge.api;

public class WVCamera {
    private static Class<?> sUploadService;

    public static void registerUploadService(Class<?> cls) {
        sUploadService = cls;
    }

    public static Class<?> getUploadService() {
        return sUploadService;
    }
}
