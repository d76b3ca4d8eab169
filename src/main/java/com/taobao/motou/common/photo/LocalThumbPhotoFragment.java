/*
 * Shows one folder's photos in a four-column grid and forwards item taps to a listener set by the
 * host. It keeps only the folder name; getItemCount, getDatas and getItem look the folder up again
 * in LocalPhotoManager's cache each time, so they reflect its current contents. setDir works
 * before or after the view exists: before, the adapter is null and initView loads mDirName; after,
 * the adapter is reloaded directly.
 */
package com.taobao.motou.common.photo;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.motou.common.R;
import com.taobao.motou.common.photo.model.LocalPhoto;
import com.taobao.motou.common.photo.model.LocalPhotoDir;
import com.taobao.motou.common.widget.HAverageRecyclerView;
import com.taobao.motou.common.widget.RecyclerViewEx;
import com.taobao.motou.share.util.ListUtil;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

import java.util.List;

public class LocalThumbPhotoFragment extends BaseFragment {
    private HAverageRecyclerView mThumbList;
    private PhotoThumbAdapter mPhotoThumbAdapter;
    private String mDirName;
    private OnThumbItemClickListener mItemClickListener;

    public interface OnThumbItemClickListener {
        void onItemClick(View view, int pos);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_photo_thumb, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView(View root) {
        mThumbList = (HAverageRecyclerView) root.findViewById(R.id.thumb_list);
        mPhotoThumbAdapter = new PhotoThumbAdapter(getActivity());
        mThumbList.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mThumbList.setAdapter(mPhotoThumbAdapter);
        if (mPhotoThumbAdapter != null)
            mPhotoThumbAdapter.setData(LocalPhotoManager.getInstance().getLocalPhotoDir(mDirName));
        mThumbList.setOnItemClickListener(new RecyclerViewEx.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                // Taps are dropped while no listener is set.
                if (mItemClickListener != null) mItemClickListener.onItemClick(itemView, pos);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the click listener and the list reference when the view is torn down; the adapter
        // object is kept.
        mThumbList.setOnItemClickListener(null);
        mThumbList = null;
    }

    public void setOnItemClick(OnThumbItemClickListener l) {
        this.mItemClickListener = l;
    }

    public void setDir(String dirName) {
        this.mDirName = dirName;
        if (mPhotoThumbAdapter != null)
            mPhotoThumbAdapter.setData(LocalPhotoManager.getInstance().getLocalPhotoDir(dirName));
    }

    public int getItemCount() {
        LocalPhotoDir dir = LocalPhotoManager.getInstance().getLocalPhotoDir(mDirName);
        // Returns 0 when the folder is not in the cache.
        return dir != null ? dir.getCount() : 0;
    }

    public LocalPhoto getItem(int pos) {
        // With 3 photos, positions 0 to 2 return an item and 3 or -1 return null.
        return isValidatePos(pos) ? getDatas().get(pos) : null;
    }

    public List<LocalPhoto> getDatas() {
        LocalPhotoDir dir = LocalPhotoManager.getInstance().getLocalPhotoDir(mDirName);
        // May return null when the folder is unknown; LocalPhotoFragment passes this straight to
        // the pager.
        return dir != null ? dir.getItems() : null;
    }

    private boolean isValidatePos(int pos) {
        return pos >= 0 && pos < ListUtil.getListCount(getDatas()) ? true : false;
    }
}
