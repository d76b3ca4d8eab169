/*
 * Reads files packed in the app's assets through the application context. One method returns a
 * text asset decoded as UTF-8, and another turns an image under h5cast/images into a PNG data URI.
 * Each method opens the stream, sizes a buffer from available(), reads into it, and closes the
 * stream in finally. Failures are logged and give null.
 */
package com.yunos.tvhelper.ui.h5.util;

import android.text.TextUtils;
import android.util.Base64;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;

import java.io.IOException;
import java.io.InputStream;

public class AssetsUtils {

    private static final String TAG = "AssetsUtils";

    /**
     * Returns the asset at "dir/html5FileName" as text, e.g. ("h5cast", "index.html") opens
     * "h5cast/index.html". Gives null when either argument is empty or when opening or reading
     * throws.
     */
    public static String getH5CastStr(String dir, String html5FileName) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(html5FileName))
            return null;

        String dataString = null;
        InputStream inputStream = null;
        try {
            inputStream = LegoApp.ctx().getResources().getAssets().open(String.format("%s/%s", dir, html5FileName));
            // The buffer is sized from available(), and read() is repeated until it is full or the stream ends.
            byte[] data = new byte[inputStream.available()];
            int total = 0;
            int count;
            while (total < data.length && (count = inputStream.read(data, total, data.length - total)) > 0) {
                total += count;
            }
            // Only the first total bytes are decoded, so a stream that ends early gives a shorter
            // string instead of trailing zero characters.
            dataString = new String(data, 0, total, "UTF-8");
        } catch (Exception e) {
            LogEx.w(TAG, e);
            // Returning from the catch still runs finally, so the stream is closed on this path
            // too.
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogEx.e(TAG, e);
                }
            }
        }
        return dataString;
    }

    /**
     * Builds "data:image/png;base64,<data>" from asset h5cast/images/fileName; the prefix says png
     * whatever the file is. Gives null for an empty name, on any exception, or when the encoding
     * is empty.
     */
    public static String getImageBase64Str(String fileName) {
        if (TextUtils.isEmpty(fileName))
            return null;

        InputStream is = null;
        String base64Str;
        try {
            is = LegoApp.ctx().getResources().getAssets().open(String.format("h5cast/images/%s", fileName));
            int size = is.available();
            byte[] buffer = new byte[size];
            // read() is repeated until the buffer is full or the stream ends; only what was read is encoded.
            int readSize = 0;
            int count;
            while (readSize < size && (count = is.read(buffer, readSize, size - readSize)) > 0) {
                readSize += count;
            }
            if (readSize != size) {
                LogEx.d(TAG, "read size = " + readSize + ",size = " + size);
            }
            // Base64.DEFAULT breaks the output into lines, so the data URI can contain newlines.
            base64Str = Base64.encodeToString(buffer, 0, readSize, Base64.DEFAULT);
        } catch (Exception e) {
            LogEx.e(TAG, e);
            base64Str = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogEx.w(TAG, e);
                }
            }
        }

        // A zero-byte asset encodes to an empty string, so it yields null rather than a bare
        // prefix.
        if (TextUtils.isEmpty(base64Str))
            return null;
        String base64Img = String.format("data:image/png;base64,%s", base64Str);
        return base64Img;
    }

    /**
     * Reads the whole asset at path with a single read(). A short read is only logged; the buffer
     * keeps its full size with an unread zero tail. It is null if opening fails.
     */
    private byte[] getAssetDataByPath(String path) {
        byte[] buffer = null;
        InputStream is = null;
        try {
            is = LegoApp.ctx().getAssets().open(path);
            int size = is.available();
            buffer = new byte[size];
            int readSize = is.read(buffer);
            if (readSize != size) {
                LogEx.e(TAG, "read size = " + readSize + ", file size = " + size);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return buffer;
    }
}
