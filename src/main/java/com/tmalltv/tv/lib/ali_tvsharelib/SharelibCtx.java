package com.tmalltv.tv.lib.ali_tvsharelib;

import android.content.Context;

/**
 * Application context for the share lib's helpers.
 */
public class SharelibCtx {
    private static Context mCtx;

    public static void setCtx(Context ctx) {
        mCtx = ctx.getApplicationContext();
    }

    public static Context ctx() {
        return mCtx;
    }
}
