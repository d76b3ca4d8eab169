/*
 * Converts dp to pixels using the display density, rounded; 3 dp at density 1.5 gives 5.
 */
package com.tmalltv.tv.lib.ali_tvsharelib.all.utils;

import android.content.Context;

public class MetricsUtil {
    public static int dpToPixel_int(Context ctx, int dp) {
        return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
    }
}
