/*
 * Loads images for Weex image views through Phenix. setImage posts its work to the UI thread with
 * no delay. It cancels any earlier request stored in the view's tag, clears the view when the url
 * is empty, and prefetches the placeholder. It then starts a new request and stores the returned
 * ticket back in the tag. Two inner listeners receive the outcome: the success one sets the
 * drawable and reports completion, and the failure one only reports to the strategy's image
 * listener.
 */
package com.yunos.tvhelper.ui.weex.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.taobao.phenix.animate.AnimatedImageDrawable;
import com.taobao.phenix.intf.Phenix;
import com.taobao.phenix.intf.PhenixCreator;
import com.taobao.phenix.intf.PhenixTicket;
import com.taobao.phenix.intf.event.FailPhenixEvent;
import com.taobao.phenix.intf.event.IPhenixListener;
import com.taobao.phenix.intf.event.SuccPhenixEvent;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;
import com.taobao.weex.ui.view.WXImageView;

public class WeexImgAdapter implements IWXImgLoaderAdapter {

    public WeexImgAdapter() {
    }

    @Override
    public void setImage(final String url, final ImageView view,
                         WXImageQuality quality, final WXImageStrategy strategy) {
        WXSDKManager.getInstance().postOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (view == null) {
                    return;
                }

                // The tag holds the ticket of the view's last request, so a reused view drops a
                // stale load before starting another. A tag of any other type is left in place and
                // later overwritten.
                if (view.getTag() instanceof PhenixTicket) {
                    Phenix.instance().cancel((PhenixTicket) view.getTag());
                }

                // An empty or null url clears the image and starts no request. The tag is not
                // reset, so the cancelled ticket stays in it.
                if (TextUtils.isEmpty(url)) {
                    view.setImageDrawable(null);
                    return;
                }

                // strategy is dereferenced here without a null check, so callers must pass one.
                // This placeholder fetch has no listener attached.
                if (!TextUtils.isEmpty(strategy.placeHolder)) {
                    Phenix.instance().load(strategy.placeHolder).fetch();
                }

                // The request is limited to the view's size, asks for a drawable that is not
                // shared, carries a loader extra, and names the placeholder as its secondary
                // source.
                PhenixCreator creator = Phenix.instance().load(url).secondary(strategy.placeHolder).limitSize(view)
                        .notSharedDrawable(true).addLoaderExtra("bundle_biz_code", "70");
                creator.succListener(new WXSuccPhenixListener(strategy, view, url));
                creator.failListener(new WXFailPhenixListener(strategy, view, url));
                // fetch() returns the ticket that the next setImage call for this view will
                // cancel.
                view.setTag(creator.fetch());
            }
        }, 0);
    }

    @SuppressWarnings("rawtypes")
    private class WXFailPhenixListener implements IPhenixListener<FailPhenixEvent> {
        private WXImageStrategy mImageStrategy;
        private ImageView mImageView;
        private String mUrl;

        WXFailPhenixListener(WXImageStrategy strategy, ImageView view, final String url) {
            this.mImageStrategy = strategy;
            this.mImageView = view;
            this.mUrl = url;
        }

        @Override
        public boolean onHappen(FailPhenixEvent event) {
            WXImageStrategy strategy = mImageStrategy;
            // A failure reports success false with no result, and the view keeps whatever it
            // showed before.
            if (strategy.getImageListener() != null) {
                strategy.getImageListener().onImageFinish(mUrl,
                        mImageView, false, null);
            }
            return false;
        }
    }

    @SuppressWarnings("rawtypes")
    private class WXSuccPhenixListener implements IPhenixListener<SuccPhenixEvent> {
        private WXImageStrategy mImageStrategy;
        private ImageView mImageView;
        private String mUrl;

        WXSuccPhenixListener(WXImageStrategy strategy, ImageView view, String url) {
            this.mImageStrategy = strategy;
            this.mImageView = view;
            this.mUrl = url;
        }

        @Override
        public boolean onHappen(SuccPhenixEvent event) {
            BitmapDrawable drawable = event.getDrawable();
            if (drawable != null) {
                final WXImageStrategy strategy = mImageStrategy;
                final String url = mUrl;
                // Intermediate results are drawn but not reported, so the listener hears about
                // success once, for the final image. A null drawable skips both steps.
                if (!event.isIntermediate()
                        && strategy.getImageListener() != null) {
                    strategy.getImageListener().onImageFinish(url,
                            mImageView, true, null);
                }

                // Animated drawables go to the WXImageView overload with true; any other drawable
                // or view uses the plain setter.
                if (mImageView instanceof WXImageView
                        && drawable instanceof AnimatedImageDrawable) {
                    ((WXImageView) mImageView).setImageDrawable(drawable, true);
                } else {
                    mImageView.setImageDrawable(drawable);
                }
            }
            // Both listeners return false from onHappen.
            return false;
        }
    }
}
