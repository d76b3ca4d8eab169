package com.taobao.motou.common.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.taobao.motou.dev.model.DevIdc;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes TV screenshots to files: user captures into the public screenshot folder, thumbnails of
 * the history into the folder the history names.
 */
public class PhotoSaveUtil {
    private static final String TAG = "PhotoSaveUtil";

    /**
     * Saves the image bytes of the answer as dir + name, creating dir when needed.
     *
     * @return the file path, or "" when there is nothing to save or writing fails
     */
    public static String saveToImgByBytes(Context context, DevIdc.IdcCmdScreenShotReqResult result, String dir, String name) {
        if (result == null || result.mImgData == null || result.mImgData.length == 0
                || TextUtils.isEmpty(dir) || TextUtils.isEmpty(name)) {
            LogEx.w(TAG, "saveToImgByBytes nothing to save");
            return "";
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            LogEx.w(TAG, "saveToImgByBytes cannot create " + dir);
            return "";
        }
        File file = new File(folder, name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(result.mImgData);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogEx.w(TAG, "saveToImgByBytes failed: " + e);
            file.delete();
            return "";
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The public screenshot folder, ending with a separator.
     */
    public static String getScreenshotPath() {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        return new File(dcim, "Screenshots").getAbsolutePath() + File.separator;
    }

    /**
     * The last path segment of the image URL, or a time-stamped name when there is no URL.
     */
    public static String getScreenshotName(String url) {
        if (!TextUtils.isEmpty(url)) {
            String path = url;
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            String last = path.substring(path.lastIndexOf('/') + 1);
            if (!TextUtils.isEmpty(last)) {
                return last;
            }
        }
        return "Screenshot_" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date()) + ".jpg";
    }
}
