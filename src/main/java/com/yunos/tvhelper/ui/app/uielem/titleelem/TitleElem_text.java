/*
 * Text button element that keeps its text, colour and click listener in fields and pushes all of
 * them to the TextView through apply. Each setter stores its value and calls apply, which does
 * nothing without a view. onViewCreated calls apply again, so values set earlier appear once the
 * view exists.
 */
package com.yunos.tvhelper.ui.app.uielem.titleelem;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

/**
 * Clickable text of the title bar (such as "save" or "cancel"); text, colour and click listener
 * may be set before the element has a view.
 */
public class TitleElem_text extends BaseFragment {

    private String mText = "";

    /**
     * 0 leaves the layout's own text colour.
     */
    private int mTextColorRes;

    private View.OnClickListener mClickListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.titleelem_text, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        apply();
    }

    public void setText(String text) {
        // Null becomes empty text.
        mText = null != text ? text : "";
        apply();
    }

    /**
     * A colour resource.
     */
    public void setTextColor(int colorRes) {
        mTextColorRes = colorRes;
        apply();
    }

    public void setClickListener(View.OnClickListener listener) {
        mClickListener = listener;
        apply();
    }

    private void apply() {
        if (stat().haveView()) {
            TextView tv = view(TextView.class);
            tv.setText(mText);
            if (0 != mTextColorRes) {
                tv.setTextColor(getResources().getColor(mTextColorRes));
            }
            // A null listener removes any earlier click listener.
            tv.setOnClickListener(mClickListener);
        }
    }
}
