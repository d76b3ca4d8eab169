/*
 * A Dialog built from the app_dialog layout with the AppDialog style. Its five views are looked up
 * once in the constructor and then only changed through the setters. Each text and listener setter
 * makes its view visible, and nothing here hides a view again.
 */
package com.taobao.motou.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.taobao.motou.R;

/**
 * The app's confirm dialog: a title, an optional message and up to three buttons. A button
 * shows only once its text or listener is set.
 */
public class AppDialog extends Dialog {
    private final TextView mTitle;
    private final TextView mMessage;
    private final TextView mPositive;
    private final TextView mNegative;
    private final TextView mNeutral;

    public AppDialog(Context context) {
        super(context, R.style.AppDialog);
        // Must come before the findViewById calls. Without the content view they would find
        // nothing and leave the fields null.
        setContentView(R.layout.app_dialog);
        mTitle = (TextView) findViewById(R.id.app_dialog_title);
        mMessage = (TextView) findViewById(R.id.app_dialog_message);
        mPositive = (TextView) findViewById(R.id.app_dialog_positive);
        mNegative = (TextView) findViewById(R.id.app_dialog_negative);
        mNeutral = (TextView) findViewById(R.id.app_dialog_neutral);
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the string resource and delegates, so both overloads show the title view the
        // same way.
        setTitle(getContext().getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
        // Shown even for an empty title, so setTitle("") leaves a visible empty title row.
        mTitle.setVisibility(View.VISIBLE);
    }

    public void setMessage(int msgId) {
        setMessage(getContext().getString(msgId));
    }

    public void setMessage(CharSequence msg) {
        mMessage.setText(msg);
        mMessage.setVisibility(View.VISIBLE);
    }

    public void setPositiveText(int textId) {
        // showBtn returns the same view, so showing the button and setting its text happen in one
        // chain.
        showBtn(mPositive).setText(textId);
    }

    public void setNegativeText(int textId) {
        showBtn(mNegative).setText(textId);
    }

    public void setNeutralText(int textId) {
        showBtn(mNeutral).setText(textId);
    }

    public void setPositiveTextColor(int color) {
        // The colour setters do not call showBtn, so a colour alone leaves a hidden button hidden.
        mPositive.setTextColor(color);
    }

    public void setNegativeTextColor(int color) {
        mNegative.setTextColor(color);
    }

    public void setNeutralTextColor(int color) {
        mNeutral.setTextColor(color);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        // Shows the button even when the listener is null.
        showBtn(mPositive).setOnClickListener(listener);
    }

    public void setNegativeListener(View.OnClickListener listener) {
        showBtn(mNegative).setOnClickListener(listener);
    }

    public void setNeutralListener(View.OnClickListener listener) {
        showBtn(mNeutral).setOnClickListener(listener);
    }

    private TextView showBtn(TextView btn) {
        btn.setVisibility(View.VISIBLE);
        return btn;
    }
}
