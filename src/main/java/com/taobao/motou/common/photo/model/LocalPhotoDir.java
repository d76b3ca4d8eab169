package com.taobao.motou.common.photo.model;

import com.taobao.motou.common.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of one folder, in the order they were added.
 */
public class LocalPhotoDir {
    private String mDirName;
    private List<LocalPhoto> mItems = new ArrayList<>();

    public String getDirName() {
        return mDirName;
    }

    public void setDirName(String dirName) {
        mDirName = dirName;
    }

    /**
     * The folder name, or its translation for well-known folders (Camera, WeiXin, ...).
     */
    public String getDisplayName() {
        return Utils.getDisplayName(mDirName);
    }

    public void addPhoto(LocalImage photo) {
        mItems.add(photo);
    }

    public List<LocalPhoto> getItems() {
        return mItems;
    }

    /**
     * null when pos is outside the list.
     */
    public LocalPhoto getItem(int pos) {
        return pos >= 0 && pos < mItems.size() ? mItems.get(pos) : null;
    }

    public int getCount() {
        return mItems.size();
    }
}
