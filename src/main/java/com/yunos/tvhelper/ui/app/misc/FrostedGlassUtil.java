/*
 * Makes a blurred, scaled copy of what a view currently draws, taking the drawing cache as source
 * and blurring with FrostedGlass.nativeStackBlur. The Activity overload applies this to the window
 * content view at scale 0.3.
 */
package com.yunos.tvhelper.ui.app.misc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.frost.FrostedGlass;

public class FrostedGlassUtil {

    @Nullable
    @SuppressWarnings("deprecation")
    public static Bitmap getFrostedGlassBitmap(View view, float scale) {

        // Saved so that the caller's drawing-cache setting is restored after the cache is forced
        // on and then destroyed.
        boolean restoreDrawCache = view.isDrawingCacheEnabled();

        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();

        Bitmap bitmap = view.getDrawingCache();
        Bitmap bmp = null;
        if (bitmap == null) {
            LogEx.w("", "get drawing cache failed");
        } else {
            // At scale 0.3, a 1000x600 cache becomes a 300x180 copy, which is then blurred in
            // place while the cache bitmap itself stays untouched.
            final Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap
                    .getHeight(), matrix, false);
            FrostedGlass.nativeStackBlur(bmp, 12);
        }

        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(restoreDrawCache);

        return bmp;
    }

    @Nullable
    public static Bitmap getFrostedGlassBitmap(Activity activity) {
        Bitmap frostedGlassCache = getFrostedGlassBitmap(activity
                .getWindow()
                .findViewById(Window.ID_ANDROID_CONTENT), 0.3f
        );
        return frostedGlassCache;
    }

}
