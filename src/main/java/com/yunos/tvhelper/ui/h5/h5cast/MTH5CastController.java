/*
 * Supplies the per-site JavaScript and HTML that are injected to cast video from web pages.
 * Resources keyed by host are fetched from an Mtop service, one request per known host, or rebuilt
 * from bundled assets when a host has none. They are cached in resourceMap and handed out through
 * callbacks. loadResource answers from the cache when it can; otherwise it registers a callback
 * for the host key and starts a remote batch. Responses are handled on the main looper: each one
 * fills the cache and resolves its host's callback, and the last one in the batch resolves any
 * callbacks left. The getInjected* and getRootJs methods then fill %name% placeholders in the
 * resource text.
 */
package com.yunos.tvhelper.ui.h5.h5cast;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.h5.util.AssetsUtils;
import com.yunos.tvhelper.ui.h5.util.H5Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MTH5CastController {
    private static final String TAG = "MTH5CastController";
    /**
     * Being false, a cache hit ends loadResource early, and assets are used only when a remote
     * lookup leaves no resource for a host.
     */
    private static final boolean LOAD_FROM_LOCAL = false;
    public static MTH5CastController instance = new MTH5CastController();
    /**
     * Time the last remote batch finished; loadResource compares against it to decide on a
     * background refresh.
     */
    private long lastLoadTime;
    public static MTH5CastController getInstance() {
        return instance;
    }
    public static String UA = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.131 Safari/537.36";
    public interface MTWebPageResourceCallback {
        void onLoadSucceed(MTWebPageResource resource);

        void onLoadFail();
    }

    /**
     * Image placeholder name to base64 content read from assets; it is filled once, in the
     * constructor.
     */
    private Map<String, String> imageMap = new HashMap<>();
    /**
     * Cached resources keyed by their host; lookups match by substring via getResourceInternal.
     */
    private Map<String, MTWebPageResource> resourceMap = new HashMap<>();

    /**
     * The media type is the first key of mapMediaFromType contained in the URL, so that map's
     * iteration order decides when several keys match; the unknown type is the default. It only
     * reads the cache, never starts a load, and may return null.
     */
    public MTWebPageResource getResource(String url) {
        AssertEx.logic(url != null);
        MTWebPagePublic.MediaFromType type = null;
        for (String key : MTWebPagePublic.mapMediaFromType.keySet()) {
            if (url.contains(key)) {
                type = MTWebPagePublic.mapMediaFromType.get(key);
                break;
            }
        }
        if (type == null) {
            LogEx.i(TAG, "getResource not fond host:" + url + " use default");
            type = MTWebPagePublic.MediaFromType.MediaFromTypeUnknown;
        }
        return getResourceInternal(type.hostKey);
    }

    private MTWebPageResource getResourceInternal(String url) {
        for (String key : resourceMap.keySet()) {
            if (!TextUtils.isEmpty(key) && key.contains(url)) {
                return resourceMap.get(key);
            }
        }
        return null;
    }

    /**
     * Removing the callback makes it fire at most once. If the cache has nothing for this host,
     * loadFromLocal clears resourceMap and rebuilds every host from assets, replacing entries
     * stored from earlier responses. The result is then looked up again.
     */
    private void handleCallback(String url) {
        MTWebPageResourceCallback callback = callbacks.remove(url);
        if (callback == null) {
            return;
        }
        boolean fromLocal = false;
        if (LOAD_FROM_LOCAL || getResourceInternal(url) == null) {
            loadFromLocal();
            fromLocal = true;
        }
        LogEx.i(TAG, "handleCallback fromLocal:" + fromLocal + " host:" + url);
        MTWebPageResource resourceInternal = getResourceInternal(url);
        if (resourceInternal == null) {
            callback.onLoadFail();
        } else {
            callback.onLoadSucceed(resourceInternal);
        }
    }

    /**
     * Runs when a batch's outstanding count reaches zero. It resolves every callback still
     * registered, iterating over a copy because handleCallback removes entries.
     */
    private void handleWrapperCallBack() {
        if (callbacks.isEmpty()) {
            return;
        }
        // iterate over a copy: handleCallback removes entries from callbacks
        for (String key : new ArrayList<>(callbacks.keySet())) {
            handleCallback(key);
        }
        callbacks.clear();
    }

    /**
     * Posting Mtop results here keeps the updates to loadingCount, resourceMap and callbacks on
     * the main thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * On success: decrement the count, cache the converted resource under its own host, and
     * resolve the callback keyed by the request URL. At zero, flush the remaining callbacks and
     * stamp lastLoadTime. A request of another type is ignored without decrementing; success
     * checks this after posting, failure before.
     */
    private MtopPublic.IMtopListener<MtopH5CastSiteResp> mTopListener = new MtopPublic.IMtopListener<MtopH5CastSiteResp> () {
        @Override
        public void onMtopSucc(final MtopPublic.MtopBaseReq req, @NonNull final MtopH5CastSiteResp mtopRespDo,
                               MtopPublic.MtopDataSource dataSrc) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (req == null || !(req instanceof MtopH5CastSiteReq)) {
                        return;
                    }
                    loadingCount--;
                    MTWebPageResource res = mtopRespDo.toMTWebPageResource();
                    if (res != null) {
                        resourceMap.put(res.host, res);
                    }
                    MtopH5CastSiteReq mtopReq = (MtopH5CastSiteReq) req;
                    handleCallback(mtopReq.url);
                    if(loadingCount == 0){
                        handleWrapperCallBack();
                        lastLoadTime = System.currentTimeMillis();
                    }
                    LogEx.i(TAG, "onMtopSucc loadingCount:" + loadingCount);
                }
            });
        }

        @Override
        public void onMtopFailed(final MtopPublic.MtopBaseReq req, final MtopPublic.MtopErr mtopErr) {
            if (req == null || !(req instanceof MtopH5CastSiteReq)) {
                return;
            }
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadingCount--;
                    LogEx.i(TAG, "onMtopFailed loadingCount:" + loadingCount);
                    MtopH5CastSiteReq mtopReq = (MtopH5CastSiteReq) req;
                    handleCallback(mtopReq.url);
                    if(loadingCount == 0){
                        handleWrapperCallBack();
                        lastLoadTime = System.currentTimeMillis();
                    }
                }
            });
        }
    };
    /**
     * At most one callback per host key; a second caller for the same key is chained into a
     * wrapper that notifies the earlier one first.
     */
    private Map<String, MTWebPageResourceCallback> callbacks = new HashMap<>();

    /**
     * Worked cases. With a cache hit and the last load six minutes ago, the callback succeeds at
     * once and loadFromRemote(null) refreshes all hosts with no callback. With a cache miss while
     * resourceMap is non-empty, nothing is fetched and the callback fails at once. With a cache
     * miss and an empty map, the callback is registered and a batch is requested.
     */
    public void loadResource(String url, MTWebPageResourceCallback callback) {
        AssertEx.logic(url != null);
        AssertEx.logic(callback != null);
        boolean mustLoadedFromRemote = LOAD_FROM_LOCAL;
        LogEx.i(TAG, "loadResource start... host:" + url);
        MTWebPagePublic.MediaFromType type = null;
        for (String key : MTWebPagePublic.mapMediaFromType.keySet()) {
            if (url.contains(key)) {
                type = MTWebPagePublic.mapMediaFromType.get(key);
                break;
            }
        }
        if (type == null) {
            LogEx.i(TAG, "loadResource not found host:" + url + " use default");
            type = MTWebPagePublic.MediaFromType.MediaFromTypeUnknown;
        }

        MTWebPageResource resource = getResourceInternal(type.hostKey);
        if (resource != null) {
            LogEx.i(TAG, "loadResource from cache");
            callback.onLoadSucceed(resource);
            if(!mustLoadedFromRemote){
                // Five minutes, i.e. 300000 ms.
                long onDelayLoadForFreshInterval = 5 * 60 * 1000;
                if (System.currentTimeMillis() - lastLoadTime > onDelayLoadForFreshInterval) {
                    LogEx.i(TAG, "loadResource 5 mins from last, load remote");
                    loadFromRemote(null);
                }
                return;
            }
        }
        boolean shouldLoadFromRemote = false;
        if (mustLoadedFromRemote || resourceMap.isEmpty()) {
            shouldLoadFromRemote = true;
        }
        if (shouldLoadFromRemote) {
            final MTWebPageResourceCallback prev = callbacks.get(type.hostKey);
            if(prev == null){
                callbacks.put(type.hostKey, callback);
            } else if (prev != callback) {
                callbacks.put(type.hostKey, new MTWebPageResourceCallback() {
                    @Override
                    public void onLoadSucceed(MTWebPageResource res) {
                        prev.onLoadSucceed(res);
                        callback.onLoadSucceed(res);
                    }

                    @Override
                    public void onLoadFail() {
                        prev.onLoadFail();
                        callback.onLoadFail();
                    }
                });
            }
            // If a batch is already in flight this returns at once; the registered callback is
            // then resolved when that batch's count reaches zero.
            loadFromRemote(type.hostKey);
        } else {
            resource = getResourceInternal(type.hostKey);
            if (resource != null) {
                callback.onLoadSucceed(resource);
            } else {
                callback.onLoadFail();
            }
        }
    }

    /**
     * A null resource yields "". The wrapper and main scripts are joined, then placeholders are
     * filled. The device name is escaped for a JS string literal, backslash first so later escapes
     * are not doubled, including U+2028/U+2029, which end lines in JS. The script is a format
     * argument, not the format, so a % inside it is not interpreted; sequence 7 gives "'use
     * strict';\nvar _mt_request_seq=7;" followed by the script.
     */
    public String getInjectedMainJS(MTWebPageResource resource, long requstSeq, boolean hookCreateMedia) {
        if (resource == null) {
            return "";
        }

        String str = resource.wrapperJS + "\n" + resource.mainJS;
        str = str.replace("%controlVariables%", getInjectedControlVariables(resource));
        if (!hookCreateMedia) {
            str = str.replace("%document%", "_mt_getMainDoc()");
        } else {
            str = str.replace("%document%", "document");
        }
        str = str.replace("%playingControlHtmlTpl%", getInjectedControlHtmlTpl(resource.playingControlHtmlTpl));
        str = str.replace("%deviceName%", getDeviceName().replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029"));
        str = String.format(Locale.getDefault(), "'use strict';\nvar _mt_request_seq=%d;%2$s", requstSeq, str);
        return str;
    }

    /**
     * Plain placeholder substitution; resource must be non-null, since controlJS is read without a
     * check.
     */
    public String getInjectedControlJS(MTWebPageResource resource, String injectedControlHtml,
                                       int status, long position, long duration) {
        String str = resource.controlJS;
        str = str.replace("%playingControlHtml%", injectedControlHtml);
        str = str.replace("%status%", String.valueOf(status));
        str = str.replace("%position%", String.valueOf(position));
        str = str.replace("%duration%", String.valueOf(duration));
        return str;
    }

    /**
     * Placeholder sizes are scaled by the larger container-to-target ratio. Container 1920x1080
     * with target 960x720 gives x=2 and y=1.5, so maxScale is 2 and a variable of 100 becomes 50.
     * containerWidth and containerHeight themselves become 960 and 720. A zero target is treated
     * as 1 to avoid dividing by zero, and a missing container size counts as 0. Images are then
     * substituted and newlines stripped.
     */
    public String getInjectedControlHtml(MTWebPageResource resource,
                                         String injectedControlHtmlTpl,
                                         int availableWidth,
                                         int availableHeight,
                                         int desiredTVDeviceWidth,
                                         int desiredTVDeviceHeight) {
        float containerWidth = resource.mapControlHtmlVariables.containsKey("containerWidth")
                ? resource.mapControlHtmlVariables.get("containerWidth").floatValue() : 0f;
        float containerHeight =
                resource.mapControlHtmlVariables.containsKey("containerHeight")
                ? resource.mapControlHtmlVariables.get("containerHeight").floatValue() : 0f;

        if (desiredTVDeviceWidth == 0) {
            desiredTVDeviceWidth = 1;
        }
        if (desiredTVDeviceHeight == 0) {
            desiredTVDeviceHeight = 1;
        }
        float x = containerWidth / desiredTVDeviceWidth;
        float y = containerHeight / desiredTVDeviceHeight;
        float maxScale = x >= y ? x : y;

        String str = injectedControlHtmlTpl;
        for (String key : resource.mapControlHtmlVariables.keySet()) {
            int newValue;
            if (key.equals("containerWidth")) {
                newValue = desiredTVDeviceWidth;
            } else if (key.equals("containerHeight")) {
                newValue = desiredTVDeviceHeight;
            } else {
                float f = resource.mapControlHtmlVariables.get(key).floatValue();
                newValue = (int) (f / maxScale);
            }
            str = str.replace(String.format("%%%s%%", key), String.valueOf(newValue));
        }

        for (String key : imageMap.keySet()) {
            str = str.replace(String.format("%%%s%%", key), imageMap.get(key));
        }

        str = str.replace("\n", "");
        return str;
    }

    /**
     * Uses the resource's rootJS, falling back to the bundled root.js and then to "". Each script
     * is prefixed with H5Util.JS_CALLBACK and has %realLocation% replaced by location.
     */
    public String getRootJs(MTWebPageResource resource, String location) {
        String rootJs = "";
        if (resource != null && resource.rootJS != null) {
            rootJs = H5Util.JS_CALLBACK + "\n" + resource.rootJS.replace("%realLocation%", location);
        } else {
            rootJs = AssetsUtils.getH5CastStr("h5cast/rootpage", "root.js");
            if (rootJs != null) {
                rootJs = H5Util.JS_CALLBACK + "\n" + rootJs.replace("%realLocation%", location);
            } else {
                rootJs = "";
            }
        }
        return rootJs;
    }

    /**
     * Requests still unanswered in the current batch; while it is above zero, no new batch starts.
     */
    private int loadingCount;
    /**
     * The requested host is moved to the front so its request goes out first; a null or unknown
     * host leaves map order. The count is set before sending so each response decrements a correct
     * total.
     */
    private void loadFromRemote(String hostKey) {
        if (loadingCount > 0) {
            return;
        }
        List<String> listHost = new ArrayList<>();
        listHost.addAll(MTWebPagePublic.mapMediaFromType.keySet());
        if (!TextUtils.isEmpty(hostKey) && listHost.contains(hostKey)) {
            listHost.remove(hostKey);
            listHost.add(0, hostKey);
        }
        loadingCount = listHost.size();
        LogEx.i(TAG, "loadFromRemote size:" + loadingCount + " first:" + hostKey);
        for (String key : listHost) {
            MtopH5CastSiteReq req = new MtopH5CastSiteReq();
            req.url = key;
            SupportApiBu.api().mtop().sendReq(req, MtopH5CastSiteResp.class, mTopListener);
        }
    }

    /**
     * Rebuilds one resource per media type from assets under type.jsPath. Control variables are
     * copied from the defaults, so later edits to one resource's map leave the defaults untouched.
     * Every resource shares the same root.js string.
     */
    private void loadFromLocal() {
        resourceMap.clear();
        String rootJS = AssetsUtils.getH5CastStr("h5cast/rootpage", "root.js");
        for (MTWebPagePublic.MediaFromType type : MTWebPagePublic.mapMediaFromType.values()) {
            MTWebPageResource mtWebPageResource = new MTWebPageResource();
            mtWebPageResource.mainJS = AssetsUtils.getH5CastStr(type.jsPath, "main.js");
            mtWebPageResource.controlJS = AssetsUtils.getH5CastStr(type.jsPath, "control.js");
            mtWebPageResource.wrapperJS = AssetsUtils.getH5CastStr(type.jsPath, "wrapper.js");
            mtWebPageResource.playingControlHtmlTpl =
                    AssetsUtils.getH5CastStr(type.jsPath, "playing-control-tpl.html");
            mtWebPageResource.mapControlHtmlVariables = new HashMap<>();
            mtWebPageResource.mapControlHtmlVariables.putAll(MTWebPagePublic.defaultMapControlHtmlVariables);
            mtWebPageResource.rootJS = rootJS;
            mtWebPageResource.from = type.name;
            mtWebPageResource.host = type.hostKey;
            resourceMap.put(type.hostKey, mtWebPageResource);
        }
    }

    /**
     * Placeholder names substituted into control HTML; each must also have a branch in
     * getImageBase64.
     */
    private final String[] imageNameArray = new String[] {
            "startPlayBackgroundImage",
            "moreBackgroundImage",
            "snapshotBackgroundImage",
            "stopBackgroundImage",
            "leftBackgroundImage",
            "pauseBackgroundImage",
            "playBackgroundImage",
            "rightBackgroundImage",
            "volumeBackgroundImage",
            "upBackgroundImage",
            "muteBackgroundImage",
            "downBackgroundImage"
    };

    /**
     * The images are read eagerly, and the static instance is built when the class loads, so this
     * asset reading happens at that point.
     */
    public MTH5CastController() {
        initImageMap();
    }

    private void initImageMap() {
        imageMap.clear();
        for (String imageName : imageNameArray) {
            String imageBase64 = getImageBase64(imageName);
            imageMap.put(imageName, imageBase64);
        }
    }

    private String getImageBase64(String imageName) {
        AssertEx.logic(imageName != null);
        String content = null;
        if (imageName.equals("startPlayBackgroundImage")) {
            content = "play@3x.png";
        } else if (imageName.equals("moreBackgroundImage")) {
            content = "more@3x.png";
        } else if (imageName.equals("snapshotBackgroundImage")) {
            content = "snapshot@3x.png";
        } else if (imageName.equals("stopBackgroundImage")) {
            content = "stop@3x.png";
        } else if (imageName.equals("leftBackgroundImage")) {
            content = "left@3x.png";
        } else if (imageName.equals("pauseBackgroundImage")) {
            content = "pause@3x.png";
        } else if (imageName.equals("playBackgroundImage")) {
            content = "play@3x.png";
        } else if (imageName.equals("rightBackgroundImage")) {
            content = "right@3x.png";
        } else if (imageName.equals("volumeBackgroundImage")) {
            content = "volume@3x.png";
        } else if (imageName.equals("upBackgroundImage")) {
            content = "up@3x.png";
        } else if (imageName.equals("muteBackgroundImage")) {
            content = "mute@3x.png";
        } else if (imageName.equals("downBackgroundImage")) {
            content = "down@3x.png";
        }

        if (content == null) {
            return null;
        }
        String base64Str = AssetsUtils.getImageBase64Str(content);
        return base64Str;
    }

    /**
     * A null or empty template yields "". Otherwise images are substituted and newlines removed,
     * so the result is a single line.
     */
    private String getInjectedControlHtmlTpl(String injectedControlHtmlTpl) {
        String str = "";
        if (!TextUtils.isEmpty(injectedControlHtmlTpl)) {
            str = injectedControlHtmlTpl;
            for (String key : imageMap.keySet()) {
                str = str.replace(String.format("%%%s%%", key), imageMap.get(key));
            }
            str = str.replace("\n", "");
        }
        return str;
    }

    /**
     * Falls back to "MoTou" when no device is selected.
     */
    private String getDeviceName() {
        String name = "MoTou";
        LocalDevPublic.LocalDevice device = LocalDevApiBu.api().getCurrentSelectDevice();
        if (device != null) {
            name = device.displayName;
        }
        return name;
    }

    /**
     * Builds an object literal such as {a:1.000,b:2.500}. Locale.US guarantees '.' as the decimal
     * point. Key order follows HashMap iteration, and an empty map gives {}.
     */
    private String getInjectedControlVariables(MTWebPageResource resource) {
        StringBuffer buffer = new StringBuffer();
        int count = resource.mapControlHtmlVariables.size();
        buffer.append("{");
        int index = 0;
        for (String key : resource.mapControlHtmlVariables.keySet()) {
            buffer.append(String.format(Locale.US, "%s:%.3f", key, resource.mapControlHtmlVariables.get(key)));
            if (index < count - 1) {
                buffer.append(",");
            }
            index++;
        }
        buffer.append("}");
        return buffer.toString();
    }
}
