/*
 * Looks up the title, message and button views once inflation finishes, and offers chainable
 * setters that also make their view visible. The setters, hideTitle and btns need onFinishInflate
 * to have run first, since the fields stay null before it.
 */
package com.yunos.tvhelper.ui.app.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tvhelper.ui.app.R;

/**
 * Dialog body: title, message and the button row. Declared empty in a layout, it fills itself
 * with the standard content.
 */
public class AppDlgView extends LinearLayout {

    private TextView mTitle;

    private TextView mMsg;

    private DlgBtnsView mBtns;

    public AppDlgView(Context context) {
        super(context);
    }

    public AppDlgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppDlgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Once mBtns is set, the lookup has already been done and is not repeated.
        if (null == mBtns) {
            // Children declared in the layout are used as they are; only an empty view inflates
            // the standard content into itself, laid out vertically.
            if (0 == getChildCount()) {
                setOrientation(VERTICAL);
                inflate(getContext(), R.layout.app_dlg_view_content, this);
            }
            // Whatever content is used must carry these ids, or findViewById returns null and the
            // setters cannot reach their views.
            mTitle = (TextView) findViewById(R.id.dlg_title);
            mMsg = (TextView) findViewById(R.id.dlg_msg);
            mBtns = (DlgBtnsView) findViewById(R.id.dlg_btns);
        }
    }

    public AppDlgView hideTitle() {
        mTitle.setVisibility(GONE);
        return this;
    }

    public AppDlgView setTitle(int titleRes) {
        return setTitle(getContext().getString(titleRes));
    }

    public AppDlgView setTitle(String title) {
        mTitle.setText(title);
        // Shown again here, so a title hidden by hideTitle comes back when it is set.
        mTitle.setVisibility(VISIBLE);
        return this;
    }

    public AppDlgView setMsg(int msgRes) {
        return setMsg(getContext().getString(msgRes));
    }

    public AppDlgView setMsg(String msg) {
        mMsg.setText(msg);
        mMsg.setVisibility(VISIBLE);
        return this;
    }

    public DlgBtnsView btns() {
        return mBtns;
    }
}
