/*
 * Draws its text, white by default, over a grey rounded rectangle; setters change the paint
 * colours, text size, inset and corner radius, take dp values converted with the system display
 * density, and each asks for a redraw. Alpha and colour filter go to both paints.
 */
package com.taobao.motou;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A letter on a rounded, coloured square: the stand-in icon of a page with no favicon. The square
 * sits strokeWidth inside the bounds; the text is centred in it.
 */
public class TextDrawable extends Drawable {
    private final String mText;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mStrokeWidth;
    private float mRadius;

    public TextDrawable(String text) {
        mText = text == null ? "" : text;
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mBgPaint.setColor(Color.GRAY);
    }

    /**
     * Uses Resources.getSystem(), so the density is the device's rather than a context's; e.g. 12
     * dp at density 3.0 gives 36 px.
     */
    private static float dp(int dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidateSelf();
    }

    public void setTextSizeDP(int size) {
        mTextPaint.setTextSize(dp(size));
        invalidateSelf();
    }

    public void setStrokeWidthDP(int width) {
        mStrokeWidth = dp(width);
        invalidateSelf();
    }

    public void setBackgroundColor(int color) {
        mBgPaint.setColor(color);
        invalidateSelf();
    }

    public void setBackgroundRadiusDP(int radius) {
        mRadius = dp(radius);
        invalidateSelf();
    }

    public String getText() {
        return mText;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Insets the background by the stroke width on every side; with bounds 0..120 and a 6 px
        // stroke the square spans 6..114.
        RectF bg = new RectF(b.left + mStrokeWidth, b.top + mStrokeWidth,
                b.right - mStrokeWidth, b.bottom - mStrokeWidth);
        canvas.drawRoundRect(bg, mRadius, mRadius, mBgPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their mean puts the glyphs'
        // vertical middle on the square's centre line.
        float baseline = bg.centerY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(mText, bg.centerX(), baseline, mTextPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // Reports 40 dp each way, e.g. 120 px at density 3.0; the cast drops any fraction.
        return (int) dp(40);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) dp(40);
    }

    @Override
    public void setAlpha(int alpha) {
        mTextPaint.setAlpha(alpha);
        mBgPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mTextPaint.setColorFilter(colorFilter);
        mBgPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the rounded corners leave pixels uncovered and alpha can be lowered.
        return PixelFormat.TRANSLUCENT;
    }
}
