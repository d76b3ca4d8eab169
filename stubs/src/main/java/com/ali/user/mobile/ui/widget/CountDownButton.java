// Stand-in for the login SDK (not served): the "send code" button that counts down before it can
// be pressed again.
package com.ali.user.mobile.ui.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

public class CountDownButton extends TextView {
    private CountDownTimer mTimer;
    private boolean mCountDowning;
    private CharSequence mDefaultText;

    public CountDownButton(Context context) {
        super(context);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isCountDowning() {
        return mCountDowning;
    }

    /**
     * Disables the button and shows the remaining seconds until totalMs has passed.
     */
    public void startCountDown(long totalMs, long intervalMs) {
        cancelCountDown();
        mDefaultText = getText();
        mCountDowning = true;
        setEnabled(false);
        mTimer = new CountDownTimer(totalMs, intervalMs) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                cancelCountDown();
            }
        };
        mTimer.start();
    }

    public void cancelCountDown() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mCountDowning) {
            mCountDowning = false;
            setText(mDefaultText);
            setEnabled(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
