package com.taobao.motou.control;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.motou.search.R;
import com.yunos.tvhelper.ui.app.popup.PopupBase;

/**
 * A popup showing one vertical list; the subclass supplies its adapter. mAdapter exists from the
 * creation of the content view on; before that, subclasses find it null.
 */
public abstract class ListPopup extends PopupBase {

    protected Context mContext;
    protected Activity mCaller;
    protected RecyclerView.Adapter mAdapter;

    public ListPopup(Context context) {
        mContext = context;
    }

    @Override
    public void setCaller(Activity caller) {
        super.setCaller(caller);
        mCaller = caller;
    }

    protected abstract RecyclerView.Adapter getAdapter();

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.vc_list_popup, parent);
    }

    @Override
    protected void onContentViewCreated(LayoutInflater inflater, View contentView) {
        RecyclerView list = (RecyclerView) contentView.findViewById(R.id.vc_list_popup_list);
        list.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = getAdapter();
        list.setAdapter(mAdapter);
    }
}
