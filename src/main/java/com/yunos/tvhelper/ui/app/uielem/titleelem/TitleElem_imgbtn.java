/*
 * Image button element whose setters either act on the view right away or store pending values
 * until it exists. setImg (by resource or url) and setClickListener check stat().haveView() and
 * otherwise fill the mPending fields. onActivityCreated replays those values once and then clears
 * them. A pending resource and a pending url clear each other, so only the kind set last is
 * applied.
 */
package com.yunos.tvhelper.ui.app.uielem.titleelem;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarFragment;

/**
 * Image button of the title bar. Image and click listener given before the element has a view
 * are applied once the element has set up its view, so they win over what a subclass sets there.
 */
public class TitleElem_imgbtn extends BaseFragment {

    /**
     * 0 means no pending resource image.
     */
    private int mPendingImgRes;

    private String mPendingImgUrl;

    /**
     * Pixel size for the pending url image.
     */
    private int mPendingImgW, mPendingImgH;

    private View.OnClickListener mPendingClickListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.titleelem_imgbtn, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A resource is checked first, but since the setters clear the other kind, at most one of
        // the two is ever pending.
        if (0 != mPendingImgRes) {
            setImg(mPendingImgRes);
        } else if (null != mPendingImgUrl) {
            setImg(mPendingImgUrl, mPendingImgW, mPendingImgH);
        }
        if (null != mPendingClickListener) {
            setClickListener(mPendingClickListener);
        }
        // Cleared so that the pending values are replayed only once.
        mPendingImgRes = 0;
        mPendingImgUrl = null;
        mPendingClickListener = null;
    }

    /**
     * The title bar holding this element, or null.
     */
    @Nullable
    public TitlebarFragment titlebar() {
        Fragment f = getParentFragment();
        // Null when the parent is some other fragment or there is none.
        return f instanceof TitlebarFragment ? (TitlebarFragment) f : null;
    }

    public void setImg(int imgRes) {
        if (stat().haveView()) {
            view(ImageView.class).setImageResource(imgRes);
        } else {
            mPendingImgRes = imgRes;
            mPendingImgUrl = null;
        }
    }

    /**
     * Image loaded from the url, shown at w x h pixels.
     */
    public void setImg(String url, int w, int h) {
        // An invalid url is ignored and leaves any current or pending image as it is.
        if (!StrUtil.isValidStr(url)) {
            return;
        }
        if (stat().haveView()) {
            ImageView iv = view(ImageView.class);
            ViewGroup.LayoutParams lp = iv.getLayoutParams();
            // The view's layout size is forced to w x h and Glide is given the same size, so a 48
            // x 48 request loads and shows the image at 48 x 48.
            lp.width = w;
            lp.height = h;
            iv.setLayoutParams(lp);
            Glide.with(this).load(url).override(w, h).into(iv);
        } else {
            mPendingImgUrl = url;
            mPendingImgW = w;
            mPendingImgH = h;
            mPendingImgRes = 0;
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        if (stat().haveView()) {
            view().setOnClickListener(listener);
        } else {
            mPendingClickListener = listener;
        }
    }
}
