// Stand-in for the Weex SDK (not served): the image view of an <image> component.
package com.taobao.weex.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class WXImageView extends ImageView {
    private boolean mGif;

    public WXImageView(Context context) {
        super(context);
    }

    public void setImageDrawable(Drawable drawable, boolean isGif) {
        mGif = isGif;
        super.setImageDrawable(drawable);
    }

    public boolean isGif() {
        return mGif;
    }
}
