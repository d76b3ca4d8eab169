// Stand-in for the Weex SDK's custom scroller component (not served): registered by the app as
// "my_scroller"; the plain renderer never builds components from a page, so it only has to exist.
package com.taobao.weex.ui.component;

import android.view.View;

import com.taobao.weex.WXSDKInstance;

public class MyScroller extends WXComponent {
    public MyScroller(WXSDKInstance instance, View hostView) {
        super(instance, hostView);
    }
}
