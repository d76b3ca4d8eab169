/*
 * A TextView used as a resend countdown for an SMS code. startCounting records a start time and
 * posts mTick, which recomputes the seconds left from elapsedRealtime on each run. While time
 * remains it shows the formatted count, disables the view and reposts itself one second later. At
 * zero it restores the default text, enables the view and calls the finish listener. reset cancels
 * all pending callbacks and posts mResetTask. sLastStartedTime is static and shared by every
 * instance, so continueCounting lets a newly created view resume a countdown that another instance
 * started.
 */
package com.youku.usercenter.passport.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.youku.usercenter.passport.login.R;

public class CountingText extends TextView
{
    public static final int COUNT_DOWN_TIME = 60;

    private String mCountingText;
    private String mDefaultText;
    private boolean mIsCounting = false;
    private Handler mHandler;
    private Runnable mTick;
    private Runnable mResetTask;
    private long mStartedTime;

    /**
     * Start time of the latest countdown in any instance, read by continueCounting.
     */
    private static long sLastStartedTime;

    public CountingText(Context context)
    {
        super(context);
        init(context);
    }

    public CountingText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public CountingText(Context context, AttributeSet attrs,
            int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context)
    {
        final Resources res = getResources();
        setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.passport_counting_text_size));
        setIncludeFontPadding(false);
        mHandler = new Handler();
        mCountingText = res.getString(R.string.passport_login_sms_countdown);
        mTick = new Runnable()
        {
            @Override
            public void run()
            {
                // The count comes from elapsed time rather than from the number of ticks, so late
                // ticks do not drift; started 12,500 ms ago gives 60 - 12 = 48.
                long seconds = COUNT_DOWN_TIME - (SystemClock.elapsedRealtime() - mStartedTime) / 1000;
                if (seconds > 0)
                {
                    setText(String.format(mCountingText, seconds));
                    // A color of 0 counts as unset and falls back to the resource color, so a
                    // custom color with value 0 cannot be used.
                    setTextColor(mCountingColor == 0 ? res.getColor(R.color.passport_get_sms_counting) : mCountingColor);
                    setEnabled(false);
                    mHandler.postDelayed(mTick, 1000);
                }
                else
                {
                    setText(mDefaultText);
                    setTextColor(mHighLightColor == 0 ? res.getColor(R.color.passport_get_sms_counting) : mHighLightColor);
                    setEnabled(true);
                    mIsCounting = false;
                    if(mFinishListener != null){
                        mFinishListener.onFinishCount();
                    }
                }
            }
        };
        mResetTask = new Runnable()
        {
            @Override
            public void run()
            {
                setText(mDefaultText);
                setTextColor(mDefaultColor == 0 ? res.getColor(R.color.passport_get_sms_counting) : mDefaultColor);
                setEnabled(true);
            }
        };
        // The reset task only runs later, so a setDefaultText call made right after construction,
        // before it runs, is the text it shows.
        reset(); // set text..
    }

    /**
     * 开始倒计时
     */
    public void startCounting()
    {
        mIsCounting = true;
        mStartedTime = SystemClock.elapsedRealtime();
        // Also stored statically so continueCounting can pick up this countdown later.
        sLastStartedTime = mStartedTime;
        mHandler.post(mTick);
    }

    /**
     * 重置初始化
     */
    public void reset()
    {
        // Passing null removes every pending callback on this handler, both the tick and any
        // earlier reset task.
        mHandler.removeCallbacksAndMessages(null);
        mIsCounting = false;
        mHandler.post(mResetTask);
    }

    //设置默认文字，发送验证码
    public void setDefaultText(String txt)
    {
        mDefaultText = txt;
    }

    private @ColorInt int mDefaultColor;
    private @ColorInt int mHighLightColor;
    private @ColorInt int mCountingColor;

    /**
     * Colors left at 0 fall back to the resource color in the tick and reset tasks.
     */
    public void setCustomColor(@ColorInt int defaultColor, @ColorInt int highLightColor)
    {
        mDefaultColor = defaultColor;
        mHighLightColor = highLightColor;
    }

    public void setCountingColor(@ColorInt int code)
    {
        mCountingColor = code;
    }

    //计算中
    public boolean isCounting()
    {
        return mIsCounting;
    }

    private IFinishListener mFinishListener;
    public void setFinishListener(IFinishListener finishListener){
        mFinishListener = finishListener;
    }

    public void onDestroy(){
        // Clearing the listener and then every callback stops the tick from reposting itself and
        // from calling back after destruction.
        mFinishListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    public void continueCounting(){
        // Resumes only inside the 60 s window; a start 45,000 ms ago resumes showing 15, and
        // 60,000 ms or more does nothing.
        if (SystemClock.elapsedRealtime() - sLastStartedTime < COUNT_DOWN_TIME * 1000){
            mStartedTime = sLastStartedTime;
            mIsCounting = true;
            mHandler.post(mTick);
        }
    }

    public interface IFinishListener{
        void onFinishCount();
    }
}
