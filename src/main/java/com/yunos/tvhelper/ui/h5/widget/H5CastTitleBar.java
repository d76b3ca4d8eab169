package com.yunos.tvhelper.ui.h5.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.h5.R;

import java.net.URI;

public class H5CastTitleBar extends RelativeLayout {

    private static final String TAG = "H5CastTitleBar";
    /**
     * 顶部背景
     */
    private View mTitleDefaultLayout;

    /**
     * 当前 url
     */
    private String mUrl;

    /**
     * 当前 标题
     */
    private String mTitle;

    /**
     * 顶部Title
     */
    private TextView mTitleTV;

    /**
     * 顶部监听事件
     */
    private TitleBarListener mTitleBarListener;

    /**
     * One listener serves both children and dispatches on view id; refresh reuses the last URL
     * given to setUrl, not the displayed text.
     */
    private View.OnClickListener mTitleBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.title_bar_txt_wrapper) {
                if (mTitleBarListener != null) {
                    mTitleBarListener.onOpenInput(mUrl);
                }
            } else if (v.getId() == R.id.title_bar_refresh) {
                loadUrl(mUrl);
            }
        }
    };

    public H5CastTitleBar(Context context) {
        super(context);
    }

    public H5CastTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public H5CastTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTitleDefaultLayout = findViewById(R.id.h5_bar_default);
        // 设置TitleBar背景
        mTitleDefaultLayout.post(new Runnable() {
            @Override
            public void run() {
                mTitleDefaultLayout.setBackgroundResource(R.drawable.bar_inner_bg);
                final Drawable drawable = mTitleDefaultLayout.getBackground();
                drawable.setAlpha(0);
                ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 255);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        drawable.setAlpha((Integer) animation.getAnimatedValue());
                    }
                });
                valueAnimator.setDuration(500);
                valueAnimator.start();
            }
        });

        mTitleTV = (TextView) findViewById(R.id.title_bar_txt);
        // 设置输入监听
        findViewById(R.id.title_bar_txt_wrapper).setOnClickListener(mTitleBarClickListener);
        // 设置刷新
        findViewById(R.id.title_bar_refresh).setOnClickListener(mTitleBarClickListener);
    }

    private void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {

            return;
        }

        url = url.trim();
        try {
            URI uri = URI.create(url);
            if (uri.getScheme() == null) {
                url = "http://" + url;
            }
        } catch (Exception e) {
            LogEx.w(TAG, e);
        }

        if (mTitleBarListener != null) {
            mTitleBarListener.onLoadUrl(url);
        }
    }

    public void setTitleBarListener(TitleBarListener titleBarListener) {
        mTitleBarListener = titleBarListener;
    }

    public void setUrl(String url) {
        mUrl = url;
        // Keeps the raw URL for refresh and input while only the display is stripped; an empty URL
        // clears the text.
        mTitleTV.setText(getUrlText(url));
    }

    private String getUrlText(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        if (url.startsWith("http://")) {

            return url.replaceFirst("http://", "");
        } else if (url.startsWith("https://")) {

            return url.replaceFirst("https://", "");
        } else {

            return url;
        }
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * onOpenInput receives the URL exactly as given to setUrl; onLoadUrl receives the trimmed form
     * with its scheme completed.
     */
    public interface TitleBarListener {

        void onOpenInput(String url);

        void onLoadUrl(String url);
    }
}
