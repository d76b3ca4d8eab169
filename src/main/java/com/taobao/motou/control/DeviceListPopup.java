/*
 * Shows a popup listing the user's bound local devices, with one extra final row for adding a new
 * device. The constructor asks LocalDevApiBu to load devices; the load callback fills mData, moves
 * the current device to the top, and refreshes the adapter if one exists. The row of the current
 * device shows its extra and setting views, and clicking it opens device settings. Clicking
 * another device selects it, and clicking the last row opens the new-device entry. The popup is
 * then dismissed.
 */
package com.taobao.motou.control;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.activity.DeviceSettingActivity;
import com.taobao.motou.common.util.Utils;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.taobao.motou.search.R;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class DeviceListPopup extends ListPopup {

    private static final String TAG = "DeviceListPopup";

    private LocalDevPublic.LocalDevice mCurDev;
    /**
     * Stays null until the load callback runs, and again if the loaded group has no bound devices.
     * The adapter then shows only the add-device row.
     */
    public List<LocalDevPublic.LocalDevice> mData;

    public DeviceListPopup(Context context, LocalDevPublic.LocalDevice currentDev) {
        super(context);

        mCurDev = currentDev;
        LocalDevApiBu.api().loadLocalDevices(new LocalDevPublic.LoadCallback() {
            @Override
            public void onLoad(LocalDevPublic.LocalDeviceGroup localDevGroup) {
                // Reset first, so a reload that brings no bound devices clears the old list rather
                // than keeping it.
                mData = null;
                if (localDevGroup != null && localDevGroup.bindDevices != null) {
                    mData = new ArrayList<>(localDevGroup.bindDevices.size());
                    mData.addAll(localDevGroup.bindDevices);
                    if(mCurDev != null) {
                        // move the current device to the top of the list
                        for(LocalDevPublic.LocalDevice dev : localDevGroup.bindDevices) {
                            // Matching uses equals, and the loop stops at the first match, so only
                            // one entry moves. Example: [A, B, C] with current C becomes [C, A,
                            // B].
                            if(mCurDev.equals(dev)) {
                                mData.remove(dev);
                                mData.add(0, dev);
                                break;
                            }
                        }
                    }
                }
                // Adapters read mData directly, so an adapter created after the load sees the list
                // without this call.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return new DeviceListAdapter();
    }


    //---------------------private class-----------------------
    private class DeviceListAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(LegoApp.ctx()).inflate(R.layout.vc_device_list_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            LocalDevPublic.LocalDevice dev = null;
            // Example: with 3 devices, positions 0 to 2 show devices and position 3 is the add
            // row. The holder's device is reset to null there so a recycled holder does not keep
            // an old device.
            if (mData != null && position < mData.size()) {
                dev = mData.get(position);
                viewHolder.device = dev;
                viewHolder.titleView.setText(dev.displayName);
            } else {
                // the extra last row is the "add new device" entry
                viewHolder.device = null;
                viewHolder.titleView.setText(LegoApp.ctx().getResources().getString(R.string.vc_add_new_motou));
            }

            // Padding and visibility are set on both branches because holders are recycled. The
            // title gets 60dp of right padding only while the extra and setting views are shown.
            if(dev != null && dev.equals(mCurDev)) {
                viewHolder.titleView.setPadding(0, 0, Utils.dp2px(60), 0);
                viewHolder.extraView.setVisibility(View.VISIBLE);
                viewHolder.settingView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.titleView.setPadding(0, 0, 0, 0);
                viewHolder.extraView.setVisibility(View.GONE);
                viewHolder.settingView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // Always one more than the device count, and 1 before loading, so the add-device row
            // is always present.
            return mData != null? mData.size() + 1 : 1;
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, extraView, settingView;
        public LocalDevPublic.LocalDevice device;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.vc_device_list_title);
            extraView = itemView.findViewById(R.id.vc_device_list_extra);
            settingView = itemView.findViewById(R.id.vc_device_list_setting);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogEx.i(TAG, "onClick:" + titleView.getText());
                    try {
                        if (device != null) {
                            // Setting visibility is set during binding only for the current
                            // device, so it tells that row apart. The current device opens
                            // settings instead of being selected again.
                            if (settingView.getVisibility() == View.VISIBLE) {
                                // These casts require the popup's context to be an Activity, and a
                                // BaseActivity for the add row. Otherwise the ClassCastException
                                // is caught below and the popup is not dismissed.
                                DeviceSettingActivity.open((Activity) mContext);
                            } else {
                                LocalDevApiBu.api().selectDevice(device);
                            }
                        } else {
                            UiApiBu.dongle().openNewDeviceEntry((BaseActivity) mContext);
                        }
                        dismissIf();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        }
    }
}
