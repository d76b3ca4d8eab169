/*
 * Process-wide singleton that queries MediaStore for external images of at least 100 KB, groups
 * them by parent folder into LocalPhotoDir objects and caches that list for the photo fragments.
 * fetchPhotos returns the cache when it is non-empty and not marked changed; otherwise it queries
 * on a worker thread, attaches mini-thumbnail paths and calls back on the main thread. mLock
 * guards mIsFetching, so a call made while a query runs returns without invoking its callback. The
 * constructor registers a content observer on the images URI, and photoDBChanged marks the cache
 * stale for the next fetch.
 */
package com.taobao.motou.common.photo;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.taobao.motou.common.photo.model.LocalImage;
import com.taobao.motou.common.photo.model.LocalPhoto;
import com.taobao.motou.common.photo.model.LocalPhotoDir;
import com.taobao.motou.share.util.ListUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalPhotoManager {
    private final String TAG = "LocalPhotoManager";
    /**
     * Set by photoDBChanged and cleared when a new query starts; it only takes effect on the next
     * fetchPhotos call.
     */
    private boolean mPhotoDBChanged = false; // 媒体库是否改变
    /**
     * Folder names to skip: isValidate compares them case-insensitively with the last path
     * segment, putDir compares them exactly with the parent folder name.
     */
    private List<String> mFilterDirs = new ArrayList<String>(); // 过滤的文件目录
    private PhotoContentObserver mPhotoContentObserver; // 媒体库监听
    private static Handler mUIHandler = new Handler(Looper.getMainLooper()); // UI线程处理
    private List<LocalPhotoDir> mPhotoDirs; // 图片目录
    private PhotoHttpServer mHttpServer; // 图片HTTP服务
    /**
     * 100 KiB, i.e. 102400 bytes; smaller images are excluded by the query itself.
     */
    private final int BYTE_MIN_SIZE = 1024 * 100;
    private Object mLock = new byte[0];
    private boolean mIsFetching = false; // 是否正在查询
    private PhotoReaderManager mPhotoReaderMgr = new PhotoReaderManager();
    /**
     * Fixed port reported by getPhotoHttpServerPort.
     */
    private int mPort = 8731;

    private LocalPhotoManager() {
        mFilterDirs.add("watermark");
        mFilterDirs.add("Image");
        mFilterDirs.add("0");
        mFilterDirs.add("Cache");
        mFilterDirs.add("iconcache");
        mFilterDirs.add("icons");
        mFilterDirs.add("icon");
        ContentResolver contentResolver = LegoApp.ctx().getContentResolver();
        if (contentResolver != null) {
            // A null handler is passed to the observer's constructor.
            mPhotoContentObserver = new PhotoContentObserver(null);
            contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mPhotoContentObserver);
        }
        mPhotoReaderMgr.registerServerCallback();
    }

    public interface PhotoDirCallback {
        void onResult(List<LocalPhotoDir> photoFileList);
    }

    public int getPhotoHttpServerPort() {
        return mPort;
    }

    private static class SingletonHolder {
        /**
         * Holder idiom: the instance, and with it the observer registration, is created on the
         * first getInstance call, and the JVM runs that initialization once.
         */
        public static final LocalPhotoManager INSTANCE = new LocalPhotoManager();
    }

    public static LocalPhotoManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 查询图片
     * 如果图片数据库改变，需要重新查询图片
     * 其他情况直接使用数据图片数据
     */
    public void fetchPhotos(final PhotoDirCallback cb) {
        if (cb == null) {
            return;
        }
        // Checked before touching the cache so a running query's list is not cleared or handed out
        // half filled.
        synchronized (mLock) {
            if (mIsFetching)
                return;
        }
        // After a media change the cached list is emptied so the check below fails and a new query
        // runs. The flag is reset when that query starts.
        if (mPhotoDBChanged && mPhotoDirs != null) mPhotoDirs.clear();
        // Cache hit: the callback runs synchronously on the caller's thread with the shared list,
        // not a copy.
        if (!ListUtil.isEmpty(mPhotoDirs)) {
            cb.onResult(mPhotoDirs);
            return;
        }
        if (mPhotoDirs == null) {
            mPhotoDirs = new ArrayList<>();
        }
        // Check-and-set under the lock, so of two concurrent callers only one starts a query.
        synchronized (mLock) {
            if (mIsFetching)
                return;
            else
                mIsFetching = true;
        }
        mPhotoDBChanged = false;
        new Thread(new Runnable() {

            @Override
            public void run() {
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver resolver = LegoApp.ctx().getContentResolver();
                Map<String, LocalPhotoDir> map = new HashMap<>();
                // Selection keeps rows with SIZE >= 102400 and orders them newest modified first,
                // so folders and their photos are reached in that order.
                Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.MINI_THUMB_MAGIC}, MediaStore.Images.Media.SIZE + ">=" + BYTE_MIN_SIZE, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
                if (c != null && c.moveToFirst()) {
                    // getColumnIndex returns -1 for a column the cursor lacks.
                    int dataIndex = getIndexByColumName(c, MediaStore.Images.Media.DATA);
                    int idIndex = getIndexByColumName(c, MediaStore.Images.Media._ID);
                    int minIndex = getIndexByColumName(c, MediaStore.Images.Media.MINI_THUMB_MAGIC);
                    do {
                        LocalImage photo = new LocalImage();
                        photo.setPath(getString(c, dataIndex));
                        photo.setId(getLong(c, idIndex));
                        int mini = getInt(c, minIndex);
                        // A MINI_THUMB_MAGIC of 0 means no mini thumbnail is recorded;
                        // getThumbnail asks the provider to build one, and the bitmap is discarded
                        // because only the thumbnail row matters for getThumbList.
                        if (mini == 0) {
                            try {
                                MediaStore.Images.Thumbnails.getThumbnail(resolver, photo.getId(), MediaStore.Images.Thumbnails.MINI_KIND, new BitmapFactory.Options());
                            } catch (Exception e) {
                                LogEx.e(TAG, e);
                            }
                        }
                        //过滤一些目录
                        if (isValidate(photo)) {
                            if (!TextUtils.isEmpty("")) photo.setThumbPath("");
                            putDir(map, photo);
                        }
                    } while (c.moveToNext());
                }
                if (c != null)
                    c.close();
                // Thumbnails are matched after the cursor is closed; a photo with no mini
                // thumbnail row gets a null thumb path.
                Map<Long, String> thumb = getThumbList();
                if (map.values() != null) {
                    for (LocalPhotoDir item : map.values()) {
                        if (item != null && !ListUtil.isEmpty(item.getItems())) {
                            for (LocalPhoto photo : item.getItems()) {
                                if (photo != null) photo.setThumbPath(thumb.get(photo.getId()));
                            }
                        }
                    }
                }
                // mPhotoDirs is filled on this worker thread, but the fetching flag is reset and
                // the callback runs on the main thread.
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (cb != null) {
                            synchronized (mLock) {
                                mIsFetching = false;
                            }
                            cb.onResult(mPhotoDirs);
                        }
                    }
                });
            }
        }, "fetch_local_photo").start();
    }

    /**
     * 获取缩略图列表
     */
    private Map<Long, String> getThumbList() {
        // Builds an image id to thumbnail path map from every MINI_KIND row; if an image has
        // several rows, the last one read wins.
        Map<Long, String> map = new HashMap<>();
        ContentResolver contentResolver = LegoApp.ctx().getContentResolver();
        String[] thumbColumns = new String[]{MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
        String thumbSelection = MediaStore.Images.Thumbnails.KIND + "=?";
        String[] thumbSelectionArgs = new String[]{String.valueOf(MediaStore.Images.Thumbnails.MINI_KIND)};

        Cursor c = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, thumbSelection, thumbSelectionArgs, null);
        if (c == null) return map;
        if (c.moveToFirst()) {
            int thumbIndex = getIndexByColumName(c, MediaStore.Images.Thumbnails.DATA);
            int imageIdIndex = getIndexByColumName(c, MediaStore.Images.Thumbnails.IMAGE_ID);

            do {
                String thumbPath = getString(c, thumbIndex);
                long imageId = getLong(c, imageIdIndex);
                map.put(imageId, thumbPath);
            } while (c.moveToNext());
        }
        c.close();
        return map;
    }

    /**
     * @param dirName
     * @return 根据dirName获取localPhotoDir
     */
    public LocalPhotoDir getLocalPhotoDir(String dirName) {
        // Matches only the folder's last name segment, so with two folders of the same name under
        // different parents the first in list order is returned.
        if (TextUtils.isEmpty(dirName) || mPhotoDirs == null) return null;
        for (LocalPhotoDir dir : mPhotoDirs) {
            if (dirName.equals(dir.getDirName())) return dir;
        }
        return null;
    }

    /**
     * 图片媒体库发生改变
     */
    public void photoDBChanged() {
        mPhotoDBChanged = true;
    }

    /**
     * Accepts a path whose last segment is non-empty and not a filtered name: "/sdcard/DCIM/a.jpg"
     * passes, "/sdcard/DCIM/icon" fails, and a path with no "/" fails.
     */
    private boolean isValidate(LocalImage photo) {
        boolean validate = false;
        if (photo != null && !TextUtils.isEmpty(photo.getPath())) {
            String[] filePath = photo.getPath().split("/");
            if (filePath != null && filePath.length > 1 && !TextUtils.isEmpty(filePath[filePath.length - 1])) {
                validate = true;
                //判断路径最后一段是否在过滤列表中
                for (String fileNames : mFilterDirs) {
                    if (filePath[filePath.length - 1].equalsIgnoreCase(fileNames)) {
                        return false;
                    }
                }
            }

        }
        return validate;
    }

    private void putDir(Map<String, LocalPhotoDir> map, LocalImage photo) {
        // Files missing on disk are skipped even though MediaStore still lists them.
        File photoImage = new File(photo.getPath());
        if (photoImage.exists()) {
            if (mFilterDirs.contains(photoImage.getParentFile().getName())) return;
            // Keyed by the full parent path so same-named folders stay separate, while dirName
            // keeps only the last segment; new folders are appended in the order their newest
            // photo was seen.
            LocalPhotoDir photoDir = map.get(photoImage.getParent());
            if (photoDir == null) {
                photoDir = new LocalPhotoDir();
                photoDir.setDirName(photoImage.getParentFile().getName());
                map.put(photoImage.getParent(), photoDir);
                mPhotoDirs.add(photoDir);
            }
            photoDir.addPhoto(photo);
        }
    }

    private int getIndexByColumName(Cursor c, String name) {
        return c.getColumnIndex(name);
    }

    private String getString(Cursor c, int index) {
        return c.getString(index);
    }

    private int getInt(Cursor c, int index) {
        return c.getInt(index);
    }

    private long getLong(Cursor c, int index) {
        return c.getLong(index);
    }

    private void runOnUIThread(Runnable runnable) {
        mUIHandler.post(runnable);
    }

}
