/*
 * Receives string messages from a web page through a JavaScript interface and turns them into
 * native actions. A message with no "{" is only logged; otherwise it is parsed as JSON and its
 * "event" field picks a handler. Each handler is posted to the main thread. There it either calls
 * the MotouAppActionCallback with fields read from the JSON, or sends a remote key to the current
 * device bridge. Unknown events are ignored, and parse errors are caught and logged.
 */
package com.yunos.tvhelper.ui.h5.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.model.IBKey;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;

import org.json.JSONObject;

public class MotouAppPlugin {
    private String TAG = "MotouAppPlugin";

    private Context mContext;
    private MotouAppActionCallback mMotouAppActionCallback;
    /**
     * Bound to the main looper; JavaScript interface calls arrive on a WebView background thread,
     * so every handler and callback is moved to the UI thread through this.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    public MotouAppPlugin(Context context, MotouAppActionCallback actionCallback) {
        mContext = context;
        mMotouAppActionCallback = actionCallback;
    }

    /**
     * Carries both the Android and the UC WebView annotations, so either engine can expose this
     * method to page scripts.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void postMessage(String params) {
        try {
            // Example: "page ready" is only logged, while {"event":"left"} is parsed; a null
            // params throws here and is caught below.
            if (!params.contains("{")) {
                handleLog(params);
                return;
            }
            Log.i(TAG, "postStringMessage : " + params);
            // Declared final so the posted runnables can capture it and read its fields later on
            // the main thread.
            final JSONObject jsonObject = new JSONObject(params);
            String event = jsonObject.optString("event");
            // optString yields an empty string when "event" is missing, so such a message matches
            // no branch and does nothing.
            if ("locationChange".equals(event)) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleLocationChange(jsonObject);
                    }
                });
            } else if ("gotTitle".equals(event)) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleGotTitle(jsonObject);
                    }
                });
            } else if ("videoResized".equals(event)) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleVideoResized(jsonObject);
                    }
                });
            } else if ("videoSrcChanged".equals(event)) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleVideoSrcChanged(jsonObject);
                    }
                });
            } else if ("right".equals(event)) {
                // "right", "left", "up", "down" and "dpadCenter" become remote key presses, while
                // "stop" and "snapshot" go to the callback.
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleClickRight();
                    }
                });
            } else if ("left".equals(event)) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleClickLeft();
                    }
                });
            } else if ("up".equals(event)) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleClickUp();
                    }
                });
            } else if ("down".equals(event)) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleClickDown();
                    }
                });
            } else if ("stop".equals(event)) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleClickStop();
                    }
                });
            } else if ("snapshot".equals(event)) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleClickSnapshot();
                    }
                });
            } else if ("dpadCenter".equals(event)) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleClickDpadCenter();
                    }
                });
            } else if ("windowTitle".equals(event)) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleWindowTitleChange(jsonObject);
                    }
                });
            } else if ("onPageLoad".equals(event)) {
                // Last known event; any other event value falls through silently.
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleOnPageLoad();
                    }
                });
            }
        } catch (Exception e) {
            LogEx.w(TAG, e);
        }
    }

    private void handleLog(String message) {
        Log.i(TAG, "handleLog : " + message);
    }

    private void handleWindowTitleChange(JSONObject jsonObject) {
        // Each callback handler checks for null, so without a callback these events are dropped.
        if (mMotouAppActionCallback != null) {
            String windowTitle = jsonObject.optString("windowTitle");
            mMotouAppActionCallback.onWindowTitleChange(windowTitle);
        }
    }

    private void handleLocationChange(JSONObject jsonObject) {
        if (mMotouAppActionCallback != null) {
            String location = jsonObject.optString("location");
            mMotouAppActionCallback.onLocationChange(location);
        }
    }

    private void handleGotTitle(JSONObject jsonObject) {
        if (mMotouAppActionCallback != null) {
            String title = jsonObject.optString("title");
            String desc = jsonObject.optString("desc");
            mMotouAppActionCallback.onGotTitle(title, desc);
        }
    }

    private void handleVideoResized(JSONObject jsonObject) {
        if (mMotouAppActionCallback != null) {
            // optInt gives 0 for a missing or non-numeric field, so a message with only x and y
            // reports w and h as 0.
            int x = jsonObject.optInt("x");
            int y = jsonObject.optInt("y");
            int w = jsonObject.optInt("w");
            int h = jsonObject.optInt("h");
            mMotouAppActionCallback.onVideoResized(x, y, w, h);
        }
    }

    private void handleVideoSrcChanged(JSONObject jsonObject) {
        if (mMotouAppActionCallback != null) {
            String playUrl = jsonObject.optString("playUrl");
            String referer = jsonObject.optString("referer");
            String cookie = jsonObject.optString("cookie");
            mMotouAppActionCallback.onVideoSrcChanged(playUrl, referer, cookie);
        }
    }


    private void handleClickLeft() {
        sendKeyClick(IBKey.LEFT);
    }

    private void handleClickRight() {
        sendKeyClick(IBKey.RIGHT);
    }

    /**
     * "up" and "down" map to volume up and down, not to the directional keys.
     */
    private void handleClickUp() {
        sendKeyClick(IBKey.VOLUP);
    }

    private void handleClickDown() {
        sendKeyClick(IBKey.VOLDOWN);
    }

    private void handleClickDpadCenter() {
        sendKeyClick(IBKey.ENTER);
    }

    private void handleClickStop() {
        if (mMotouAppActionCallback != null) {
            mMotouAppActionCallback.onClickStop();
        }
    }

    private void handleClickSnapshot() {
        if (mMotouAppActionCallback != null) {
            mMotouAppActionCallback.onClickSnapshot();
        }
    }

    /**
     * With click support it sends one click and returns that send's result; otherwise it sends a
     * press with true then a release with false and returns true. All callers ignore the result.
     */
    private boolean sendKeyClick(com.taobao.motou.dev.model.IBKey key) {
        IDeviceBridge devRemote = DevBridgeManager.getInstance().getDeviceBridge();
        if (devRemote.supportClickEvent()) {
            return devRemote.sendClickEventIf(key);
        } else {
            devRemote.sendKeyEventIf(key, true);
            devRemote.sendKeyEventIf(key, false);
        }
        return true;
    }

    private void handleOnPageLoad() {
        if (mMotouAppActionCallback != null) {
            mMotouAppActionCallback.onPageLoad();
        }
    }

    /**
     * Receives page events; every method is called on the main thread, through mUiHandler.
     */
    public static interface MotouAppActionCallback {

        public void onPageLoad();

        public void onWindowTitleChange(String windowTitle);

        public void onLocationChange(String location);

        public void onGotTitle(String title, String desc);

        public void onVideoResized(int x, int y, int w, int h);

        public void onVideoSrcChanged(String playUrl, String referUrl, String cookie);

        public void onClickStop();

        public void onClickSnapshot();
    }
}
