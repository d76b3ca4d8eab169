/*
 * Looks up string, color, dimension and drawable resources through the context that LegoApp.ctx()
 * returns, so callers need no Context of their own.
 */
package com.taobao.motou.share.util;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.yunos.lego.LegoApp;

/**
 * Resources of the app context.
 */
public class ResUtils {
    public static String getString(int resId) {
        return LegoApp.ctx().getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return LegoApp.ctx().getString(resId, args);
    }

    public static int getColor(int resId) {
        // ContextCompat picks the theme-aware lookup on newer platforms and the older call
        // otherwise.
        return ContextCompat.getColor(LegoApp.ctx(), resId);
    }

    public static int getDimensionPixelSize(int resId) {
        // The dimension is converted to whole pixels for the current display density.
        return LegoApp.ctx().getResources().getDimensionPixelSize(resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(LegoApp.ctx(), resId);
    }
}
