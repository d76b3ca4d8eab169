/*
 * Backs the list from strings: getView binds each text into a PopupListItemView and reuses a
 * recycled view only when it already has that type.
 */
package com.youku.usercenter.passport.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Rows of a list-style PopupDialog, one PopupListItemView per text; rows after the first get a
 * line above them.
 */
public class PopupListViewAdapter extends BaseAdapter {
    private final Context mContext;
    private ArrayList<String> mTexts = new ArrayList<>();

    public PopupListViewAdapter(Context context) {
        mContext = context;
    }

    public void setListText(ArrayList<String> texts) {
        // Keeps the caller's list, not a copy; null becomes an empty list, so getCount gives 0.
        mTexts = texts == null ? new ArrayList<String>() : texts;
    }

    @Override
    public int getCount() {
        return mTexts.size();
    }

    @Override
    public Object getItem(int position) {
        return mTexts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PopupListItemView view = convertView instanceof PopupListItemView
                ? (PopupListItemView) convertView : new PopupListItemView(mContext);
        view.setText(mTexts.get(position));
        // Set on every bind, because a reused view may have drawn a line while it showed an
        // earlier row.
        view.setDrawTopLine(position > 0);
        return view;
    }
}
