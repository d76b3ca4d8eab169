/*
 * Shows a popup listing language names and reports the chosen one through a LanguageCallback.
 * Callers supply the list with setData, which refreshes the adapter, and the current language with
 * setCurLanguage. setCurLanguage does not refresh, so it shows at the next bind. The current
 * language is drawn in the highlight color. A click calls the callback only when
 * PageFragment.mDeviceState is 2, a current language is set, and the row differs from it; the
 * popup is dismissed after every click.
 */
package com.taobao.motou.control;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.common.util.DialogUtil;
import com.taobao.motou.search.R;
import com.taobao.motou.share.util.ListUtil;
import com.taobao.motou.share.util.ResUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.activity.PageFragment;

import java.util.ArrayList;
import java.util.List;

public class LanguagePopup extends ListPopup {
    private final String TAG ="LanguagePopup";
    /**
     * The popup's own copy of the names, so later changes to the caller's list do not change the
     * rows.
     */
    private List<String> mLanguages = new ArrayList<>();
    private String mCurrLanguage;
    private LanguageCallback mCallback;

    public LanguagePopup(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return new LanguagePopupAdapter();
    }

    public void setData(List<String> langs) {
        mLanguages.clear();
        // When ListUtil reports langs empty, mLanguages stays cleared and the popup shows no rows.
        if (!ListUtil.isEmpty(langs)) {
            mLanguages.addAll(langs);
        }
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setCurLanguage(String currLanguage){
        mCurrLanguage = currLanguage;
    }

    public void setCallback(LanguageCallback callback){
        mCallback = callback;
    }

    private class LanguagePopupAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(LegoApp.ctx()).inflate(R.layout.vc_language_list_item, parent, false);
            return new LanguageViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
           bindData((LanguageViewHolder)holder,position);
        }

        @Override
        public int getItemCount() {
            return mLanguages.size();
        }
    }

    private void bindData(LanguageViewHolder holder, int position) {
        // Guards against positions outside the list, leaving the row's views untouched.
        if(position < 0 || position >= ListUtil.getListCount(mLanguages)){
            return;
        }
        holder.mLanguage.setText(mLanguages.get(position));
        // An empty or null current language highlights no row. Each row gets one of two colors, so
        // a recycled holder never keeps a stale highlight.
        boolean isCurr = !TextUtils.isEmpty(mCurrLanguage) && mCurrLanguage.equals(mLanguages.get(position));
        if(isCurr){
            holder.mLanguage.setTextColor(ResUtils.getColor(R.color.textcolor_device_list_cur));
        } else {
            holder.mLanguage.setTextColor(ResUtils.getColor(R.color.textcolor_video_title));
        }
    }

    private class LanguageViewHolder extends RecyclerView.ViewHolder {
        public TextView mLanguage;

        public LanguageViewHolder(@NonNull View itemView) {
            super(itemView);
            mLanguage = itemView.findViewById(R.id.language);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // device state 2: a device is available; otherwise report it as not found
                    if (PageFragment.mDeviceState == 2) {
                        // The compared value and the one passed to the callback come from the
                        // row's displayed text, not from mLanguages. With no current language set,
                        // clicks never reach the callback.
                        if(!TextUtils.isEmpty(mCurrLanguage) && !mCurrLanguage.equals(mLanguage.getText())){
                            if(mCallback != null){
                                mCallback.changeLanguage(mLanguage.getText().toString());
                            }else{
                                LogEx.w(TAG,"callback is null!");
                            }
                        }
                    } else {
                        DialogUtil.showDevNotFound(mCaller);
                    }
                    // Dismisses on every path, including when nothing changed or no device was
                    // found.
                    dismissIf();
                }
            });
        }
    }

    public interface LanguageCallback{
        public void changeLanguage(String language);
    }
}
