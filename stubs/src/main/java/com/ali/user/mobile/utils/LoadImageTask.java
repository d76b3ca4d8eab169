// Stand-in for the login SDK (not served): loads a picture url into an ImageView and the memory
// cache (key: MD5 of the url). file: urls and android_asset urls are read locally.
package com.ali.user.mobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private final Context mContext;
    private final WeakReference<ImageView> mView;
    private final int mSize;

    public LoadImageTask(Context context, ImageView view, String dir, int size) {
        mContext = context;
        mView = new WeakReference<>(view);
        mSize = size;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        String url = urls.length > 0 ? urls[0] : null;
        if (url == null || url.length() == 0) {
            return null;
        }
        InputStream in = null;
        try {
            if (url.startsWith(ASSET_PREFIX)) {
                in = mContext.getAssets().open(url.substring(ASSET_PREFIX.length()));
            } else {
                in = new URL(url).openStream();
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null && mSize > 0 && (bitmap.getWidth() > mSize || bitmap.getHeight() > mSize)) {
                bitmap = Bitmap.createScaledBitmap(bitmap, mSize, mSize, true);
            }
            ImageUtil.addBitmapToMemoryCache(MD5Util.getMD5(url), bitmap);
            return bitmap;
        } catch (Throwable e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView view = mView.get();
        if (bitmap != null && view != null) {
            view.setImageBitmap(bitmap);
        }
    }
}
