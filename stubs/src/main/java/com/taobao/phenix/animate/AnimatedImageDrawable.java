// Stand-in for the Phenix image loader (not served): drawable of an animated image. The
// Glide-backed stand-in decodes every image as a still bitmap, so it never makes one.
package com.taobao.phenix.animate;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class AnimatedImageDrawable extends BitmapDrawable {
    public AnimatedImageDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
