/*
 * Binds a directory's photos to a four-column grid of square thumbnails sized from a 750-unit-wide
 * design. Sizes and spacing are scaled to the real screen width. Each cell loads the image's
 * thumbnail file when one exists on disk, otherwise the full photo.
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

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taobao.motou.common.R;
import com.taobao.motou.common.photo.model.LocalImage;
import com.taobao.motou.common.photo.model.LocalPhotoDir;
import com.taobao.motou.common.recommend.BaseRecommendAdapter;
import com.taobao.motou.share.util.ImageUtils;
import com.taobao.motou.share.util.ScreenUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.io.File;

public class PhotoThumbAdapter extends BaseRecommendAdapter {

    private final String TAG = "PhotoThumbAdapter";

    private LayoutInflater mLayoutInfalter;
    private Context mContext;
    private LocalPhotoDir mLocalPhotoDir;

    public static class ThumbViewHolder extends RecyclerView.ViewHolder {
        public ImageView mThumb;

        public ThumbViewHolder(View itemView) {
            super(itemView);
            mThumb = (ImageView) itemView.findViewById(R.id.thumb);
        }
    }

    /**
     * Four columns of width 170 in a 750-wide design leave (750 - 680) / 3 = 23 units between
     * columns after integer division.
     */
    public PhotoThumbAdapter(Context context) {
        mSpanCount = 4;
        mItemWidth = 170;
        mItemSpace = (750-mItemWidth*mSpanCount) / (mSpanCount-1);
        mContext = context;
        mLayoutInfalter = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInfalter.inflate(R.layout.photo_thumb_list_item, parent, false);
        calcViewSize(view);
        return new ThumbViewHolder(view);
    }

    /**
     * Scales the design gap to pixels: on a 1080-pixel-wide screen, 1080 / 750 * 23 = 33.12
     * truncates to 33. The vertical gap is the same.
     */
    @Override
    public int getHSpace() {
        return (int) (ScreenUtils.getScreenWidth() / 750f * mItemSpace);
    }

    @Override
    public int getVSpace() {
        return getHSpace();
    }

    /**
     * Scales against 702 rather than 750. On a 1080-pixel screen the scale is about 1.538, so
     * width and height both become round(170 * 1.538) = 262.
     */
    @Override
    protected void calcViewSize(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        float scale = (float)ScreenUtils.getScreenWidth() * 1f / 702f;
        layoutParams.width = Math.round(mItemWidth * scale);
        layoutParams.height = layoutParams.width;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ThumbViewHolder) {
            bindData((ThumbViewHolder)holder, position);
        }
    }

    /**
     * Zero until setData supplies a directory.
     */
    @Override
    public int getItemCount() {
        return mLocalPhotoDir != null ? mLocalPhotoDir.getCount() : 0;
    }

    /**
     * Replaces the directory and redraws every cell.
     */
    public void setData(LocalPhotoDir localPhotoDir) {
        mLocalPhotoDir = localPhotoDir;
        notifyDataSetChanged();
    }

    /**
     * Items are cast to LocalImage to reach the thumbnail path. The image loads with
     * DiskCacheStrategy.NONE and with poster_default_h as the default drawable.
     */
    private void bindData(ThumbViewHolder holder, int position) {
        LocalImage localImage = null;
        if (mLocalPhotoDir != null) {
            localImage = (LocalImage) mLocalPhotoDir.getItem(position);
        }
        String thumbPath = null;
        if (localImage != null) {
            // Falls back to the full photo when the thumbnail path is empty or its file is absent.
            if (!isThumbExist((thumbPath = ((LocalImage)localImage).getThumbPath()))) {
                thumbPath = ((LocalImage) localImage).getPath();
            }
            LogEx.d(TAG, "thumbPath=" + thumbPath);
            if (!TextUtils.isEmpty(thumbPath)) {
                ImageUtils.loadImage(ImageUtils.with(mContext), holder.mThumb, new File(thumbPath), R.drawable.poster_default_h,
                        null, false, true, DiskCacheStrategy.NONE);
            }
        }
    }
    
    /**
     * Any exception from the file check counts as no thumbnail.
     */
    private boolean isThumbExist(String thumb) {
        try {
            return !TextUtils.isEmpty(thumb) && new File(thumb).exists();
        } catch (Exception e) {
        }
        return false;
    }

}
