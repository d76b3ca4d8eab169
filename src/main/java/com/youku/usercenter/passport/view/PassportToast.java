/*
 * A Toast with a custom layout whose message TextView shows an icon above the text, chosen by
 * type. init stores the icon size and type, then inflates the layout and calls setView. setView
 * finds android.R.id.message and applies the icon, and setType swaps it later. getIcon gives no
 * icon for TYPE_ALERT and otherwise loads the drawable through the current view's resources, sized
 * as a square of mIconSize.
 */
package com.youku.usercenter.passport.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntDef;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.usercenter.passport.login.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PassportToast extends Toast
{
    private TextView mMessageView;

    private int mIconSize;

    public static final int TYPE_ALERT   = 0;

    public static final int TYPE_SUCCESS = 1;

    public static final int TYPE_FAILURE = 2;
    /**
     * TYPE_NETWORK is not in ToastType; getIcon maps it, like any other unlisted value, to the
     * alert drawable through its default branch.
     */
    public static final int TYPE_NETWORK = 3;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_ALERT, TYPE_SUCCESS, TYPE_FAILURE})
    public @interface ToastType{}

    private int mType = 0;

    public PassportToast(Context context)
    {
        super(context);
        init(context, TYPE_ALERT);
    }

    public PassportToast(Context context, @ToastType int type)
    {
        super(context);
        init(context, type);
    }

    private void init(Context context, int type)
    {
        mIconSize = context.getResources().getDimensionPixelSize(R.dimen.passport_toast_icon_size);
        // The type must be stored before setView runs, because the overridden setView reads mType
        // to pick the initial icon.
        mType = type;
        View view = LayoutInflater.from(context).inflate(R.layout.passport_toast, null);
        setView(view);
        setAnimationStyle(R.style.passport_toast_animation);
    }

    public void setType(@ToastType int type)
    {
        // Passing the current type does nothing.
        if (mType != type)
        {
            mType = type;
            if (mMessageView != null)
            {
                Drawable icon = getIcon(mType);
                // For a non-alert type, a null icon (no view yet) leaves any existing icon in
                // place.
                if (icon != null || mType == TYPE_ALERT)
                {
                    // Switching to TYPE_ALERT applies the null icon, clearing any icon already shown.
                    mMessageView.setCompoundDrawables(null, icon, null, null);
                }
            }
        }
    }

    @Override
    public void setView(View view)
    {
        super.setView(view);
        if (view != null)
        {
            // The layout must use android.R.id.message; otherwise mMessageView stays null and
            // icons are never shown.
            mMessageView = (TextView) view.findViewById(android.R.id.message);
            if (mMessageView != null)
            {
                Drawable icon = getIcon(mType);
                // A toast built as TYPE_ALERT starts with no icon.
                if (icon != null)
                {
                    mMessageView.setCompoundDrawables(null, icon, null, null);
                }
            }
        }
    }

    private Drawable getIcon(@ToastType int type)
    {
        if (type == PassportToast.TYPE_ALERT){
            return null;
        }
        int resId = R.drawable.passport_ic_toast_alert;
        switch (type)
        {
            case TYPE_ALERT:
                resId = R.drawable.passport_ic_toast_alert;
                break;
            case TYPE_SUCCESS:
                resId = R.drawable.passport_ic_toast_success;
                break;
            case TYPE_FAILURE:
                resId = R.drawable.passport_ic_toast_failure;
                break;
            default:
                resId = R.drawable.passport_ic_toast_alert;
                break;
        }
        Drawable icon = null;
        View view = getView();
        if (view != null)
        {
            // The icon is resolved through the view's resources, so with no view set getIcon
            // returns null for every type.
            icon = view.getResources().getDrawable(resId);
        }
        if (icon != null)
        {
            // Bounds must be set explicitly because setCompoundDrawables does not size drawables
            // itself.
            icon.setBounds(0, 0, mIconSize, mIconSize);
        }
        return icon;
    }

    public void setAnimationStyle(@StyleRes int animStyle)
    {
        //不设置任何动画
    }
}
