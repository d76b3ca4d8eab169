/*
 * Setters store the feature, positive text and listeners, and onCreate reads them once to fill the
 * layout, so they must be called before the dialog is first shown. The picture is chosen by
 * isTargetAppInstalled and hidden when its resource id is 0; the positive button keeps the
 * layout's text when no id was set.
 */
package com.taobao.motou.common.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.motou.common.R;
import com.taobao.motou.common.app.model.FeatureItem;

/**
 * Guide shown before handing over to another app: the feature's guide title and the picture for
 * the installed or the not-installed case, with a negative and a positive button. Without a
 * negative listener the negative button just closes the dialog.
 */
public class GuideDialog extends Dialog {
    private FeatureItem mData;
    private int mPositiveTextId;
    private View.OnClickListener mPositiveListener;
    private View.OnClickListener mNegativeListener;

    public GuideDialog(Activity activity) {
        super(activity);
    }

    public void setData(FeatureItem item) {
        mData = item;
    }

    public void setPositiveText(int resId) {
        mPositiveTextId = resId;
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
        // Must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_dialog);

        TextView title = (TextView) findViewById(R.id.guide_title);
        TextView name = (TextView) findViewById(R.id.guide_name);
        ImageView image = (ImageView) findViewById(R.id.guide_image);
        TextView positive = (TextView) findViewById(R.id.guide_positive);
        TextView negative = (TextView) findViewById(R.id.guide_negative);

        // With no data set, title, name and image keep what the layout gives them.
        if (mData != null) {
            title.setText(mData.guideTitle);
            name.setText(mData.name);
            // E.g. an installed target whose guideInstalledImgId is 0 hides the image even when
            // guideImgId is set.
            int img = mData.isTargetAppInstalled ? mData.guideInstalledImgId : mData.guideImgId;
            if (img != 0) {
                image.setImageResource(img);
            } else {
                image.setVisibility(View.GONE);
            }
        }
        // 0 means no resource was set, since an int field starts at 0.
        if (mPositiveTextId != 0) {
            positive.setText(mPositiveTextId);
        }
        // A listener set replaces the default dismiss, so it has to close the dialog itself if the
        // dialog should close.
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPositiveListener != null) {
                    mPositiveListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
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
