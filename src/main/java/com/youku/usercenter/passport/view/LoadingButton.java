/*
 * A Button that hides its text while loading and draws a rotating drawable centered on itself.
 * startLoading schedules the button itself as a Runnable every 40 ms. Each run adds 250 to the
 * RotateDrawable level out of 10000, so one full turn takes 40 steps, or 1.6 s. Because the button
 * is the drawable's callback, the level change reaches invalidateDrawable, which redraws the
 * button only when run has set mRefresh. stopLoading, also called on detach, restores the default
 * text and ends the loop.
 */
package com.youku.usercenter.passport.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.youku.usercenter.passport.login.R;

public class LoadingButton extends Button implements Runnable
{
    private static final int ANIMATION_TIME_GAP = 40;
    private static final int ANIMATION_LEVEL_GAP = 250;
    private static final int MAX_LEVEL = 10000;
    private boolean mIsLoading;
    private int mLevel;
    private boolean mRefresh;
    private RotateDrawable mLoading;
    private String mDefaultText;

    public LoadingButton(Context context)
    {
        super(context);
        init(context, null);
    }

    public LoadingButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public LoadingButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        if (attrs != null)
        {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LoadingButton);
            Drawable drawable = array.getDrawable(R.styleable.LoadingButton_rotateLoadingDrawable);
            // A drawable from the layout attribute is used only if it is a RotateDrawable;
            // anything else falls through to the default resource.
            if (drawable != null && drawable instanceof RotateDrawable)
            {
                mLoading = (RotateDrawable) drawable;
            }
            array.recycle();
        }
        if (mLoading == null)
        {
            // The default resource must be a rotate drawable for this cast to succeed.
            mLoading = (RotateDrawable) getResources().getDrawable(R.drawable.passport_loading_drawable);
        }
        mLoading.setCallback(this);
        // Bounds start at the origin with the intrinsic size; onDraw translates the canvas to
        // center it.
        mLoading.setBounds(0, 0, mLoading.getIntrinsicWidth(), mLoading.getIntrinsicHeight());
    }

    public void setDefaultText(String defaultText)
    {
        mDefaultText = defaultText;
        setText(mDefaultText);
    }

    public void startLoading()
    {
        if (!mIsLoading)
        {
            mIsLoading = true;
            // Text is cleared so it does not overlap the spinner; stopLoading sets mDefaultText
            // back, which is null unless setDefaultText was called.
            setText(null);
            mLevel = 0;
            mRefresh = false;
            // Removing before posting leaves only one pending run, so the animation speed stays at
            // one step per 40 ms.
            removeCallbacks(this);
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
            setText(mDefaultText);
            removeCallbacks(this);
        }
    }

    public boolean isLoading()
    {
        return mIsLoading;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (mIsLoading)
        {
            canvas.save();
            // Centers the spinner; a 300 px wide button with a 48 px icon gives an x offset of
            // 126.
            canvas.translate((getWidth() - mLoading.getIntrinsicWidth()) / 2.0f,
                    (getHeight() - mLoading.getIntrinsicHeight()) / 2.0f);
            mLoading.draw(canvas);
            canvas.restore();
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
        // Wraps at the maximum; 9750 + 250 reaches 10000 and resets to 0.
        if (mLevel >= MAX_LEVEL)
        {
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
        // Redraws only for level changes made by run; other invalidations of the drawable do not
        // repaint the whole button.
        if (mRefresh)
        {
            mRefresh = false;
            invalidate();
        }
    }
}
