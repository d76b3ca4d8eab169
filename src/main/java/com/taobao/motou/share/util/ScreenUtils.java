package com.taobao.motou.share.util;

import com.yunos.lego.LegoApp;

public class ScreenUtils {
    /**
     * @return the screen width in pixels in the current orientation
     */
    public static int getScreenWidth() {
        return LegoApp.ctx().getResources().getDisplayMetrics().widthPixels;
    }
}
