package com.taobao.motou.common.photo;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Marks the cached folder list stale when the media store's images change, so the next fetch
 * queries again.
 */
public class PhotoContentObserver extends ContentObserver {
    public PhotoContentObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        LocalPhotoManager.getInstance().photoDBChanged();
    }
}
