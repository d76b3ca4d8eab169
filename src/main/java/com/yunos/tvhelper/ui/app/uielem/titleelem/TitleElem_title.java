/*
 * Title element that keeps the string in mTitle. setTitle updates the TextView at once when one
 * exists, and onViewCreated copies the stored title in when the view appears, so either order of
 * calls works.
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
 * Title text of the title bar; the title may be set before the element has a view.
 */
public class TitleElem_title extends BaseFragment {

    private String mTitle = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.titleelem_title, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view).setText(mTitle);
    }

    public void setTitle(String title) {
        // Null becomes an empty title.
        mTitle = null != title ? title : "";
        if (stat().haveView()) {
            view(TextView.class).setText(mTitle);
        }
    }
}
