// Stand-in for the Weex SDK (not served): scroll callbacks of a rendered page.
package com.taobao.weex.common;

import android.view.View;

public interface OnWXScrollListener {
    void onScrolled(View view, int x, int y);

    void onScrollStateChanged(View view, int x, int y, int newState);
}
