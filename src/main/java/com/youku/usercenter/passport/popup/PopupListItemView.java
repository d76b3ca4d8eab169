/*
 * Draws one centred row of the popup list, with its height and text size taken from dimension
 * resources. It draws a 1-pixel divider along its bottom edge and, when setDrawTopLine(true) was
 * called, along its top edge too.
 */
package com.youku.usercenter.passport.popup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.youku.usercenter.passport.login.R;

public class PopupListItemView extends TextView {
    private boolean mDrawTop = false;
    private Paint mPaint;
    
    public PopupListItemView(Context context) {
        super(context);
        
        mPaint = new Paint();
        mPaint.setColor(context.getResources().getColor(R.color.passport_popup_divider_color));
        mPaint.setStrokeWidth(1.0f);
        
        setGravity(Gravity.CENTER);
        setTextColor(context.getResources().getColor(R.color.passport_popup_button_color));
        // COMPLEX_UNIT_PX is needed because getDimensionPixelSize already returns pixels. The
        // default sp unit would scale the size a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.passport_popup_text_size));
        setHeight(getResources().getDimensionPixelSize(R.dimen.passport_popup_listitem_height));
    }
    
    public void setDrawTopLine(boolean flag) {
        mDrawTop = flag;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (mDrawTop) {
            canvas.drawLine(0, 0, getMeasuredWidth(), 0, mPaint);
        }
        // The bottom line sits at height minus 1 so it stays inside the view; a row 48 px tall
        // draws it at y = 47.
        canvas.drawLine(0, getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, mPaint);
    }
}
