/*
 * Keeps no list of its own: the count and each bind ask the WifiListener for the networks and the
 * chosen one. A change in the listener's data therefore shows after the next notify call. A tap
 * hands the row's WifiData to onSelectSsid, then redraws all rows.
 */
package com.yunos.tvhelper.ui.dongle.data;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tvhelper.ui.dongle.R;

import java.util.Collections;
import java.util.List;

/**
 * Rows of the networks the listener holds: name, a lock for networks with a key, the chosen one
 * marked. A tap chooses the network.
 */
public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.Holder> {
    private final WifiListener mListener;

    public WifiListAdapter(WifiListener listener) {
        mListener = listener;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView ssid;
        final View lock;
        final View selected;

        Holder(View v) {
            super(v);
            ssid = (TextView) v.findViewById(R.id.wifi_item_ssid);
            lock = v.findViewById(R.id.wifi_item_lock);
            selected = v.findViewById(R.id.wifi_item_selected);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dongle_wifi_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final WifiData data = list().get(position);
        // Read again on each bind. Rows match by ssid alone, so two entries with the same ssid
        // both show as chosen.
        WifiData current = mListener.onGetCurrentSsid();
        holder.ssid.setText(data.ssid);
        holder.lock.setVisibility(0 != data.secure ? View.VISIBLE : View.GONE);
        holder.selected.setVisibility(null != current && TextUtils.equals(current.ssid, data.ssid)
                ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSelectSsid(data);
                // The whole list is redrawn because the row chosen before must also lose its mark.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list().size();
    }

    /**
     * The listener may return null; that counts as an empty list, giving an item count of 0.
     */
    private List<WifiData> list() {
        List<WifiData> l = mListener.onGetSsidList();
        return null != l ? l : Collections.<WifiData>emptyList();
    }
}
