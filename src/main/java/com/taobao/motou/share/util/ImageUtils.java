/*
 * Wraps Glide loads: each public overload fills in defaults (resId -1, no drawable, flags false,
 * null strategy and signature) and passes on, until one of two private apply() helpers configures
 * the request builder and the result goes into an ImageView or a Target. Drawable requests from a
 * URL or file go through the first apply(), which handles placeholders, caching, signature and
 * transformations; asBitmap() requests go through the second, which sets only placeholder,
 * animation and memory-cache options. Overloads taking a RequestManager use the caller's, while
 * the Context overloads get one from Glide.with().
 */
package com.taobao.motou.share.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * Image loading with Glide. Common parameters:
 * <ul>
 * <li>resId: placeholder and error image, none if not positive (callers pass -1 for none)</li>
 * <li>placeholder: placeholder and error drawable, none if null</li>
 * <li>dontAnimate: show the image without the fade-in</li>
 * <li>skipMemoryCache: do not take the image from / put it in the memory cache (for images that change
 * under the same name)</li>
 * <li>centerCrop: crop the image to fill the view, before any other transformation</li>
 * <li>diskCacheStrategy, signature: Glide's, default if null</li>
 * </ul>
 */
public class ImageUtils {
    /**
     * Glide ties a manager from a Context or Fragment to that owner's lifecycle; callers pass it
     * on to the loadImage overloads.
     */
    public static RequestManager with(Context ctx) {
        return Glide.with(ctx);
    }

    public static RequestManager with(Fragment fragment) {
        return Glide.with(fragment);
    }

    public static void loadImage(RequestManager rm, ImageView view, String url) {
        loadImage(rm, view, url, -1);
    }

    public static void loadImage(RequestManager rm, ImageView view, String url, int resId) {
        loadImage(rm, view, url, resId, false);
    }

    public static void loadImage(RequestManager rm, ImageView view, String url, Drawable placeholder) {
        // Passes -1 so only the drawable serves as placeholder and error image.
        loadImage(rm, view, url, -1, placeholder, false, false, false, null, null);
    }

    public static void loadImage(RequestManager rm, ImageView view, String url, int resId, boolean dontAnimate) {
        loadImage(rm, view, url, resId, dontAnimate, false);
    }

    public static void loadImage(RequestManager rm, ImageView view, String url, int resId,
                                 boolean dontAnimate, boolean skipMemoryCache) {
        loadImage(rm, view, url, resId, null, dontAnimate, skipMemoryCache, false, null, null);
    }

    /**
     * Without a disk strategy or signature, Glide's defaults stay.
     */
    @SafeVarargs
    public static void loadImage(RequestManager rm, ImageView view, String url, int resId,
                                 boolean dontAnimate, boolean skipMemoryCache, boolean centerCrop,
                                 Transformation<Bitmap>... trans) {
        loadImage(rm, view, url, resId, null, dontAnimate, skipMemoryCache, centerCrop, null, null, trans);
    }

    @SafeVarargs
    public static void loadImage(RequestManager rm, ImageView view, String url, int resId,
                                 boolean dontAnimate, boolean skipMemoryCache, boolean centerCrop,
                                 DiskCacheStrategy diskCacheStrategy, Key signature,
                                 Transformation<Bitmap>... trans) {
        loadImage(rm, view, url, resId, null, dontAnimate, skipMemoryCache, centerCrop, diskCacheStrategy,
                signature, trans);
    }

    @SafeVarargs
    public static void loadImage(RequestManager rm, ImageView view, String url, int resId, Drawable placeholder,
                                 boolean dontAnimate, boolean skipMemoryCache, boolean centerCrop,
                                 DiskCacheStrategy diskCacheStrategy, Key signature,
                                 Transformation<Bitmap>... trans) {
        apply(rm.load(url), resId, placeholder, dontAnimate, skipMemoryCache, centerCrop, diskCacheStrategy,
                signature, trans).into(view);
    }

