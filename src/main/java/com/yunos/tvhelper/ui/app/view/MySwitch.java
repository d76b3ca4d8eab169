package com.yunos.tvhelper.ui.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.yunos.tvhelper.ui.app.R;

/**
 * On/off switch: a click toggles it, then the click listener runs. Its look is a state drawable
 * (checked / not checked).
 */
public class MySwitch extends CompoundButton {

    public MySwitch(Context context) {
        this(context, null);
    }

    public MySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (null == getBackground()) {
            setBackgroundResource(R.drawable.my_switch_bg);
        }
    }
}
