package com.taobao.motou.share.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * WebP copies of local images for casting, kept in the cache dir under the MD5 of the source path.
 */
public class ImageDecoder {
    private static final String TAG = "ImageDecoder";
    private static final String DIR_NAME = "webp";
    private static final int MAX_SIDE = 1920;
    private static final int QUALITY = 80;

    private static File webpFile(String md5) {
        return new File(new File(LegoApp.ctx().getCacheDir(), DIR_NAME), md5 + ".webp");
    }

    /**
     * @return the path of the WebP copy made earlier for md5, "" if there is none
     */
    public static String cachedWebpPath(String md5) {
        File file = webpFile(md5);
        return file.isFile() ? file.getAbsolutePath() : "";
    }

    /**
     * Decodes the image (scaled down so no side exceeds 1920 px) and saves it as WebP.
     * @return the path of the WebP copy, "" if the image cannot be decoded or saved
     */
    public static String saveAsWebP(String path, String md5) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (opts.outWidth / sample > MAX_SIDE || opts.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bmp = BitmapFactory.decodeFile(path, opts);
        if (null == bmp) {
            LogEx.w(TAG, "decode failed: " + path);
            return "";
        }
        File file = webpFile(md5);
        try {
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            boolean ok;
            try {
                ok = bmp.compress(Bitmap.CompressFormat.WEBP, QUALITY, out);
            } finally {
                out.close();
            }
            if (!ok) {
                LogEx.w(TAG, "compress failed: " + path);
                file.delete();
                return "";
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogEx.w(TAG, "save webp failed: " + e);
            file.delete();
            return "";
        } finally {
            bmp.recycle();
        }
    }
}
