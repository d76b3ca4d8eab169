/*
 * A Weex SDK instance that remembers the WeexFragment hosting it, so modules can reach that
 * fragment until the instance is destroyed.
 */
package com.yunos.tvhelper.ui.weex.sdk;

import android.content.Context;
import android.support.annotation.NonNull;

import com.taobao.weex.WXSDKInstance;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.weex.fragment.WeexFragment;

public class TvhWXSDKInstance extends WXSDKInstance {
    private String tag() {
        return LogEx.tag(this);
    }

    // valid until destroy()
    private WeexFragment mHostWeexFragment;

    public TvhWXSDKInstance(Context ctx, WeexFragment host) {
        super(ctx);

        // A null host fails the logic assertion at construction time.
        AssertEx.logic(host != null);
        mHostWeexFragment = host;
    }

    @Override
    public synchronized void destroy() {
        super.destroy();

        // here set null to catch the wild usage of host
        mHostWeexFragment = null;
    }

    /**
     * Callers check this before host(), because host() asserts once destroy() has cleared the
     * field.
     */
    public boolean isHostAvailable() {
        return mHostWeexFragment != null;
    }

    @NonNull
    public WeexFragment host() {
        AssertEx.logic(mHostWeexFragment != null);
        return mHostWeexFragment;
    }
}
