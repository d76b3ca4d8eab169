// Stand-in for the Weex SDK (not served): per-image options handed to the image adapter.
package com.taobao.weex.common;

import android.widget.ImageView;

import java.util.Map;

public class WXImageStrategy {
    public String placeHolder;

    private ImageListener mImageListener;

    public interface ImageListener {
        void onImageFinish(String url, ImageView imageView, boolean result, Map extra);
    }

    public ImageListener getImageListener() {
        return mImageListener;
    }

    public void setImageListener(ImageListener listener) {
        mImageListener = listener;
    }
}
