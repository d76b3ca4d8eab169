/*
 * A content cell that shows an image in a fixed-ratio frame, a title, an optional description and
 * an optional mark, all filled from an OpCellParam. The child views are looked up in
 * onFinishInflate, so setOpParam works only after inflation. setOpParam also attaches the business
 * type, extra data and usage-tracking parameters to the view and registers click handling through
 * OpUtils.
 */
package com.yunos.tvhelper.ui.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.motou.share.util.ImageUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.op.OpUtils;

public class OpCellView extends FrameLayout
{
    private String tag() {
        return LogEx.tag(this);
    }

    public OpCellView(Context context) {
        super(context);

        constructor();
    }

    public OpCellView(Context context, AttributeSet attrs) {
        super(context, attrs);

        constructor();
    }

    public OpCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        constructor();
    }

    // private

    private RatioLayout mRatioLayout;
    private ImageView mImgView;
    private TextView mNameView;
    private TextView mDescView;
    private OpMarkView mMarkView;
    private boolean mOnFinishInflateCalled;

    /**
     * All setup takes place in onFinishInflate; the constructors add nothing beyond the
     * superclass.
     */
    private void constructor() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Guards against repeating the child lookups if onFinishInflate runs again.
        if (!mOnFinishInflateCalled) {
            mOnFinishInflateCalled = true;

            // views
            mRatioLayout = (RatioLayout) findViewById(R.id.opcell_ratio);
            mImgView = (ImageView) findViewById(R.id.opcell_img);
            mNameView = (TextView) findViewById(R.id.opcell_name);
            mDescView = (TextView) findViewById(R.id.opcell_desc);
            mMarkView = (OpMarkView) findViewById(R.id.opcell_mark);
        }
    }

    /**
     * p must be non-null and the cell already inflated, or the child fields are null. The image
     * falls back to the business type's default resource, and the OpUtils calls at the end bind
     * click behaviour from the same parameter.
     */
    public void setOpParam(UiAppDef.OpCellParam p) {
        AssertEx.logic(null != p);

        // update ratio
        mRatioLayout.setRatio(p.ratio, true);

        // update image
        ImageUtils.loadImage(ImageUtils.with(getContext()), mImgView, p.img, p.bizType.mDefaultImgResId, true);

        // update name
        mNameView.setText(p.title);

        // update desc
        if (StrUtil.isValidStr(p.description)) {
            // The description is made visible again here, so a cell that hid it for an earlier
            // parameter shows it once a valid string arrives.
            mDescView.setText(p.description);
            mDescView.setVisibility(VISIBLE);
        } else {
            // An empty or invalid description removes the row from layout entirely.
            mDescView.setVisibility(GONE);
        }

        // update mark
        if (StrUtil.isValidStr(p.mark)) {
            // A valid mark string is passed to OpMarkView for display.
            mMarkView.setMark(p.mark);
        } else {
            // Without a valid mark string, the mark view is removed from layout.
            mMarkView.setVisibility(GONE);
        }

        // op param
        OpUtils.setOpParam(this, p.bizType, p.extra);

        // ut
        OpUtils.setUtParam(this, p.ut);

        // regist listener
        OpUtils.autoClickListener(this);
    }
}
