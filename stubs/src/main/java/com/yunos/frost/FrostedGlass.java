// Stand-in for the TV OS frosted-glass library (native stack blur, not served): blurs a mutable
// bitmap in place with a box blur of the given radius, run over rows and then columns.
package com.yunos.frost;

import android.graphics.Bitmap;

public class FrostedGlass {

    public static void nativeStackBlur(Bitmap bmp, int radius) {
        if (null == bmp || radius < 1 || !bmp.isMutable()) {
            return;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        blurPass(px, tmp, w, h, radius, 1, w);   // rows
        blurPass(tmp, px, h, w, radius, w, 1);   // columns
        bmp.setPixels(px, 0, w, 0, 0, w, h);
    }

    /** Averages each pixel with its neighbours within radius along lines of len pixels. */
    private static void blurPass(int[] src, int[] dst, int len, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int c = src[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                dst[base + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
