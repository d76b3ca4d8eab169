/*
 * Holds a private copy of the renderer list, which setData or clear replace, and shows one row per
 * entry. Each bind asks LocalDevApiBu for the current device and compares its uuid with the row's
 * UDN. The "current" marker and selected state therefore follow the device that is current when a
 * row is bound, not when the data was set. A change of current device shows on rows bound after
 * it, such as after the next setData.
 */
package com.taobao.motou.common.devlist;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.common.R;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.youku.dlnadmc.api.DmrDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The renderers of the current network: name and address of each, the device in use marked. Each
 * row's tag is its DmrDevice, which the fragment reads on a tap.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceHolder> {
    /**
     * Entries are copied in from the caller's list, so later changes to that list reach the rows
     * only through another setData.
     */
    private final List<DmrDevice> mDevices = new ArrayList<DmrDevice>();

    public DeviceListAdapter() {
    }

    /**
     * Replaces the rows; a null list empties them.
     */
    public void setData(List<DmrDevice> devices) {
        // Cleared before adding, so rows from a previous list never survive a replacement.
        mDevices.clear();
        if (null != devices) {
            mDevices.addAll(devices);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mDevices.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    /**
     * @return true when a row is one of the app's own boxes or dongles
     */
    public boolean hasMotou() {
        // A linear scan that returns at the first own device; an empty list gives false.
        for (DmrDevice dev : mDevices) {
            if (dev.isOwnDevice()) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    @Override
    public DeviceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_selector_item, parent, false);
        return new DeviceHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceHolder holder, int position) {
        DmrDevice dev = mDevices.get(position);
        // Set on every bind because holders are recycled; a stale tag would hand the tap handler
        // the previous row's device.
        holder.itemView.setTag(dev);
        holder.mName.setText(dev.getFriendlyName());
        // Without a model name the line is just the IP; otherwise it is the model, two spaces,
        // then the IP, e.g. model "M1" gives "M1", two spaces, the address.
        holder.mDesc.setText(TextUtils.isEmpty(dev.getModelName()) ? dev.getIp() : dev.getModelName() + "  " + dev.getIp());
        DeviceClient current = LocalDevApiBu.api().getCurrentDevice();
        // TextUtils.equals compares without throwing on null; when there is no current device, no
        // row is marked.
        boolean isCurrent = null != current && TextUtils.equals(current.getDeviceUuid(), dev.getUdn());
        holder.mCurrent.setVisibility(isCurrent ? View.VISIBLE : View.GONE);
        // The selected state lets the row layout's selectors highlight the current device,
        // alongside the marker view.
        holder.itemView.setSelected(isCurrent);
    }

    /**
     * Looks up the three child views once per inflated row, so binding does no findViewById.
     */
    static class DeviceHolder extends RecyclerView.ViewHolder {
        final TextView mName;
        final TextView mDesc;
        final View mCurrent;

        DeviceHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.device_item_name);
            mDesc = (TextView) itemView.findViewById(R.id.device_item_desc);
            mCurrent = itemView.findViewById(R.id.device_item_current);
        }
    }
}
