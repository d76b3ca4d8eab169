/*
 * Keeps a TV screenshot loop running and also offers one-off full-size saves to the phone.
 * startCapture posts mCaptureRunnable on a main-looper Handler; while the device plays, it calls
 * captureTV(false), and mCmdRespHandler answers that IDC screenshot request. That handler decodes
 * the image with Glide and hands the bitmap to registered CaptureCallbacks if the same URL is
 * still playing. It sometimes saves the frame as the history picture, then reschedules the loop.
 * captureToLocal sends a 1920x1080 request answered by mSaveCaptureHandler, which writes the file
 * and toasts the result; stopCapture clears the shared isStartCapture flag and cancels outstanding
 * requests.
 */
package com.taobao.motou.common.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.taobao.motou.ThreadPool;
import com.taobao.motou.common.R;
import com.taobao.motou.common.util.PhotoSaveUtil;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.bridge.MiracastManager;
import com.taobao.motou.dev.funif.IIdcCmdCallback;
import com.taobao.motou.dev.model.DevIdc;
import com.taobao.motou.history.HistoryManager;
import com.taobao.motou.history.HistoryUtils;
import com.taobao.motou.history.model.HistoryItem;
import com.taobao.motou.share.util.ImageUtils;
import com.taobao.motou.share.util.ToastUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.idc.api.IdcApiBu;

import java.util.ArrayList;
import java.util.List;

/**
 * 截屏
 */
public class CaptureMgr {
    private static final String TAG = "CaptureMgr";
    /**
     * Normal gap between loop runs; after sending a request the loop waits three times this (15000
     * ms) unless a response reschedules it sooner.
     */
    private static final int CAPTURE_DELAY_TIME = 5000;
    /**
     * Short retry gap, used when the device is stopped, completed or hurling, or when the playing
     * URL changed before a response arrived.
     */
    private static final int CAPTURE_DELAY_SHORT = 2000;
    /**
     * Lock time for captureToLocal: a second request within this many milliseconds only shows a
     * tip.
     */
    private static final int CAPTURE_INTERVAL = 1000;
    /**
     * Loop gate shared by startCapture, stopCapture, mCaptureRunnable and mCmdRespHandler; both
     * callbacks do nothing once it is false.
     */
    private boolean isStartCapture;
    /**
     * History entry read when the last thumbnail request was sent; the response compares its
     * playUrl with the current request to decide whether to refresh the history picture.
     */
    private HistoryItem lastHistoryItem;

    /**
     * Holder idiom: class initialization creates INSTANCE on the first getInstance call, and the
     * JVM makes that thread-safe.
     */
    private static class SingletonHodler {
        private static final CaptureMgr INSTANCE = new CaptureMgr();
    }

    public static CaptureMgr getInstance() {
        return SingletonHodler.INSTANCE;
    }

    /**
     * Thumbnail size by density: 2.0 or above gives 672x378, otherwise 448x252, both 16:9; any
     * failure reading resources falls back to the smaller size.
     */
    private CaptureMgr() {
        try {
            if (getContext().getResources().getDisplayMetrics().density >= 2) {
                picWidth = 672;
                picHeight = 378;
            } else {
                picWidth = 448;
                picHeight = 252;
            }
        } catch (Exception e) {
            picWidth = 448;
            picHeight = 252;
        }
    }

