/*
 * Maps requests from the DLNA HTTP server to local files in four steps the server drives: info
 * (size and MIME type), open (an integer handle for a new FileInputStream), read by handle, and
 * close by handle. fileOf accepts only the two download paths, an existing regular file named by
 * the filename query, and an extension-based MIME type matching that path's image/ or video/
 * prefix. Read and close check only the handle. Open streams live in a concurrent map keyed by
 * handles from an atomic counter, because the callbacks come from server threads.
 */
package com.taobao.motou.common.photo;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.dlnadmc.MTDlna;
import com.youku.dlnadmc.api.MTDlnaApi;
import com.youku.dlnadmc.callback.ServerCloseCallback;
import com.youku.dlnadmc.callback.ServerGetInfoCallback;
import com.youku.dlnadmc.callback.ServerOpenCallback;
import com.youku.dlnadmc.callback.ServerReadCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves local files to the device through the HTTP server of the DLNA stack on the phone:
 * "/motouphotocast/downloadimage?...&filename=<abs path>" (and downloadvideo for local videos)
 * answers with the bytes of that file. The callbacks run on the server's threads.
 */
public class PhotoReaderManager {
    public static final String VIRTUAL_DIR = "/motouphotocast";
    public static final String PATH_DOWNLOAD_IMAGE = VIRTUAL_DIR + "/downloadimage";
    public static final String PATH_DOWNLOAD_VIDEO = VIRTUAL_DIR + "/downloadvideo";

    /**
     * Handles start at 0 and are unique per open, so -1 can mean failure.
     */
    private final AtomicInteger mNextHandle = new AtomicInteger(0);
    /**
     * A stream stays in the map, with its file open, until the server closes its handle.
     */
    private final Map<Integer, InputStream> mOpened = new ConcurrentHashMap<>();

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Hands the virtual directory and the four content callbacks to the DLNA layer. It passes
     * them to the stack only when the stack starts, so the stack is reset afterwards.
     */
    public void registerServerCallback() {
        MTDlna dlna = MTDlnaApi.getInstance();
        if (null == dlna) {
            LogEx.w(tag(), "no dlna instance");
            return;
        }
        dlna.httpServerAddVirtualDir(VIRTUAL_DIR);
        dlna.httpServerSetGetInfoCallback(mGetInfoCallback);
        dlna.httpServerSetOpenCallback(mOpenCallback);
        dlna.httpServerSetReadCallback(mReadCallback);
        dlna.httpServerSetCloseCallback(mCloseCallback);
        dlna.reset();
    }

    /**
     * The file a request names, or null for another path or a missing file.
     */
    private File fileOf(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        // E.g. "/motouphotocast/downloadimage?&urlfrom=motou_android&filename=%2Fsdcard%2Fa.jpg"
        // gives the image download path and a decoded filename of /sdcard/a.jpg.
        Uri parsed = Uri.parse(uri);
        String path = parsed.getPath();
        if (!PATH_DOWNLOAD_IMAGE.equals(path) && !PATH_DOWNLOAD_VIDEO.equals(path)) {
            return null;
        }
        String fileName = parsed.getQueryParameter("filename");
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        File file = new File(fileName);
        // isFile rejects both missing paths and directories.
        if (!file.isFile()) {
            return null;
        }
        String prefix = PATH_DOWNLOAD_IMAGE.equals(path) ? "image/" : "video/";
        // E.g. a.jpg maps to image/jpeg and passes for downloadimage but not for downloadvideo; an
        // unknown extension gives application/octet-stream, which fails both.
        return mimeTypeOf(file).startsWith(prefix) ? file : null;
    }

    private static String mimeTypeOf(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The extension is lowercased so "A.JPG" maps like "a.jpg"; a name without a dot gets no
        // lookup and falls to application/octet-stream.
        String mime = dot >= 0 ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase()) : null;
        return !TextUtils.isEmpty(mime) ? mime : "application/octet-stream";
    }

    private final ServerGetInfoCallback mGetInfoCallback = new ServerGetInfoCallback() {
        @Override
        public FileInfo onGetInfo(String uri) {
            File file = fileOf(uri);
            LogEx.i(tag(), "info: " + uri + ", file: " + file);
            // Null tells the server that the URI names no servable file.
            return null != file ? new FileInfo(file.length(), mimeTypeOf(file)) : null;
        }
    };

    private final ServerOpenCallback mOpenCallback = new ServerOpenCallback() {
        @Override
        public int onOpen(String uri) {
            File file = fileOf(uri);
            if (null == file) {
                // -1 is the failure value for the server, the same as when opening throws.
                return -1;
            }
            try {
                int handle = mNextHandle.getAndIncrement();
                // A file deleted between the check and this call makes the constructor throw
                // FileNotFoundException, which the IOException catch handles.
                mOpened.put(handle, new FileInputStream(file));
                return handle;
            } catch (IOException e) {
                LogEx.w(tag(), "open failed: " + e);
                return -1;
            }
        }
    };

    private final ServerReadCallback mReadCallback = new ServerReadCallback() {
        @Override
        public int onRead(int handle, byte[] buffer, int offset, int length) {
            InputStream in = mOpened.get(handle);
            // An unknown or already closed handle reads as failure.
            if (null == in) {
                return -1;
            }
            try {
                // At end of file InputStream.read returns -1, the same value used for errors.
                return in.read(buffer, offset, length);
            } catch (IOException e) {
                LogEx.w(tag(), "read failed: " + e);
                return -1;
            }
        }
    };

    private final ServerCloseCallback mCloseCallback = new ServerCloseCallback() {
        @Override
        public void onClose(int handle) {
            // Removing before closing makes a second close of the same handle a no-op.
            InputStream in = mOpened.remove(handle);
            if (null != in) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    };
}
