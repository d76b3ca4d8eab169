// Stand-in for the Weex SDK (not served): a rendered component; the plain renderer makes one
// root component holding the page's view.
package com.taobao.weex.ui.component;

import android.view.View;

import com.taobao.weex.WXSDKInstance;

public class WXComponent {
    private final WXSDKInstance mInstance;
    private final View mHostView;

    public WXComponent(WXSDKInstance instance, View hostView) {
        mInstance = instance;
        mHostView = hostView;
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public View getHostView() {
        return mHostView;
    }
}