    /**
     * Answers full-size saves from captureTV(true); a response that is not a screenshot result is
     * only logged.
     */
    IIdcCmdCallback mSaveCaptureHandler = new IIdcCmdCallback() {
        @Override
        public void onResp(final DevIdc.IdcCmdPackageScreenShotReq req, DevIdc.IdcCmdPackageReqResult resp) {
            if (!(resp instanceof DevIdc.IdcCmdScreenShotReqResult)) {
                LogEx.e(TAG, "mSaveCaptureHandler  onResp baseResp error!");
                return;
            }
            final DevIdc.IdcCmdScreenShotReqResult screenShotRsp = (DevIdc.IdcCmdScreenShotReqResult) resp;
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Writing the image runs on the thread pool to keep file I/O off the caller;
                    // the file name is built from the response image URL.
                    final String filePath = PhotoSaveUtil.saveToImgByBytes(getContext(), screenShotRsp, PhotoSaveUtil.getScreenshotPath(), PhotoSaveUtil.getScreenshotName(screenShotRsp.getImageUrl()));
                    LogEx.i(TAG, "mSaveCaptureHandler  saveToImgByBytes:" + filePath);
                    // Back on the main looper for the toast; an empty path from the save means
                    // failure.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.isEmpty(filePath)) {
                                Toast.makeText(getContext(), R.string.vc_capture_fail, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getContext(), R.string.vc_capture_success, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            });
        }
    };

    /**
     * Answers loop thumbnails from captureTV(false). Each path past the first two checks
     * reschedules mCaptureRunnable, replacing the 15000 ms fallback the runnable set; the first
     * two checks leave that fallback in place.
     */
    IIdcCmdCallback mCmdRespHandler = new IIdcCmdCallback() {
        @Override
        public void onResp(final DevIdc.IdcCmdPackageScreenShotReq req, DevIdc.IdcCmdPackageReqResult resp) {
            if (!isStartCapture) {
                return;
            }
            if (!(resp instanceof DevIdc.IdcCmdScreenShotReqResult)) {
                return;
            }
            // While hurling, drop this frame and try again after 5000 ms.
            if (mPlayController.isIsHurling()) {
                mHandler.removeCallbacks(mCaptureRunnable);
                mHandler.postDelayed(mCaptureRunnable, CAPTURE_DELAY_TIME);
                return;
            }
            // req.extra holds the requested URL at send time; if the device now reports another
            // URI, the frame is stale and a retry comes after 2000 ms.
            if (!TextUtils.equals(getCurrentPlayUrl(), req.extra)) {
                LogEx.w(TAG, "capture result, play url changed, continue");
                mHandler.removeCallbacks(mCaptureRunnable);
                mHandler.postDelayed(mCaptureRunnable, CAPTURE_DELAY_SHORT);
                return;
            }
            final DevIdc.IdcCmdScreenShotReqResult screenShotRsp = (DevIdc.IdcCmdScreenShotReqResult) resp;
            SimpleTarget target = new SimpleTarget<Bitmap>() {

                @Override
                public void onLoadStarted(Drawable placeholder) {

                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }

                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                    // The URL is checked again because Glide delivers the bitmap later, and
                    // playback may have switched meanwhile.
                    try {
                        if (TextUtils.equals(getCurrentPlayUrl(), req.extra)) {
                            // Iterating a copy lets a callback register or unregister while being
                            // notified without a ConcurrentModificationException.
                            List<CaptureCallback> list = new ArrayList<CaptureCallback>();
                            list.addAll(captureCallbacks);
                            for (CaptureCallback captureCallback : list) {
                                captureCallback.onCaptureUpdate(bitmap);
                            }
                        } else {
                            LogEx.w(TAG, "onResourceReady play request change, ignore");
                        }
                    } catch (Exception e) {
                        LogEx.w(TAG, "errMs=" + e.getMessage());
                    }
                }
            };
            // Triple-way responses carry the image bytes inline; others give a URL for Glide to
            // fetch. Empty bytes or an empty URL load nothing, but the history step and
            // rescheduling still run.
            if (screenShotRsp.isTripleWay()) {
                if (screenShotRsp.mImgData != null && screenShotRsp.mImgData.length > 0) {
                    ImageUtils.loadImage(getContext(), screenShotRsp.mImgData, -1, true, target);
                } else {
                    LogEx.w(TAG, "triple way: image data is nul or byte size is zero.");
                }
            } else if (!TextUtils.isEmpty(screenShotRsp.getImageUrl())) {
                ImageUtils.loadImage(ImageUtils.with(getContext()), target, screenShotRsp.getImageUrl(), -1, true, false);
            }
            String playUrl = "";
            if (mDeviceBridge.req() != null) {
                playUrl = mDeviceBridge.req().getPlayUrl();
            }
            // Counts consecutive frames for the same history entry; a different or missing URL
            // resets the count to 0.
            if (lastHistoryItem != null && !TextUtils.isEmpty(playUrl) && playUrl.equals(lastHistoryItem.playUrl)) {
                hisPicTime++;
                LogEx.i(TAG, "mCmdRespHandler hisPicTime:" + hisPicTime);
                // Saves only some frames: counts 1, 2 and 3, then 5, 10, 15 and so on, so a long
                // session does not rewrite the picture every cycle.
                if (hisPicTime < 4 || hisPicTime % 5 == 0) {
                    final HistoryItem historyItem = lastHistoryItem;
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            String filePath = PhotoSaveUtil.saveToImgByBytes(getContext(), screenShotRsp, HistoryUtils.getPictureBasePath(), HistoryUtils.getPictureName(historyItem));
                            LogEx.i(TAG, "mCmdRespHandler  saveHistoryImage:" + filePath);
                        }
                    });
                }
            } else {
                hisPicTime = 0;
                LogEx.i(TAG, "mCmdRespHandler historyItem invalid");
            }

            // Normal cadence: next capture 5000 ms after a handled frame.
            mHandler.removeCallbacks(mCaptureRunnable);
            mHandler.postDelayed(mCaptureRunnable, CAPTURE_DELAY_TIME);
        }
    };

    /**
     * Loop body. Paused: wait 5000 ms. Playing and not hurling: capture, then wait 15000 ms as a
     * fallback. Stopped, completed or hurling: retry after 2000 ms. Miracast connected: wait 5000
     * ms without capturing.
     */
    private Runnable mCaptureRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isStartCapture) {
                LogEx.i(TAG, "mCaptureRunnable isStartCapture false");
                return;
            }
            int delay = CAPTURE_DELAY_SHORT;
            if (!mMiracastMgr.isConnected()) {
                DevPlayState playState = mPlayController.getPlayStat();
                if (playState == DevPlayState.PAUSE) {
                    delay = CAPTURE_DELAY_TIME;
                } else if (playState != DevPlayState.STOP && playState != DevPlayState.COMPLETE
                        && !mPlayController.isIsHurling()) {
                    captureTV(false);
                    delay = 3 * CAPTURE_DELAY_TIME;
                }
            } else {
                delay = CAPTURE_DELAY_TIME;
            }
            // Removing itself first keeps at most one pending copy in the queue, even if a
            // response already posted one.
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, delay);
        }
    };

    /**
     * Idempotent: a second call while running keeps the earlier schedule and ignores delayTime;
     * always returns true.
     */
    public boolean startCapture(long delayTime) {
        if (isStartCapture) {
            return true;
        }
        LogEx.i(TAG, "startCapture delayTime:" + delayTime);
        isStartCapture = true;
        mHandler.removeCallbacks(mCaptureRunnable);
        mHandler.postDelayed(mCaptureRunnable, delayTime);
        return true;
    }

    public void stopCapture() {
        if (isStartCapture) {
            LogEx.i(TAG, "stopCapture");
            mHandler.removeCallbacks(mCaptureRunnable);
            isStartCapture = false;
            // Outstanding requests are cancelled only when IDC commands are available; late loop
            // responses are then still dropped by the isStartCapture check.
            if (IdcApiBu.api().isIdcCmdsAvailable()) {
                mDeviceBridge.cancelIdcReqIf(mSaveCaptureHandler);
                mDeviceBridge.cancelIdcReqIf(mCmdRespHandler);
            }
        }
    }

    /**
     * Debounced manual save: mIsInCapturing stays set for CAPTURE_INTERVAL, even when captureTV
     * returns early because no IDC link exists.
     */
    public void captureToLocal() {
        if (mIsInCapturing) {
            ToastUtils.toastShort(R.string.screen_capture_tip);
            return;
        }
        mIsInCapturing = true;
        mHandler.postDelayed(mCaptureDelayRunnable, CAPTURE_INTERVAL);
        captureTV(true);
    }

    /**
     * Sends one screenshot request if the IDC link is up; otherwise nothing is sent and no
     * callback fires.
     */
    private void captureTV(boolean save) {
        if (!mDeviceBridge.isIdcEstablished()) {
            return;
        }
        LogEx.i(TAG, "captureTV save:" + save);
        DevIdc.IdcCmdPackageScreenShotReq req = new DevIdc().new IdcCmdPackageScreenShotReq();
        if (save) {
            req.mResizeW = 1920;
            req.mResizeH = 1080;
            req.mCompressQuality = 90;
            mDeviceBridge.sendIdcCmdReq(req, mSaveCaptureHandler);
            LogEx.e(TAG, "reqID:" + req.mCmdReqID);
        } else {
            // Read before sending so the response can be matched to what was playing at request
            // time.
            lastHistoryItem = HistoryManager.getInstance().getCurrentPlayHistoryItem();
            req.extra = getRequestPlayUrl();
            req.mResizeW = picWidth;
            req.mResizeH = picHeight;
            req.mCompressQuality = 75;
            // Cancelling the previous loop request first leaves at most one outstanding thumbnail
            // request.
            mDeviceBridge.cancelIdcReqIf(mCmdRespHandler);
            mDeviceBridge.sendIdcCmdReq(req, mCmdRespHandler);
        }
    }

    private Runnable mCaptureDelayRunnable = new Runnable() {
        @Override
        public void run() {
            mIsInCapturing = false;
        }
    };

    /**
     * URL the app asked the device to play, or null when there is no request.
     */
    private String getRequestPlayUrl() {
        if (mDeviceBridge.req() != null) {
            return mDeviceBridge.req().getPlayUrl();
        }
        return null;
    }

    /**
     * URI the device reports in its play status, or null when there is no status.
     */
    private String getCurrentPlayUrl() {
        if (mDeviceBridge.getPlayStatus() != null) {
            return mDeviceBridge.getPlayStatus().getMediaInfo().getCurrentUri();
        }
        return null;
    }

    /**
     * Duplicates are skipped through contains, which uses equals; callbacks stay referenced until
     * unregistered.
     */
    public void registerCaptureCallbacks(CaptureCallback callback) {
        if (!captureCallbacks.contains(callback)) {
            captureCallbacks.add(callback);
        }
    }

    public void unregisterCaptureCallbacks(CaptureCallback callback) {
        captureCallbacks.remove(callback);
    }

    private Context getContext() {
        return LegoApp.ctx();
    }

    private boolean mIsInCapturing;
    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();
    private PlayController mPlayController = PlayController.getInstance();
    private MiracastManager mMiracastMgr = MiracastManager.getInstance();
    /**
     * Main-looper handler, so the loop runnable and the toasts run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private List<CaptureCallback> captureCallbacks = new ArrayList<CaptureCallback>();
    private int hisPicTime = 0;
    /**
     * 小窗截屏尺寸，按屏幕密度选择
     */
    private int picWidth;
    private int picHeight;

    public interface CaptureCallback {
        void onCaptureUpdate(Bitmap imageBitmap);
    }
}
