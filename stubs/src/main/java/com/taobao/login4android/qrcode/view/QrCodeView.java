// Stand-in for the login SDK (not served): shows a QR code, with a prompt (icon and text) over it
// when the code needs renewing.
package com.taobao.login4android.qrcode.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QrCodeView extends FrameLayout {
    private final ImageView mCode;
    private final LinearLayout mPrompt;
    private final ImageView mIcon;
    private final TextView mText;

    public QrCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCode = new ImageView(context);
        mCode.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mCode, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPrompt = new LinearLayout(context);
        mPrompt.setOrientation(LinearLayout.VERTICAL);
        mPrompt.setGravity(Gravity.CENTER);
        mPrompt.setBackgroundColor(0xE6FFFFFF);
        mIcon = new ImageView(context);
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        mPrompt.addView(mIcon);
        mPrompt.addView(mText);
        mPrompt.setVisibility(View.GONE);
        addView(mPrompt, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setQrCodeBitmapDrawable(Drawable drawable) {
        mCode.setImageDrawable(drawable);
    }

    public void setIcon(int resId) {
        mIcon.setImageResource(resId);
    }

    public void setText(int resId) {
        mText.setText(resId);
    }

    public void showPrompt(boolean show) {
        mPrompt.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
