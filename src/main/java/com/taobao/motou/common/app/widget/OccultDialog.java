package com.taobao.motou.common.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.taobao.motou.common.R;

/**
 * The warning shown before the TV's sound is first played on the phone: while it runs the TV is
 * silent and the sound follows the phone. Negative and positive buttons call the listeners set;
 * without a listener a button just closes the dialog.
 */
public class OccultDialog extends Dialog {
    private View.OnClickListener mPositiveListener;
    private View.OnClickListener mNegativeListener;

    public OccultDialog(Context context) {
        super(context);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        mPositiveListener = listener;
    }

    public void setNegativeListener(View.OnClickListener listener) {
        mNegativeListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.occult_dialog);
        findViewById(R.id.occult_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPositiveListener != null) {
                    mPositiveListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        findViewById(R.id.occult_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNegativeListener != null) {
                    mNegativeListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
    }
}
