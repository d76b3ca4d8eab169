/*
 * Holds a copy of the folder list and, on every setData, appends one extra folder after the real
 * ones, so even a null or empty input gives one row. Each bind fills the name and the count, then
 * picks a cover from the folder's first photo or falls back to the placeholder. getItemData maps a
 * position back to its folder for a click handler.
 */
package com.taobao.motou.common.photo;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taobao.motou.common.R;
import com.taobao.motou.common.photo.model.LocalPhoto;
import com.taobao.motou.common.photo.model.LocalPhotoDir;
import com.taobao.motou.share.util.ImageUtils;
import com.taobao.motou.share.util.ResUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Photo folders: the first photo as cover (its thumbnail when there is one), the display name and
 * the number of photos; after them the local videos folder ("video_dir_name", no cover or count).
 */
public class PhotoDirAdapter extends RecyclerView.Adapter<PhotoDirAdapter.DirViewHolder> {
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final List<LocalPhotoDir> mDirs = new ArrayList<>();

    public static class DirViewHolder extends RecyclerView.ViewHolder {
        ImageView mCover;
        TextView mName;
        TextView mCount;

        DirViewHolder(View itemView) {
            super(itemView);
            mCover = (ImageView) itemView.findViewById(R.id.dir_cover);
            mName = (TextView) itemView.findViewById(R.id.dir_name);
            mCount = (TextView) itemView.findViewById(R.id.dir_count);
        }
    }

    public PhotoDirAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<LocalPhotoDir> dirs) {
        mDirs.clear();
        if (null != dirs) {
            mDirs.addAll(dirs);
        }
        // Built fresh on each call and added after the copy, so it is always the last row; a
        // caller recognises it by that dir name.
        LocalPhotoDir videoDir = new LocalPhotoDir();
        videoDir.setDirName("video_dir_name");
        mDirs.add(videoDir);
        notifyDataSetChanged();
    }

    public LocalPhotoDir getItemData(int pos) {
        // Returns null for a position outside the list, e.g. -1 from a click with no adapter
        // position.
        return pos >= 0 && pos < mDirs.size() ? mDirs.get(pos) : null;
    }

    @NonNull
    @Override
    public DirViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DirViewHolder(mInflater.inflate(R.layout.photo_dir_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DirViewHolder holder, int position) {
        LocalPhotoDir dir = mDirs.get(position);
        holder.mName.setText(dir.getDisplayName());
        // A zero count passes null, clearing any count left in a recycled row, as for the appended
        // video folder.
        holder.mCount.setText(dir.getCount() > 0 ? ResUtils.getString(R.string.photo_dir_count, dir.getCount()) : null);
        // Null when the folder has no first photo, which leads to the placeholder branch.
        LocalPhoto cover = dir.getItem(0);
        if (null != cover) {
            String path = cover.getThumbPath();
            // A missing or empty thumbnail path falls back to the full photo file, e.g. a
            // thumbnail file deleted from disk.
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                path = cover.getPath();
            }
            if (!TextUtils.isEmpty(path)) {
                ImageUtils.loadImage(ImageUtils.with(mContext), holder.mCover, new File(path), R.drawable.poster_default_h,
                        null, false, true, DiskCacheStrategy.NONE);
            }
        } else {
            // Cancels any load still pending for the recycled view, so an earlier folder's cover
            // cannot replace the placeholder later.
            Glide.clear(holder.mCover);
            holder.mCover.setImageResource(R.drawable.poster_default_h);
        }
    }

    @Override
    public int getItemCount() {
        return mDirs.size();
    }
}
