// Stand-in for the Weex SDK (not served): base of native modules; the engine sets the instance
// of the calling page before a module method runs.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
