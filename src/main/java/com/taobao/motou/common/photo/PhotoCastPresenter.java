/*
 * Casts local photos to a polled TV device in one of two ways: it gives the device a URL on the
 * phone's own DLNA HTTP server, or it uploads the picture to an HTTP endpoint on the device and
 * casts the uploaded file. The upload route first sends a GET to the device's upload endpoint to
 * learn which files it already holds, matching them by the MD5 of the photo path. It converts the
 * photo to WebP and uploads only when no match exists. The MD5 of the photo being cast is shared
 * state, so the upload callback can tell a finished upload of that photo, which it casts, from a
 * neighbour upload, after which it moves to the next queued position. Follow-up uploads are posted
 * to the main looper, and cancel clears the MD5 and sets a flag that stops the queue.
 */
package com.taobao.motou.common.photo;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.taobao.motou.common.R;
import com.taobao.motou.common.photo.model.LocalPhoto;
import com.taobao.motou.common.photo.model.LocalPhotoDir;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.share.util.CommonUtils;
import com.taobao.motou.share.util.ImageDecoder;
import com.taobao.motou.share.util.ListUtil;
import com.taobao.motou.share.util.ResUtils;
import com.taobao.motou.share.util.ToastUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.dlnadmc.api.DmrDevice;
import com.youku.dlnadmc.api.MTDlnaApi;
import com.youku.dlnadmc.api.PlayRequest;
import com.youku.dlnadmc.callback.DlnaActionCallback;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.utils.http.OkHttp;
import com.yunos.tvhelper.utils.http.OkHttpDef;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoCastPresenter {

    private final String TAG = "PhotoCastPresenter";

    /**
     * Directory whose photos are cast; positions passed to castPhoto and held in the queue index
     * into it.
     */
    private LocalPhotoDir mLocalPhotoDir;

    private final int DELAY = 500;

    /**
     * Handler bound to the main looper; runOnUIThread posts through it so uploadNext, when called
     * from the upload callbacks, runs on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Positions of neighbouring photos still to upload ahead of time, taken from the front by
     * uploadNext; access is guarded by synchronizing on the list itself.
     */
    private List<Integer> mPreUploadPositions = new ArrayList<>();

    /**
     * MD5 of the path of the photo now being cast; while it is empty no upload response counts as
     * the current photo. It is replaced in castPhotoInternal and cleared by cancel.
     */
    private String mCurrentPhotoPathMd5 = "";

    /**
     * Position of the photo being cast, or -1 when there is none; queued positions more than two
     * away from it are dropped.
     */
    private int mCurrentPosition = -1;

    /**
     * Once cancel sets this flag, uploadNext returns without taking a position.
     */
    private boolean mCanceled;

    /**
     * Switching directory resets the current position to -1, because old positions index the
     * previous directory.
     */
    public void setCurrentPhotoDir(LocalPhotoDir localPhotoDir) {
        mLocalPhotoDir = localPhotoDir;
        mCurrentPosition = -1;
    }

    /**
     * Casts without uploading. The device gets a download URL on the phone's DLNA HTTP server
     * naming the directory, file path and position, with both names URL-encoded as UTF-8. A null
     * photo returns at once, and a missing server address shows a network toast instead.
     */
    public void castPhoto(int position) {
        LocalPhoto photo = mLocalPhotoDir.getItem(position);
        if (photo == null) {
            return;
        }
        String imageUrl;
        String baseUrl = MTDlnaApi.getInstance().getHttpServerHostAndPort();
        if (TextUtils.isEmpty(baseUrl)) {
            ToastUtils.toastShort("查看无效网络是否已连接");
            return;
        }
        try {
            // Encoding errors are caught below and end in a log entry and a failure toast.
            imageUrl = baseUrl + "/motouphotocast/downloadimage?" + "&urlfrom=motou_android&dirname="
                    + URLEncoder.encode(mLocalPhotoDir.getDirName(), "utf-8") + "&filename=" + URLEncoder.encode(photo.getPath(), "utf-8")
                    + "&position=" + position;
            castToDevice(imageUrl);
        } catch (Exception e) {
            LogEx.w(TAG, e);
            ToastUtils.toastLong("投照片失败");
        }
    }

    /**
     * Clearing the MD5 means a later upload response no longer matches, so onResponse does not
     * cast it, and the flag stops uploadNext.
     */
    public void cancel() {
        mCanceled = true;
        synchronized (mCurrentPhotoPathMd5) {
            mCurrentPhotoPathMd5 = "";
        }
        mCurrentPosition = -1;

    }

    /**
     * Fills the queue with positions up to two on either side of the current one, clamped to the
     * directory, highest first, and without the current one. For example, current 5 in a directory
     * of 10 gives start 3, end 7 and the queue 7, 6, 4, 3. Current 0 with 2 photos gives just 1.
     */
    private void computePreUploadPositions() {
        if (mLocalPhotoDir == null) {
            return;
        }
        synchronized (mPreUploadPositions) {
            mPreUploadPositions.clear();
            int start = mCurrentPosition - 2;
            int end = mCurrentPosition + 2;
            if (start < 0) {
                start = 0;
            }
            if (end >= mLocalPhotoDir.getCount()) {
                end = mLocalPhotoDir.getCount() - 1;
            }
            for (int i = end; i >= start; --i) {
                if (i != mCurrentPosition) {
                    mPreUploadPositions.add(i);
                }
            }
        }
    }

    /**
     * Takes the front queued position and asks the device which files it holds. It uploads the
     * photo's WebP only when no listed name contains the MD5 of its path. The chain continues only
     * through mUploadCallback calling back here, so a dropped position or a photo already on the
     * device ends it.
     */
    private void uploadNext() {
        final URL url;
        final LocalPhoto photo;
        synchronized (mPreUploadPositions) {
            if (mLocalPhotoDir == null || ListUtil.isEmpty(mPreUploadPositions) || mCanceled) {
                return;
            }
            int position = mPreUploadPositions.remove(0);
            // A position more than two away from the current one is dropped, and the next one is
            // not tried.
            if (Math.abs(position - mCurrentPosition) > 2) {
                return;
            }
            url = getUrl();
            if (url == null) {
                return;
            }
            photo = mLocalPhotoDir.getItem(position);
            if (photo != null && !TextUtils.isEmpty(photo.getPath())) {
                Request jsonRequest = new Request.Builder().url(url.toString()).build();
                // The GET response lists the files already on the device and is checked against
                // the MD5 before any upload.
                OkHttp.getInst().request(jsonRequest, new OkHttpDef.IOkHttpCb.IOkHttpJsonCb() {
                    public void onHttpResp(Request request, JSONObject jobj, Object arg) {
                        String path = photo.getPath();
                        String md5 = CommonUtils.md5(path);
                        String file = getWebpFile(path, md5);
                        String uploadedFile = findUploadedFile(md5, jobj);
                        if (TextUtils.isEmpty(uploadedFile)) {
                            OkHttp.getInst().upload(file, url.toString(), mUploadCallback);
                        }
                    }

                }, null);
            }
        }
    }

    /**
     * Returns the first entry in the files array whose file name contains the MD5. It returns an
     * empty string when the MD5 or the response is missing or nothing matches, and it skips
     * entries that fail to read as objects.
     */
    private String findUploadedFile(String md5, JSONObject jObject) {
        if (TextUtils.isEmpty(md5) || jObject == null) {
            return "";
        }
        JSONArray jFiles = jObject.optJSONArray("files");
        if (jFiles != null) {
            int length = jFiles.length();
            for (int i = 0; i < length; ++i) {
                try {
                    JSONObject jFile = jFiles.getJSONObject(i);
                    if (jFile != null) {
                        String fileName = jFile.optString("file", "");
                        if (!TextUtils.isEmpty(fileName) && fileName.contains(md5)) {
                            return fileName;
                        }
                    }
                } catch (Exception e) {
                    // skip malformed entries
                }
            }
        }
        return "";
    }

    /**
     * Builds an http URL on port 7300 with path /w/upload for the device the bridge is polling.
     * The same URL serves both the GET that lists uploaded files and the upload itself, and it is
     * null when no device or IP is known.
     */
    private URL getUrl() {
        DeviceClient client = DevBridgeManager.getInstance().getDeviceBridge().getPollDevice();
        String ip = client != null ? client.getIp() : null;
        if (TextUtils.isEmpty(ip)) {
            LogEx.w(TAG, "ip is null, client=" + client);
            return null;
        }
        URL url = null;
        try {
            url = new URL("http", ip, 7300, "/w/upload");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;

    }

    /**
     * One callback shared by every upload; it tells the current photo from neighbours by matching
     * file names against mCurrentPhotoPathMd5.
     */
    private OkHttpDef.IOkHttpCb.IOkHttpProgressCallBack mUploadCallback = new OkHttpDef.IOkHttpCb.IOkHttpProgressCallBack() {
        @Override
        public void onFailure(final Request request, final IOException IOException) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // A failed upload of the current photo does not start the next one. Any other
                    // failure, including one without a filename header, moves on to the next
                    // queued position.
                    if (request != null) {
                        String fileName = request.header("filename");
                        if (TextUtils.isEmpty(fileName) || !fileName.contains(mCurrentPhotoPathMd5)) {
                            uploadNext();
                        }
                    }
                }
            });
        }

        @Override
        public void onResponse(Response response) {
            String file = null;
            String fileName = null;
            try {
                // The body is parsed as JSON with the stored path under file; a parse failure
                // leaves fileName null, so the else branch runs.
                String resultString = response.body().string();
                JSONObject object = new JSONObject(resultString);
                file = object.optString("file");
                fileName = CommonUtils.getFileName(file);
            } catch (Exception e) {
                LogEx.w(TAG, e);
            }
            // A response naming the current photo's MD5 is cast right away. Anything else,
            // including an unparsable body or no current photo, continues the queue on the main
            // thread.
            synchronized (mCurrentPhotoPathMd5) {
                if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(mCurrentPhotoPathMd5)
                        && fileName.contains(mCurrentPhotoPathMd5)) {
                    castToDevice(file);
                } else {
                    runOnUIThread(new Runnable() {
                        public void run() {
                            uploadNext();
                        }
                    });
                }
            }
        }

        @Override
        public void onProgress(long progress, long total) {

        }
    };

    /**
     * Starts DLNA playback of the given URL or remote path as an image on the polled device, whose
     * client object is cast to DmrDevice to get its UDN. It returns quietly when no device or path
     * is known; the result callbacks only log, and any exception is printed, not thrown.
     */
    private void castToDevice(String file) {
        try {
            final DeviceClient client = DevBridgeManager.getInstance().getDeviceBridge().getPollDevice();
            if (client == null) {
                LogEx.w(TAG, "client is null.");
                return;
            }
            if (TextUtils.isEmpty(file)) {
                LogEx.w(TAG, "remote file path is null.");
                return;
            }
            PlayRequest request = new PlayRequest();
            request.setUdn(((DmrDevice) client.getClient()).getUdn());

            request.setCallerName(LegoApp.appName());
            request.setCallerOS("android");
            request.setCallerVersion(LegoApp.verName());
            request.setCallerPkg(LegoApp.ctx().getPackageName());
            request.setVideoUrl(file);
            request.setMediaType(PlayRequest.DLNA_MEDIA_TYPE_IMAGE);
            request.setFrom(ResUtils.getString(R.string.channel_name));
            DlnaActionCallback dlnaActionCallback = new DlnaActionCallback() {
                @Override
                public void onSucceed(String str) {
                    LogEx.i(TAG, "startPlay onSucceed");
                }

                @Override
                public void onFail(String str, int i) {
                    LogEx.i(TAG, "startPlay fail errorCode:" + i + " udn:" + str);
                }
            };
            MTDlnaApi.getInstance().startPlay(request, dlnaActionCallback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers a WebP already cached under the MD5 and otherwise converts and saves one. A result
     * made only of digits falls back to the original path, so the original is uploaded.
     */
    private String getWebpFile(String path, String md5) {
        String file = ImageDecoder.cachedWebpPath(md5);
        if (TextUtils.isEmpty(file)) {
            file = ImageDecoder.saveAsWebP(path, md5);
        }
        return !TextUtils.isDigitsOnly(file) ? file : path;
    }

    /**
     * Casts the stored path and then starts uploading the queued neighbours; setFilePath must be
     * called before the runnable runs.
     */
    private class UploadRunnable implements Runnable {

        private String mFilePath;

        public void setFilePath(String path) {
            mFilePath = path;
        }

        @Override
        public void run() {
            castPhotoInternal(mFilePath);
            uploadNext();
        }
    }

    private UploadRunnable mUploadRunnable = new UploadRunnable();

    private void runOnUIThread(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * Records the photo's MD5 as current first, so the upload callbacks can recognise it. It then
     * either casts the copy already on the device or uploads the WebP and lets mUploadCallback
     * cast it once stored. Nothing happens when no device URL is available.
     */
    private void castPhotoInternal(final String filePath) {
        final URL url = getUrl();
        if (url == null) {
            return;
        }
        Request jsonRequest = new Request.Builder().url(url.toString()).build();
        OkHttp.getInst().request(jsonRequest, new OkHttpDef.IOkHttpCb.IOkHttpJsonCb() {
            public void onHttpResp(Request request, JSONObject jobj, Object arg) {
                String md5 = CommonUtils.md5(filePath);
                synchronized (mCurrentPhotoPathMd5) {
                    mCurrentPhotoPathMd5 = md5;
                }
                String file = getWebpFile(filePath, md5);
                //check is upload
                String uploadedFile = findUploadedFile(md5, jobj);
                if (TextUtils.isEmpty(uploadedFile)) {
                    OkHttp.getInst().upload(file, url.toString(), mUploadCallback);
                } else {
                    castToDevice(uploadedFile);
                }
            }

        }, null);
    }
}
