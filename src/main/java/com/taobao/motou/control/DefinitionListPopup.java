/*
 * Shows a popup list of playback definitions and reports the user's pick through a
 * DefinitionCallBack. The constructor builds mData once from the offered list, prepending HD3 as a
 * VIP entry when the supported list has it but the offered list does not, and dropping LC. Rows
 * tint the current definition and give the VIP entry an icon. A click acts only when
 * PageFragment.mDeviceState is 2: it records a cached quality in DefinitionMgr, then asks the
 * callback either to log in for VIP or to change definition. After that the popup is dismissed;
 * updateCurDefinition moves the highlight later.
 */
package com.taobao.motou.control;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.common.play.DefinitionMgr;
import com.taobao.motou.common.util.DialogUtil;
import com.taobao.motou.search.R;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.acctyk.biz.yklogin.YkLogin;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ups.api.UpsPublic;

import java.util.ArrayList;
import java.util.List;

public class DefinitionListPopup extends ListPopup {

    private static final String TAG = "DeviceListPopup";

    /**
     * Definition name of what is playing now, compared with each row's mDefinition to pick the
     * highlight and to ignore clicks on the current row; may be null.
     */
    private String mCurDefinition;
    private DefinitionCallBack mCallBack;
    /**
     * Row order of the list, fixed by initData; the adapter reads this list directly.
     */
    private List<UpsPublic.Definition> mData = new ArrayList<>();
    /**
     * True only when HD3 was prepended as a VIP entry; it switches that row's icon and its click
     * path.
     */
    private boolean mShowVipEntry;

    public DefinitionListPopup(Context context, List<UpsPublic.Definition> supportedDefinitions, List<UpsPublic.Definition> definitionList,String currentDefinition,DefinitionCallBack callback) {
        super(context);
        mCurDefinition = currentDefinition;
        mCallBack = callback;
        initData(supportedDefinitions, definitionList);
    }

    /**
     * Example: supported [SD, HD, HD3] and offered [SD, HD, LC] give mData [HD3, SD, HD] with
     * mShowVipEntry true. If HD3 is already offered, the offered list is copied in its own order.
     * A null offered list returns early and leaves mData empty, so the popup has no rows.
     */
    private void initData(List<UpsPublic.Definition> supportedDefinitions, List<UpsPublic.Definition> definitionList) {

        if(definitionList == null) {
            return;
        }
        mData.clear();

        if (supportedDefinitions != null && supportedDefinitions.contains(UpsPublic.Definition.HD3))
        {
            if (definitionList != null && !definitionList.contains(UpsPublic.Definition.HD3)) {
                mShowVipEntry = true;
                mData.add(UpsPublic.Definition.HD3);
                mData.addAll(definitionList);
            } else {
                mData.addAll(definitionList);
            }
        }
        else
        {
            mData.addAll(definitionList);
        }
        // List.remove(Object) drops only the first LC, and does nothing when LC is absent.
        mData.remove(UpsPublic.Definition.LC);
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return new DefinitionListAdapter();
    }


    /**
     * Null-safe comparison: the rows are redrawn only when the value really changes, including a
     * change to or from null. With no adapter yet, the new value is used at the next bind.
     */
    public void updateCurDefinition(String curDefinition) {
        if((curDefinition == null && this.mCurDefinition!= null) || (curDefinition != null && !curDefinition.equals(this.mCurDefinition))) {
            this.mCurDefinition = curDefinition;
            if(this.mAdapter != null) {
                this.mAdapter.notifyDataSetChanged();
            }
        }
    }




    //---------------------private class-----------------------
    private class DefinitionListAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(LegoApp.ctx()).inflate(R.layout.vc_definition_list_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            UpsPublic.Definition definition = null;
            // An out-of-range position leaves definition null, so the row's views are not touched
            // and the holder carries no definition, which makes its click only dismiss the popup.
            if (mData != null && position < mData.size()) {
                definition = mData.get(position);
            }

            if (definition != null) {
                viewHolder.titleView.setText(definition.mDefinition);
				
              // The VIP entry takes this branch even when it matches mCurDefinition, so it always
              // shows the icon in the normal title color.
              if (definition == UpsPublic.Definition.HD3 && mShowVipEntry) {
                    viewHolder.titleView.setTextColor(mContext.getResources().getColor(R.color.textcolor_video_title));
                    viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.definition_vip), null, null, null);
                } else {
                    if (definition.mDefinition != null && definition.mDefinition.equals(mCurDefinition)) {
                        viewHolder.titleView.setTextColor(mContext.getResources().getColor(R.color.textcolor_device_list_cur));
                        // Both branches clear the drawable because holders are recycled and may
                        // still carry the VIP icon from an earlier row.
                        viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    } else {
                        viewHolder.titleView.setTextColor(mContext.getResources().getColor(R.color.textcolor_video_title));
                        viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                }
            }

            // Stored on the holder so the click listener, created once per holder, acts on the row
            // it is showing now.
            viewHolder.definition = definition;
        }

        @Override
        public int getItemCount() {
            return mData != null? mData.size() : 0;
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public UpsPublic.Definition definition;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.vc_definition_item_text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogEx.i(TAG, "onClick:" + titleView.getText());
                    try {
                        // device state 2: a device is available; otherwise report it as not found
                        if (PageFragment.mDeviceState == 2) {
                            // A row with no definition, or a missing callback, does nothing here,
                            // but the popup is still dismissed below.
                            if (definition != null && definition.mDefinition != null && mCallBack != null) {
                                if(!definition.mDefinition.equals(mCurDefinition)) {
                                    // Picking the VIP entry caches HD3's quality before login is
                                    // requested. Any other new definition overwrites the cache
                                    // with Integer.MAX_VALUE and then switches.
                                    if(mShowVipEntry && definition == UpsPublic.Definition.HD3) {
                                        DefinitionMgr.getInst().setCacheDefinition(UpsPublic.Definition.HD3.mQuality);
                                        mCallBack.loginVIP();
                                    } else {
                                        DefinitionMgr.getInst().setCacheDefinition(Integer.MAX_VALUE);
                                        mCallBack.changeDefinition(definition);
                                    }
                                } else if(!YkLogin.getInst().isLogined() && definition == UpsPublic.Definition.HD3) {
                                    mCallBack.loginVIP();
                                }
                            }
                        } else {
                            DialogUtil.showDevNotFound(mCaller);
                        }
                        // Runs on both the device and no-device paths. If anything above throws,
                        // the catch skips it and the popup stays open.
                        dismissIf();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Receives the result of a click: the definition to switch to, or a request to log in for the
     * VIP definition.
     */
    public interface DefinitionCallBack {
        void changeDefinition(UpsPublic.Definition definition);

        void loginVIP();
    }
}
