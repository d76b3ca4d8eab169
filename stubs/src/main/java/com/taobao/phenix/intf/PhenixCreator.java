// Stand-in for the Phenix image loader (not served): one image request, loaded by Glide 3.7 as
// a bitmap (sized to the limit view when it has a size). A secondary URL is loaded alongside and
// reported as an intermediate image unless the main image came first. Listeners are called on
// the main thread.
package com.taobao.phenix.intf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.taobao.phenix.intf.event.FailPhenixEvent;
import com.taobao.phenix.intf.event.IPhenixListener;
import com.taobao.phenix.intf.event.SuccPhenixEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * The ticket is made and returned at once, while the Glide loads start on the main thread: right
 * away if fetch is already there, else posted. The fields are read only when that runs, so later
 * setter calls can still change the request. The main target marks the ticket done before calling
 * its listener, which keeps a later secondary bitmap from being reported. into() uses only the
 * URL.
 */
public class PhenixCreator {
    private final Context mCtx;
    private final String mUrl;
    private String mSecondaryUrl;
    private int mWidth = Target.SIZE_ORIGINAL;
    private int mHeight = Target.SIZE_ORIGINAL;
    private boolean mNotShared;
    private final Map<String, String> mLoaderExtras = new HashMap<>();
    private IPhenixListener<SuccPhenixEvent> mSuccListener;
    private IPhenixListener<FailPhenixEvent> mFailListener;

    PhenixCreator(Context ctx, String url) {
        mCtx = ctx;
        mUrl = url;
    }

    public PhenixCreator secondary(String url) {
        mSecondaryUrl = url;
        return this;
    }

    public PhenixCreator limitSize(View view) {
        if (null != view && view.getWidth() > 0 && view.getHeight() > 0) {
            mWidth = view.getWidth();
            mHeight = view.getHeight();
        }
        return this;
    }

    /** Every event gets a drawable of its own anyway. */
    public PhenixCreator notSharedDrawable(boolean notShared) {
        mNotShared = notShared;
        return this;
    }

    public PhenixCreator addLoaderExtra(String key, String value) {
        mLoaderExtras.put(key, value);
        return this;
    }

    public PhenixCreator succListener(IPhenixListener<SuccPhenixEvent> listener) {
        mSuccListener = listener;
        return this;
    }

    public PhenixCreator failListener(IPhenixListener<FailPhenixEvent> listener) {
        mFailListener = listener;
        return this;
    }

    public PhenixTicket fetch() {
        final PhenixTicket ticket = new PhenixTicket(mUrl);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (ticket.isCancelled()) {
                    return;
                }
                if (null != mSecondaryUrl && !mSecondaryUrl.isEmpty()) {
                    SimpleTarget<Bitmap> secondary = new SimpleTarget<Bitmap>(mWidth, mHeight) {
                        @Override
                        public void onResourceReady(Bitmap bmp, GlideAnimation<? super Bitmap> anim) {
                            if (!ticket.isCancelled() && !ticket.isDone() && null != mSuccListener) {
                                mSuccListener.onHappen(new SuccPhenixEvent(mUrl, ticket,
                                        new BitmapDrawable(mCtx.getResources(), bmp), true));
                            }
                        }
                    };
                    ticket.addTarget(secondary);
                    Glide.with(mCtx).load(mSecondaryUrl).asBitmap().into(secondary);
                }

                SimpleTarget<Bitmap> main = new SimpleTarget<Bitmap>(mWidth, mHeight) {
                    @Override
                    public void onResourceReady(Bitmap bmp, GlideAnimation<? super Bitmap> anim) {
                        ticket.setDone();
                        if (!ticket.isCancelled() && null != mSuccListener) {
                            mSuccListener.onHappen(new SuccPhenixEvent(mUrl, ticket,
                                    new BitmapDrawable(mCtx.getResources(), bmp), false));
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        ticket.setDone();
                        if (!ticket.isCancelled() && null != mFailListener) {
                            mFailListener.onHappen(new FailPhenixEvent(mUrl, ticket));
                        }
                    }
                };
                ticket.addTarget(main);
                Glide.with(mCtx).load(mUrl).asBitmap().into(main);
            }
        });
        return ticket;
    }

    /** Loads straight into the image view (must be called on the main thread, as Glide asks). */
    public PhenixTicket into(ImageView view) {
        PhenixTicket ticket = new PhenixTicket(mUrl);
        ticket.addTarget(Glide.with(mCtx).load(mUrl).into(view));
        return ticket;
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
