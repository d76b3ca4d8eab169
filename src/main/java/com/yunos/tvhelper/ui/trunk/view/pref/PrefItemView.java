package com.yunos.tvhelper.ui.trunk.view.pref;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A preference row; a click on it goes to UiTrunkDef.IPrefItemClickListener.
 */
public class PrefItemView extends LinearLayout {
    public PrefItemView(Context context) {
        super(context);
    }

    public PrefItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
