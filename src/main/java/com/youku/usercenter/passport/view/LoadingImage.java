/*
 * An ImageView that normally shows a refresh image and, while loading, draws a rotating drawable
 * centered in its place. It uses the same self-posting Runnable loop as LoadingButton: every 40 ms
 * the level rises by 500 out of 10000, so one turn takes 20 steps, or 800 ms. The drawable's
 * invalidate callback repaints only after run flags mRefresh. stopLoading, also called on detach,
 * ends the loop and restores the refresh image.
 */
package com.youku.usercenter.passport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.youku.usercenter.passport.login.R;

public class LoadingImage extends ImageView implements Runnable
{
    private static final int ANIMATION_TIME_GAP = 40;
    private static final int ANIMATION_LEVEL_GAP = 500;
    private static final int MAX_LEVEL = 10000;
    private boolean mIsLoading;
    private int mLevel;
    private boolean mRefresh;
    private RotateDrawable mLoading;

    public LoadingImage(Context context)
    {
        super(context);
        init();
    }

    public LoadingImage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public LoadingImage(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        // Both drawables come from fixed resources, and the spinner resource must be a rotate
        // drawable for this cast.
        mLoading = (RotateDrawable) getResources().getDrawable(R.drawable.passport_nickname_loading_drawable);
        setImageDrawable(getResources().getDrawable(R.drawable.passport_nickname_refresh_loading));
        mLoading.setCallback(this);
        mLoading.setBounds(0, 0, mLoading.getIntrinsicWidth(), mLoading.getIntrinsicHeight());
    }

    public void startLoading()
    {
        if (!mIsLoading)
        {
            mIsLoading = true;
            mLevel = 0;
            mRefresh = false;
            // The image is removed while loading; stopLoading loads a new copy of the refresh
            // drawable from resources.
            setImageDrawable(null);
            removeCallbacks(this);
            // Removing before posting keeps a single pending run even if an old one was queued.
            postDelayed(this, ANIMATION_TIME_GAP);
        }
    }

    public void stopLoading()
    {
        if (mIsLoading)
        {
            mIsLoading = false;
            mLevel = 0;
            mRefresh = false;
            removeCallbacks(this);
            setImageDrawable(getResources().getDrawable(R.drawable.passport_nickname_refresh_loading));
        }
    }

    public boolean isLoading()
    {
        return mIsLoading;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (mIsLoading)
        {
            canvas.save();
            // Centers the spinner from the intrinsic size set in init.
            canvas.translate((getWidth() - mLoading.getIntrinsicWidth()) / 2.0f,
                    (getHeight() - mLoading.getIntrinsicHeight()) / 2.0f);
            mLoading.draw(canvas);
            canvas.restore();
        }
        else
        {
            // ImageView drawing runs only when idle, so the spinner is drawn alone while loading.
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        stopLoading();
        super.onDetachedFromWindow();
    }

    @Override
    public void run()
    {
        mLevel += ANIMATION_LEVEL_GAP;
        if (mLevel >= MAX_LEVEL)
        {
            // Wraps at the maximum; 9500 + 500 gives 10000, which resets to 0.
            mLevel = 0;
        }
        mRefresh = true;
        mLoading.setLevel(mLevel);
        postDelayed(this, ANIMATION_TIME_GAP);
    }

    @Override
    public void invalidateDrawable(Drawable who)
    {
        super.invalidateDrawable(who);
        // mRefresh limits repaints to the level changes made by run.
        if (mRefresh)
        {
            mRefresh = false;
            invalidate();
        }
    }
}
