// Stand-in for the Weex SDK (not served): conversion between real pixels and Weex units, where
// the screen width is 750 Weex units.
package com.taobao.weex.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.taobao.weex.WXSDKEngine;

public class WXViewUtils {
    public static final int DEFAULT_VIEWPORT = 750;

    public static float getWeexPxByReal(int realPx) {
        DisplayMetrics dm = (null != WXSDKEngine.getApplication())
                ? WXSDKEngine.getApplication().getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
        return (float) realPx * DEFAULT_VIEWPORT / dm.widthPixels;
    }
}
