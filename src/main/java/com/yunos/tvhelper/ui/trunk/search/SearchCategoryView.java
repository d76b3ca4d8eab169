/*
 * Shows a titled category of op cells arranged in rows of at most three. The title view and row
 * container are found in onFinishInflate, so setTitle and setContent work only on an instance
 * inflated from a layout holding those ids. setContent splits the items into full rows plus one
 * partial row, and addRow inflates each row and its cells into the container.
 */
package com.yunos.tvhelper.ui.trunk.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.op.OpUtils;
import com.yunos.tvhelper.ui.app.view.GridRowLayout;
import com.yunos.tvhelper.ui.app.view.OpCellView;
import com.yunos.tvhelper.ui.trunk.R;

import java.util.ArrayList;
import java.util.List;

public class SearchCategoryView extends LinearLayout {
    // log etc
    private String tag() {
        return LogEx.tag(this);
    }

    public SearchCategoryView(Context context) {
        super(context);

        constructor();
    }

    public SearchCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        constructor();
    }

    public SearchCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        constructor();
    }

    private void constructor() {
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.mTitleView = (TextView)findViewById(R.id.search_category_title);
        this.mRowsContainer = (ViewGroup)findViewById(R.id.search_category_rows);
    }

    public void setTitle(String title) {
        this.mTitleView.setText(title);
    }

    public void setContent(List<UiAppDef.OpCellParam> items) {
        AssertEx.logic((null != items) && (items.size() > 0));

        ArrayList<UiAppDef.OpCellParam> oneRow = new ArrayList<UiAppDef.OpCellParam>();

        // Example: 7 items give rowCnt 2 and remain 1, so rows of 3, 3 and 1. Rows are appended
        // after any already in the container.
        int rowCnt = items.size() / MAX_ROW_ITEM_CNT;
        int remain = items.size() % MAX_ROW_ITEM_CNT;

        if (rowCnt > 0) {
            for (int row = 0; row < rowCnt; row++) {
                // Reusing oneRow works because addRow passes every item to its cell before the
                // list is cleared again.
                oneRow.clear();
                for (int i = 0; i < MAX_ROW_ITEM_CNT; i++) {
                    oneRow.add(items.get(row * MAX_ROW_ITEM_CNT + i));
                }

                addRow(oneRow);
            }
        }

        if (remain > 0) {
            oneRow.clear();

            for (int i = 0; i < remain; i++) {
                oneRow.add(items.get(rowCnt * MAX_ROW_ITEM_CNT + i));
            }

            addRow(oneRow);
        }
    }

    private void addRow(List<UiAppDef.OpCellParam> items) {
        AssertEx.logic((null != items) && (items.size() > 0));
        AssertEx.logic(items.size() <= MAX_ROW_ITEM_CNT);

        // inflate with a root attaches the row and returns the root, so the new row is read back
        // as the container's last child. Cells are added the same way below.
        inflate(getContext(), R.layout.search_category_row, this.mRowsContainer);

        GridRowLayout row = (GridRowLayout)this.mRowsContainer.getChildAt(this.mRowsContainer.getChildCount() - 1);
        row.setMaxItemCnt(MAX_ROW_ITEM_CNT);

        for (UiAppDef.OpCellParam kv : items) {
            inflate(getContext(), R.layout.opcell_view, row);

            OpCellView cell = (OpCellView)row.getChildAt(row.getChildCount() - 1);
            cell.setOpParam(kv);
            OpUtils.autoClickListener(cell);
        }
    }

    /**
     * Cells per row; both the split in setContent and the limit in addRow use it.
     */
    private static final int MAX_ROW_ITEM_CNT = 3;

    private TextView mTitleView;
    private ViewGroup mRowsContainer;
}
