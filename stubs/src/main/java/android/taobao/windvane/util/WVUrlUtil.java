// Stand-in for the WindVane hybrid SDK (not served): URL helpers. A "common" URL is one the web view
// loads itself: http or https.
package android.taobao.windvane.util;

import java.util.Locale;

public class WVUrlUtil {

    public static boolean isCommonUrl(String url) {
        if (url == null) {
            return false;
        }
        String u = url.trim().toLowerCase(Locale.US);
        return u.startsWith("http://") || u.startsWith("https://");
    }
}
