/*
 * Draws the image clipped to a circle centred in the view, with a radius of half the shorter side.
 * A view with zero width or height is drawn without a clip.
 */
package com.youku.usercenter.passport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that clips its picture to a circle (the avatar on the recommend page).
 */
public class PassportCircleImageView extends ImageView {
    private final Path mClip = new Path();

    public PassportCircleImageView(Context context) {
        super(context);
    }

    public PassportCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PassportCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w > 0 && h > 0) {
            mClip.reset();
            // For a 100 by 60 view the circle has centre (50, 30) and radius 30, so the left and
            // right edges are cut off.
            mClip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
            // save and restore keep the clip from reaching anything drawn after onDraw.
            canvas.save();
            canvas.clipPath(mClip);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
