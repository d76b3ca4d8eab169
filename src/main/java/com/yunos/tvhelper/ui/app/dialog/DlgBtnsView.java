/*
 * Keeps the button specs in an EnumMap keyed by id and rebuilds the whole row from it after each
 * change, so the views always match the map. Each button is a weighted TextView taking an equal
 * share of the width. Its click handler reads the listener field at click time, so a listener set
 * after the buttons still gets the clicks. The highlight is a separate id; if it names a button
 * that is not set, nothing is highlighted.
 */
package com.yunos.tvhelper.ui.app.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.ui.app.R;

import java.util.EnumMap;

/**
 * Row of dialog buttons. Only the buttons set since the last reset() show, NEGATIVE left of
 * POSITIVE; a click reports the button and the tag given with it. Every call updates the views;
 * doInflate() builds them again from what was set.
 */
public class DlgBtnsView extends LinearLayout {

    /**
     * Text and caller tag of one button; the tag is passed back unchanged on click.
     */
    private static class Btn {
        String mText;
        Object mTag;
    }

    /**
     * One entry per id: setting the same id again replaces its text and tag.
     */
    private EnumMap<DlgDef.DlgBtnId, Btn> mBtns = new EnumMap<>(DlgDef.DlgBtnId.class);

    private DlgDef.DlgBtnId mHighlightedBtn;

    private DlgDef.IDlgBtnsClickListener mClickListener;

    public DlgBtnsView(Context context) {
        super(context);
    }

    public DlgBtnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DlgBtnsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Removes all buttons and the highlight; the click listener stays.
     */
    public DlgBtnsView reset() {
        mBtns.clear();
        mHighlightedBtn = null;
        return doInflate();
    }

    public DlgBtnsView setBtn(DlgDef.DlgBtnId id, int textRes, Object tag) {
        return setBtn(id, getContext().getString(textRes), tag);
    }

    public DlgBtnsView setBtn(DlgDef.DlgBtnId id, String text, Object tag) {
        AssertEx.logic(null != id);
        Btn btn = new Btn();
        btn.mText = text;
        btn.mTag = tag;
        mBtns.put(id, btn);
        return doInflate();
    }

    public DlgBtnsView setHighlightedBtn(DlgDef.DlgBtnId id) {
        mHighlightedBtn = id;
        return doInflate();
    }

    public DlgBtnsView setClickListener(DlgDef.IDlgBtnsClickListener listener) {
        mClickListener = listener;
        return this;
    }

    public DlgBtnsView doInflate() {
        // The old views go first, so repeated calls never stack duplicate buttons.
        removeAllViews();
        // With no button set, the whole row is GONE and takes no space in the dialog.
        setVisibility(mBtns.isEmpty() ? GONE : VISIBLE);

        // A fixed left-to-right order, independent of the enum's declaration order, in which
        // POSITIVE comes first.
        DlgDef.DlgBtnId[] order = {DlgDef.DlgBtnId.NEGATIVE, DlgDef.DlgBtnId.POSITIVE};
        for (final DlgDef.DlgBtnId id : order) {
            // Ids that are not set are skipped; with only POSITIVE set, one button spans the row.
            final Btn btn = mBtns.get(id);
            if (null == btn) {
                continue;
            }

            TextView tv = new TextView(getContext());
            tv.setText(btn.mText);
            tv.setGravity(Gravity.CENTER);
            // 16 is in sp, the default unit of setTextSize.
            tv.setTextSize(16);
            tv.setMinHeight(getResources().getDimensionPixelSize(R.dimen.dlg_btn_height));
            boolean highlighted = id == mHighlightedBtn;
            // A highlighted button differs in both color and weight.
            tv.setTextColor(getResources().getColor(
                    highlighted ? R.color.dlg_btn_highlight : R.color.dlg_btn_text));
            tv.setTypeface(null, highlighted ? Typeface.BOLD : Typeface.NORMAL);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mClickListener) {
                        // id and btn are captured per pass of the loop, so each button reports its
                        // own id and tag.
                        mClickListener.onDlgBtnClicked(DlgBtnsView.this, id, btn.mTag);
                    }
                }
            });
            // Width 0 with weight 1 splits the row evenly: two buttons get half of it each.
            addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        return this;
    }
}
