/*
 * A TextView for a corner mark whose setMark shows the text and makes the view visible.
 */
package com.yunos.tvhelper.ui.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Corner mark of an operation cell ("new", "hot", ...).
 */
public class OpMarkView extends TextView {

    public OpMarkView(Context context) {
        super(context);
    }

    public OpMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OpMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only ever sets VISIBLE; a null or empty mark still leaves the view shown, so hiding is up to
     * the caller.
     */
    public void setMark(String mark) {
        setText(mark);
        setVisibility(VISIBLE);
    }
}
