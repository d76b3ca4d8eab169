package com.taobao.motou.common.photo.model;

/**
 * One media-store picture: its row id, file path and, when the media store has one, the path of
 * its mini thumbnail.
 */
public class LocalPhoto {
    private long mId;
    private String mPath;
    private String mThumbPath;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getThumbPath() {
        return mThumbPath;
    }

    public void setThumbPath(String thumbPath) {
        mThumbPath = thumbPath;
    }
}
