/*
 * Loads remote images into ImageView instances through a process-wide singleton, keeping recently
 * decoded drawables in a memory cache keyed by the URL's hash. load checks the cache first;
 * otherwise it fetches the bytes with NetRequest, decodes them as a rounded or plain drawable,
 * caches the untinted result and optionally swaps in a gray version. It then hands the result to
 * updateImage, which sets the view from the main thread. destroy clears the cache and pending
 * posts and drops the singleton, so the next getInstance builds a new one.
 */
package com.youku.usercenter.passport.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.net.NetRequest;

import java.util.List;
import java.util.Map;

public final class ImageLoader {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private volatile static ImageLoader sInstance;
    /**
     * With the default sizeOf, each entry counts as 1, so at most 20 drawables are kept.
     */
    private LruCache<String, Drawable> mCache = new LruCache<>(20);
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    public static ImageLoader getInstance(){
        if(null == sInstance){
            synchronized (ImageLoader.class){
                if(null == sInstance){
                    sInstance = new ImageLoader();
                }
            }
        }
        return sInstance;
    }

    private ImageLoader() {
    }

    public interface ImageLoadCallBack {
        void onSuccessLoaded();

        void onFailLoaded();
    }

    public void load(ImageView view, String url) {
        load(view, url, true, false, null);
    }

    public void load(ImageView view, String url, boolean gray) {
        load(view, url, true, gray, null);
    }

    public void load(ImageView view, String url, boolean isRoundedImg, ImageLoader.ImageLoadCallBack callBack) {
        load(view, url, isRoundedImg, false, callBack);
    }

    public void load(final ImageView aImageView, final String url, final boolean rounded, final boolean gray, final ImageLoadCallBack aCallBack) {
        // mCache and mUiHandler become null only in release, so calls on an instance that has been
        // destroyed do nothing.
        if (null == aImageView || TextUtils.isEmpty(url) || null == mCache || null == mUiHandler)
            return;

        final Context context = PassportManager.getInstance().getContext();

        final String key = String.valueOf(url.hashCode());
        Drawable roundedDrawable = mCache.get(key);

        // A cached entry is reused only when its type matches the requested shape: a
        // RoundedBitmapDrawable for rounded calls, and any other drawable for plain ones. On a
        // mismatch the image is fetched again, and the new drawable replaces the cached one under
        // the same key.
        if(null != roundedDrawable && rounded == (roundedDrawable instanceof RoundedBitmapDrawable)){
            // The cache holds the untinted drawable, so gray is applied per call and never stored.
            if(gray){
                Drawable grayDrawable = MiscUtil.createGrayDrawable(context.getResources(), roundedDrawable, rounded);
                if(null != grayDrawable){
                    roundedDrawable = grayDrawable;
                }
            }
            updateImage(aImageView, roundedDrawable);
            // The callback fires once the update is posted, which can be before the view actually
            // shows the drawable.
            if(null != aCallBack) aCallBack.onSuccessLoaded();
            return;
        }

        new NetRequest(context)
                .startRequest(url, new NetRequest.IRequestCallback() {
                    @Override
                    public void onSuccess(Map<String, List<String>> headers, byte[] body) {

                        Context appContext = PassportManager.getInstance().getContext();

                        Drawable picture;
                        if(rounded){
                            picture = MiscUtil.createRoundedDrawable(appContext.getResources(), body);
                        }else{
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // RGB_565 uses two bytes per pixel and drops alpha, half the memory of
                            // ARGB_8888 for plain images.
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            options.inDither = true;
                            Bitmap bitmap = BitmapFactory.decodeByteArray(body, 0, body.length, options);
                            picture = new BitmapDrawable(appContext.getResources(),bitmap);
                        }

                        // Read into a local because destroy may null mCache while the request is
                        // still in flight.
                        LruCache<String, Drawable> cache = mCache;
                        if(null != cache) cache.put(key, picture);

                        if(gray){
                            Drawable grayDrawable = MiscUtil.createGrayDrawable(context.getResources(), picture, rounded);
                            if(null != grayDrawable){
                                picture = grayDrawable;
                            }
                        }
                        updateImage(aImageView, picture);
                        if(null != aCallBack) aCallBack.onSuccessLoaded();
                    }
                    @Override
                    public void onFailure(int code) {
                        if(null != aCallBack) aCallBack.onFailLoaded();
                    }
                });
    }

    /**
     * When the view currently shows a LayerDrawable, only its first layer is swapped and the other
     * layers are kept.
     */
    private void updateImage(final ImageView aImageView, final Drawable aDrawable) {
        Handler uiHandler = mUiHandler;
        if(null == uiHandler) return;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = aImageView.getDrawable();
                if (null != drawable && drawable instanceof LayerDrawable) {
                    LayerDrawable layerDrawable = (LayerDrawable) drawable;
                    // A drawable with zero layers still gets a one-slot array so that index 0
                    // exists. With three layers, slot 0 gets the new image and slots 1 and 2 are
                    // copied from the old drawable.
                    Drawable[] drawables = new Drawable[0==layerDrawable.getNumberOfLayers()?1:layerDrawable.getNumberOfLayers()];
                    // The new drawable is cast to RoundedBitmapDrawable to take its bitmap, and a
                    // fresh rounded drawable is built from that bitmap for the first layer.
                    drawables[0] = MiscUtil.createRoundedDrawable(PassportManager.getInstance().getContext().getResources(), ((RoundedBitmapDrawable) aDrawable).getBitmap());
                    for (int i = 1; i < drawables.length; i++) {
                        drawables[i] = layerDrawable.getDrawable(i);
                    }
                    LayerDrawable layer = new LayerDrawable(drawables);
                    aImageView.setImageDrawable(layer);
                } else {
                    aImageView.setImageDrawable(aDrawable);
                }
            }
        });
    }

    /*
    * 释放
    * */
    private void release(){
        // Removing pending posts keeps queued updates from touching views after destruction.
        if(null != mUiHandler){
            mUiHandler.removeCallbacksAndMessages(null);
            mUiHandler = null;
        }
        if(null != mCache){
            mCache.evictAll();
            mCache = null;
        }
    }

    /* 销毁 */
    public static synchronized void destroy(){
        // Synchronized on the class, like the creation block in getInstance, so teardown and
        // creation cannot interleave.
        if(null != sInstance){
            sInstance.release();
            sInstance = null;
        }
    }
}
