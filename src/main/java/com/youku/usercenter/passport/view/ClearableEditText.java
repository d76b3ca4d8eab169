/*
 * An EditText that shows a clear icon at its right edge while it has focus and holds text, and
 * empties itself when a tap ends on that icon. init takes the icon from the passport theme and the
 * paddings from dimension resources. Text and focus changes both go through setClearIconVisible,
 * which posts the icon and right-padding change to the view's message queue. onTouchEvent decides
 * on ACTION_UP whether the tap hit the icon and reports either outcome to the optional listener.
 */
package com.youku.usercenter.passport.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.PassportTheme;
import com.youku.usercenter.passport.login.R;

public class ClearableEditText extends EditText
{
    /**
     * Icon set as the right compound drawable while visible; when hidden the right drawable is
     * null, which onTouchEvent relies on.
     */
    private Drawable mClearDrawable;

    private int mClearPaddingLeft;

    private int mClearPaddingRight;

    /**
     * Right padding used while the icon is hidden; mClearPaddingRight replaces it while the icon
     * is shown.
     */
    private int mNormalPaddingRight;

    /**
     * Index into the array from getCompoundDrawables(), ordered left, top, right, bottom, so 2
     * picks the right drawable.
     */
    private static final int DRAWABLE_RIGHT = 2;

    private onClickListener mOnClickListener;

    public ClearableEditText(Context context)
    {
        super(context);
        init(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ClearableEditText(Context context,
            AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        // The theme comes from the PassportManager singleton's config, so that config must be set
        // before this view is built.
        PassportTheme passportTheme = PassportManager.getInstance().getConfig().mTheme;

        mClearDrawable = getResources().getDrawable(passportTheme.getIconClear());

        mClearPaddingLeft = getResources().getDimensionPixelSize(
                R.dimen.passport_edittext_close_padding_left);

        mClearPaddingRight = getResources().getDimensionPixelSize(
                R.dimen.passport_edittext_close_padding_right);

        mNormalPaddingRight = getResources().getDimensionPixelSize(
                R.dimen.passport_edittext_normal_padding_right);

        //设置文字和图标之间距离
        setCompoundDrawablePadding(mClearPaddingLeft);
    }

    /**
     * The new drawable only appears when the next text or focus change calls setClearIconVisible.
     */
    public void setClearDrawbale(Drawable drawable){
        mClearDrawable = drawable;
    }

    public void setListener(onClickListener listener)
    {
        mOnClickListener = listener;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        clearFocus();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
            int lengthBefore, int lengthAfter)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Requiring focus keeps the icon hidden when text is set on an unfocused field; the
        // setText("") in onTouchEvent gives length 0 and so hides the icon.
        setClearIconVisible(hasFocus() && text.length() > 0);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
            Rect previouslyFocusedRect)
    {
        // Uses the incoming focused flag rather than hasFocus(), and runs before super so the new
        // state decides visibility.
        setClearIconVisible(focused && length() > 0);
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_UP:
                // While the icon is hidden this is null, so every tap then takes the else branch
                // and reports false.
                Drawable drawable = getCompoundDrawables()[DRAWABLE_RIGHT];
                // A tap counts as clear when it lands within icon width plus both paddings of the
                // right edge. Example: width 1000, icon 40, paddings 10 and 12 gives x >= 938.
                if (drawable != null
                        && event.getX() >= (getWidth() - drawable.getBounds().width()
                            - mClearPaddingRight - mClearPaddingLeft))
                {
                    setText("");
                    if (mOnClickListener != null)
                    {
                        mOnClickListener.onClick(this, true);
                    }
                }
                else if (null != mOnClickListener)
                {
                    mOnClickListener.onClick(this, false);
                }
                break;
        }
        // Every event, including a clear tap, still goes to super so normal cursor and focus
        // handling keeps working.
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(final boolean visible)
    {
        // The change runs later on the UI thread with the visible value captured now; if several
        // calls queue up, they run in order and the last one decides.
        post(new Runnable(){

            @Override
            public void run()
            {
                setCompoundDrawablesWithIntrinsicBounds(null, null, visible ? mClearDrawable : null, null);
                if (visible)
                {
                    // Only the right padding changes, to mClearPaddingRight while the icon shows
                    // and mNormalPaddingRight otherwise; left, top and bottom keep their current
                    // values.
                    setPadding(
                            ClearableEditText.this.getPaddingLeft(),
                            ClearableEditText.this.getPaddingTop(),
                            mClearPaddingRight,
                            ClearableEditText.this.getPaddingBottom());
                }
                else
                {
                    setPadding(
                            ClearableEditText.this.getPaddingLeft(),
                            ClearableEditText.this.getPaddingTop(),
                            mNormalPaddingRight,
                            ClearableEditText.this.getPaddingBottom());
                }
            }
        });
    }

    public interface onClickListener
    {
        /**
         * 点击输入框时回调的方法
         *
         * @param view        被点击的输入框
         * @param isclear     true表示点中了清除图标并已清空内容
         */
        public void onClick(View view,boolean isclear);
    }
}
