/*
 * Shows a vertical list of permission entries read from the bundled permissions.json asset, each
 * row with a title and a description, under a white title bar with a back button. onViewCreated
 * parses the asset into mPermissionList before it builds the adapter, and the adapter reads that
 * same list for its row count and for each row's text. Tapping a row opens SettingItemActivity
 * with an action extra of 3 and the tapped entry's id. The back button hands control to the
 * activity's back handling.
 */
package com.taobao.motou.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taobao.motou.activity.SettingItemActivity;
import com.taobao.motou.common.widget.RecyclerViewEx;
import com.taobao.motou.entity.PermissionData;
import com.taobao.motou.share.util.ListUtil;
import com.taobao.motou.usercenter.R;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;

import java.io.InputStream;
import java.util.List;

public class PermissionListFragment extends PageFragment implements View.OnClickListener {
    private static final String TAG = "PermissionListFragment";

    /**
     * Parsed asset content, shared by the adapter and the item click handler; it stays null if
     * opening or parsing the asset throws.
     */
    private List<PermissionData> mPermissionList;
    private PermissionListAdapter mPermissionAdapter;
    private RecyclerViewEx mPermissionListView;

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);
        inflater.inflate(R.layout.user_permission_list, parent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.user_center_back).setOnClickListener(this);
        View titleView = view.findViewById(R.id.user_center_title_bar);
        titleView.setBackgroundColor(Color.WHITE);
        TextView titleTextView = (TextView) titleView.findViewById(R.id.user_center_title);
        titleTextView.setText(R.string.user_permission);
        titleTextView.setVisibility(View.VISIBLE);

        // Runs before the adapter is attached, so the first layout pass already sees the parsed
        // list.
        loadPermissionList();

        mPermissionListView = (RecyclerViewEx) view().findViewById(R.id.permission_list);
        mPermissionAdapter = new PermissionListAdapter();
        mPermissionListView.setLayoutManager(new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false));
        mPermissionListView.setAdapter(mPermissionAdapter);
        mPermissionListView.setOnItemClickListener(new RecyclerViewEx.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int viewType) {
                Activity activity = getActivity();
                // The second callback argument is taken directly as the index into
                // mPermissionList, so it must equal the tapped row's position in the list.
                PermissionData data = mPermissionList.get(viewType);
                Intent intent = new Intent(activity, SettingItemActivity.class);
                intent.putExtra("action", 3);
                intent.putExtra("permission", data.id);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Reads the whole asset into one byte array sized by available() and decodes it with the
     * platform default charset. Gson then builds a List<PermissionData> through a TypeToken,
     * because the generic element type is erased at runtime. Any exception is logged and leaves
     * mPermissionList as it was.
     */
    private void loadPermissionList() {
        InputStream is = null;
        try {
            is = LegoApp.ctx().getAssets().open("permissions.json");
            int totalLen = is.available();
            byte[] buf = new byte[totalLen];
            int len = is.read(buf);
            // A short read is only logged, and parsing goes on with the buffer as filled.
            if (len != totalLen) {
                LogEx.e(TAG, "read size = " + len + ", file size = " + totalLen);
            }
            String rawData = new String(buf);
            Log.e(TAG, "rawData = " + rawData);
            Gson gson = new Gson();
            mPermissionList = gson.fromJson(rawData, new TypeToken<List<PermissionData>>(){}.getType());
        } catch (Exception e) {
            Log.e(TAG, "rawData", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The null check covers a click that arrives after the fragment has been detached.
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }

    private static class PermissionViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;
        public TextView mSummary;

        public PermissionViewHolder(View view) {
            super(view);

            mTitle = (TextView) view.findViewById(R.id.permission_title);
            mSummary = (TextView) view.findViewById(R.id.permission_summary);
        }
    }

    /**
     * Binds rows from the enclosing fragment's mPermissionList, which it can reach because it is a
     * non-static inner class. It uses a single view type.
     */
    public class PermissionListAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.permission_item, parent, false);
            return new PermissionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            // Only holders built by onCreateViewHolder are bound, and any other holder type is
            // left untouched.
            if (viewHolder instanceof PermissionViewHolder) {
                PermissionViewHolder commonVH = (PermissionViewHolder) viewHolder;
                bindData(commonVH, i);
            }
        }

        @Override
        public int getItemCount() {
            return ListUtil.getListCount(mPermissionList);
        }

        private void bindData(PermissionViewHolder holder, int position) {
            if (isValidate(position)) {
                PermissionData data = mPermissionList.get(position);
                holder.mTitle.setText(data.title);
                holder.mSummary.setText(data.description);
            }
        }

        /**
         * Keeps get() within range. For example, with 5 entries, positions 0 to 4 pass and
         * position 5 is skipped.
         */
        private boolean isValidate(int position) {
            return position >= 0 && position < ListUtil.getListCount(mPermissionList);
        }
    }
}
