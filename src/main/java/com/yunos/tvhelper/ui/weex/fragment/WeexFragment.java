/*
 * Concrete Weex page fragment whose behaviour comes from _WeexFragment_evt and _WeexFragment_sdk.
 */
package com.yunos.tvhelper.ui.weex.fragment;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class WeexFragment extends _WeexFragment_evt {

    private String tag() {
        return LogEx.tag(this);
    }

}
