/*
 * A View that draws a horizontal bar filled from the left in proportion to a progress value from 0
 * to 100. setStart shows it at 0, setProcess clamps the value and redraws, and setFinish resets it
 * and hides the view. onDraw fills the clip rectangle up to mProcess percent of the measured
 * width, using a paint that is green unless setColor changes it.
 */
package com.youku.usercenter.passport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ProgressBar extends View
{
    private int mProcess;
    private Paint mPaint;
    private Rect mRect;

    public ProgressBar(Context context)
    {
        super(context);
        init(context);
    }

    public ProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context)
    {
        mRect = new Rect();
        mPaint = new Paint();
        mPaint.setColor(Color.GREEN);
    }

    public void setColor(int color)
    {
        mPaint.setColor(color);
    }

    public void setStart()
    {
        mProcess = 0;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void setProcess(int process)
    {
        // Values are clamped to 0..100, for example -5 becomes 0 and 130 becomes 100.
        if (process < 0)
        {
            mProcess = 0;
        }
        else if (process > 100)
        {
            mProcess = 100;
        }
        else
        {
            mProcess = process;
        }
        invalidate();
    }

    public void setFinish()
    {
        mProcess = 0;
        setVisibility(GONE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Top, bottom and left come from the canvas clip; only the right edge follows the
        // progress.
        canvas.getClipBounds(mRect);
        // Right edge as a share of width; 25 on a 720 px wide view gives 180.
        mRect.right = (int) (mProcess / 100f * getMeasuredWidth());
        canvas.drawRect(mRect, mPaint);

        super.onDraw(canvas);
    }
}