    public static void loadImage(RequestManager rm, ImageView view, File file, int resId, Drawable placeholder,
                                 boolean dontAnimate, boolean skipMemoryCache, DiskCacheStrategy diskCacheStrategy) {
        // File loads get no center crop, signature or transformation; the empty varargs leave the
        // transform step out.
        apply(rm.load(file), resId, placeholder, dontAnimate, skipMemoryCache, false, diskCacheStrategy, null)
                .into(view);
    }

    /**
     * Loads into a target that takes a GlideDrawable.
     */
    public static void loadImage(Context ctx, String url, int resId, boolean dontAnimate, boolean skipMemoryCache,
                                 Target<GlideDrawable> target) {
        // The request comes from Glide.with(ctx) instead of a caller's manager and always keeps
        // Glide's disk strategy and signature.
        apply(Glide.with(ctx).load(url), resId, null, dontAnimate, skipMemoryCache, false, null, null)
                .into(target);
    }

    /**
     * Decodes image bytes into a target that takes a Bitmap.
     */
    public static void loadImage(Context ctx, byte[] data, int resId, boolean dontAnimate, Target<Bitmap> target) {
        // Decoded as a Bitmap through the smaller apply(), always using the memory cache.
        apply(Glide.with(ctx).load(data).asBitmap(), resId, dontAnimate, false).into(target);
    }

    /**
     * Loads into a target that takes a Bitmap.
     */
    public static void loadImage(RequestManager rm, Target<Bitmap> target, String url, int resId,
                                 boolean dontAnimate, boolean skipMemoryCache) {
        apply(rm.load(url).asBitmap(), resId, dontAnimate, skipMemoryCache).into(target);
    }

    @SafeVarargs
    private static <M> DrawableRequestBuilder<M> apply(DrawableRequestBuilder<M> b, int resId, Drawable placeholder,
                                                       boolean dontAnimate, boolean skipMemoryCache, boolean centerCrop,
                                                       DiskCacheStrategy diskCacheStrategy, Key signature,
                                                       Transformation<Bitmap>... trans) {
        // Only positive ids count, so -1 and 0 mean no image; the same id serves as placeholder
        // and error image.
        if (resId > 0) {
            b = b.placeholder(resId).error(resId);
        }
        if (null != placeholder) {
            // The drawable serves as both placeholder and error image.
            b = b.placeholder(placeholder).error(placeholder);
        }
        if (dontAnimate) {
            b = b.dontAnimate();
        }
        // Always set, so false explicitly lets the memory cache be used.
        b = b.skipMemoryCache(skipMemoryCache);
        if (null != diskCacheStrategy) {
            b = b.diskCacheStrategy(diskCacheStrategy);
        }
        if (null != signature) {
            b = b.signature(signature);
        }
        // trans may be null when a caller passes null for the varargs. With transformations,
        // centerCrop is folded into the list; without them, centerCrop() alone is applied, and
        // with neither no transformation is set here.
        if (null != trans && trans.length > 0) {
            b = b.bitmapTransform(withCenterCrop(centerCrop, trans));
        } else if (centerCrop) {
            b = b.centerCrop();
        }
        return b;
    }

    private static <M> BitmapRequestBuilder<M, Bitmap> apply(BitmapRequestBuilder<M, Bitmap> b, int resId,
                                                             boolean dontAnimate, boolean skipMemoryCache) {
        // Mirrors the drawable helper but has no drawable placeholder, disk strategy, signature or
        // transformations.
        if (resId > 0) {
            b = b.placeholder(resId).error(resId);
        }
        if (dontAnimate) {
            b = b.dontAnimate();
        }
        return b.skipMemoryCache(skipMemoryCache);
    }

    @SuppressWarnings("unchecked")
    private static Transformation<Bitmap>[] withCenterCrop(boolean centerCrop, Transformation<Bitmap>[] trans) {
        if (!centerCrop) {
            return trans;
        }
        // CenterCrop goes first so the other transformations work on the cropped bitmap; e.g. [A,
        // B] becomes [CenterCrop, A, B].
        Transformation<Bitmap>[] ret = new Transformation[trans.length + 1];
        ret[0] = new CenterCrop(com.yunos.lego.LegoApp.ctx());
        System.arraycopy(trans, 0, ret, 1, trans.length);
        return ret;
    }
}
