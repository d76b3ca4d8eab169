/*
 * Shows a web page in a WindVane web view and, when the ENABLE_H5CAST switch is on, prepares any
 * video on that page for casting to a connected device. loadUrl records the target in mRealUrl and
 * loads either that URL or a bundled root page; onPageFinished then calls injectJs, which loads
 * resources for mRealUrl's host and evaluates the root and main scripts. Page scripts report
 * title, size and source through the MotouApp interface or through JSON alerts, filling the
 * current MTWebPageCast record that startPlay hands to the video controller. PlayController
 * progress, matched to this page through isSameVideo, drives the start and stop buttons. Bridge
 * actions named "mtopProxy" and "nativeProxy" are routed to handlers that answer the page with
 * JSON; login and connectivity listeners live from initView to onDestroyView, and bridge and play
 * listeners from onResume to onPause.
 */
package com.yunos.tvhelper.ui.h5.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.util.WVUrlUtil;
import android.taobao.windvane.webview.WVWebChromeClient;
import android.taobao.windvane.webview.WVWebView;
import android.taobao.windvane.webview.WVWebViewClient;
import android.taobao.windvane.webview.WindVaneError;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.motou.DevicesUtils;
import com.taobao.motou.common.play.DevPlayState;
import com.taobao.motou.common.play.IPlayControlView;
import com.taobao.motou.common.play.PayInfo;
import com.taobao.motou.common.play.PlayController;
import com.taobao.motou.common.play.SdkVideoInfoWrapper;
import com.taobao.motou.common.play.VideoInfo;
import com.taobao.motou.common.ut.UTUtils;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.model.DevIdc;
import com.taobao.motou.dev.model.HurlRequest;
import com.taobao.motou.dev.util.AppSourceMgr;
import com.taobao.motou.share.util.ResUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.youku.dlnadmc.api.MediaInfo;
import com.youku.dlnadmc.api.PlayStatus;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.usercenter.passport.PassportManager;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.account.api.AcctPublic;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgBtnsView;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.op.OpUtils;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_close;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.app.ut.AppUt;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.h5.R;
import com.yunos.tvhelper.ui.h5.activity.WindVaneActivity;
import com.yunos.tvhelper.ui.h5.h5cast.MTH5CastController;
import com.yunos.tvhelper.ui.h5.h5cast.MTWebPageCast;
import com.yunos.tvhelper.ui.h5.h5cast.MTWebPagePublic;
import com.yunos.tvhelper.ui.h5.h5cast.MTWebPageResource;
import com.yunos.tvhelper.ui.h5.plugin.H5BridgePlugin;
import com.yunos.tvhelper.ui.h5.plugin.MotouAppPlugin;
import com.yunos.tvhelper.ui.h5.plugin.NativePlugin;
import com.yunos.tvhelper.ui.h5.util.H5MtopUtil;
import com.yunos.tvhelper.ui.h5.util.H5Util;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Holds one web view, one current cast record and the cast control bar. Web view and bridge
 * callbacks update these on the main thread through handlers and runOnUiThread.
 */
@SuppressWarnings("deprecation")
public class H5CastFragment extends BaseWebFragment {

    private static final String TAG = "H5CastFragment";

    /**
     * Read once when the class loads, and never reassigned in this class. It decides whether
     * loadUrl goes through ROOT_PAGE, whether onPageFinished injects scripts, and whether JSON
     * alerts are forwarded to the plugin.
     */
    private static boolean ENABLE_H5CAST = SupportApiBu.api().orange().h5cast().isSupportH5Cast();

    /**
     * Indices given to mLayerLayout.showOneLayer. The empty layer appears when there is no network
     * or no cast resource. The wait layer covers page and resource loading, and the content layer
     * shows the page.
     */
    private static final int LAYER_EMPTY = 0;
    private static final int LAYER_WAIT = 1;
    private static final int LAYER_CONTENT = 2;

    /**
     * With casting on, every loadUrl loads this asset page while the real target stays in
     * mRealUrl. onPageFinished then injects scripts keyed by mRealUrl's host rather than by the
     * URL that actually finished.
     */
    private static final String ROOT_PAGE = "file:///android_asset/h5cast/rootpage/root.html";
    /**
     * onBackPressed loads this page when there is no history left, and onPageFinished treats it as
     * the signal to close. showTitle also treats a title equal to this value as empty.
     */
    private static final String BLANK = "about:blank";

    /**
     * Bundle key under which create stores the serialized UiH5Opt, and from which initView reads
     * it back.
     */
    private static final String EXTRA_H5_OPT = "opt";

    /**
     * Set in initView and cleared in onDestroyView, but cleared only when a web view was created.
     */
    private UiH5Public.UiH5Opt mH5Opt;

    private LayerLayout mLayerLayout;

    private LinearLayout mWebViewContainer;
    private WVWebView mWebView;

    /**
     * Hint shown next to the start button until the user starts a cast once; visibility is driven
     * by updateBarCastStatus and the "first_h5cast_tips" preference.
     */
    private View mFirstPlayTips;
    private View mBarBackBt;
    private View mBarForwardBt;
    private View mBarStartCastBt;
    private View mBarStopCastBt;
    private AppDlg mDlg;

    /**
     * Records the URL passed to the most recent injectJs call that was not empty.
     */
    private String mInjectedUrl;
    /**
     * Latest target passed to loadUrl. shouldOverrideUrlLoading consumes navigation to it without
     * reloading, onLocationChange skips it, and isSameVideo matches the playing track's page URL
     * against it.
     */
    private String mRealUrl;
    /**
     * Gates the connectivity listener: losing the network shows the empty view only while this is
     * true.
     */
    private boolean mIsOnlineCb = false;

    /**
     * Set by onBackPressed just before loading BLANK; onPageFinished finishes the activity when
     * BLANK completes with this set.
     */
    private boolean mLoadFinishToClose = false;

    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds only the activity-finish runnable. onDestroyView can therefore drop all of its
     * messages without touching work posted to mUiHandler.
     */
    private Handler mDelayPlayHandler = new Handler(Looper.getMainLooper());

    /**
     * URL schemes whose links are consumed and ignored in shouldOverrideUrlLoading, instead of
     * being opened through an ACTION_VIEW intent.
     */
    private static List<String> schema_black_list = new ArrayList<>();

    /**
     * The option must be non-null. It is kept in the fragment arguments, so initView can read it
     * back whenever the view is created.
     */
    public static H5CastFragment create(UiH5Public.UiH5Opt h5Opt) {
        AssertEx.logic(h5Opt != null);

        H5CastFragment frag = new H5CastFragment();
        frag.getArgumentsEx(true).putSerializable(EXTRA_H5_OPT, h5Opt);
        return frag;
    }

    /**
     * Static, so one counter serves every instance in the process. Each successful resource load
     * takes the next value, e.g. 1, then 2 on the next page even in another fragment. That value
     * goes into the main script and to openControlFromH5Cast.
     */
    private static long mRequestSequence = 0;
    /**
     * Null from onPageStarted until injectJs finishes loading a resource for the page's host.
     * Every script callback and progress update checks for null first.
     */
    private MTWebPageCast mCurrentPageCast;

    static {
        schema_black_list.add("yykiwi");
        schema_black_list.add("pandatv");
    }

    /**
     * Acts only on MANUAL_LOGIN changes while attached. It sends {"login_status":1} or
     * {"login_status":0} to the page's notify function, wrapped in single quotes inside the
     * script, and posts to the UI thread because the web view must be driven from there.
     */
    private AcctPublic.ITbLoginStatListener mTbLoginStateListener = new AcctPublic.ITbLoginStatListener() {
        @Override
        public void onTbLoginStatChanged(AcctPublic.TbLoginStatChangeReason reason) {
            if (reason == AcctPublic.TbLoginStatChangeReason.MANUAL_LOGIN && getActivity() != null) {
                JSONObject json = new JSONObject();
                if (AcctApiBu.api().tbLogin().isLogined()) {
                    json.put("login_status", 1);
                } else {
                    json.put("login_status", 0);
                }
                final String jsonStr = json.toString();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.evaluateJavascript("javascript:notify('" + jsonStr + "')");
                    }
                });
            }
        }
    };

    /**
     * A NONE connectivity shows the empty view only while mIsOnlineCb is true. Any other
     * connectivity reloads mH5Opt.mUrl, the page first opened rather than the current mRealUrl, so
     * regaining the network returns to the start page.
     */
    private ConnectivityMgr.IConnectivityListener mConnectityListener = new ConnectivityMgr.IConnectivityListener() {

        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType conn) {
            if (conn == ConnectivityMgr.ConnectivityType.NONE) {
                if (mIsOnlineCb) {
                    showEmptyView();
                }
            } else {
                String currentUrl = mH5Opt.mUrl;
                loadUrl(currentUrl);
            }
        }
    };

    /**
     * Created in initWebView and registered as the page's "MotouApp" JavaScript object. onJsAlert
     * also pushes alert messages into it.
     */
    private MotouAppPlugin motouAppPlugin;
    /**
     * Receives the plugin's callbacks. The cast-related ones only write into mCurrentPageCast, and
     * do nothing while no record exists.
     */
    private MotouAppPlugin.MotouAppActionCallback mMotouAppActionCallback = new MotouAppPlugin.MotouAppActionCallback() {
        @Override
        public void onWindowTitleChange(String title) {
            showTitle(title);
        }

        @Override
        public void onLocationChange(String url) {
            // Reloads only when the reported location differs from mRealUrl under
            // H5Util.urlEquals. Without the check, a page reporting its own location would reload
            // in a loop, since loadUrl reloads ROOT_PAGE.
            if (!H5Util.urlEquals(url, mRealUrl)) {
                LogEx.i(TAG, String.format("onLocationChange %s", url));
                loadUrl(url);
            }
        }

        @Override
        public void onClickSnapshot() {

        }

        @Override
        public void onPageLoad() {
            LogEx.i(TAG, "onPageLoad");

        }

        @Override
        public void onGotTitle(String title, String desc) {
            // Title and description are kept for startPlay, which passes them to the video
            // controller.
            if (mCurrentPageCast != null) {
                LogEx.i(TAG, String.format("onGotTitle %s", title));
                mCurrentPageCast.title = title;
                mCurrentPageCast.desc = desc;
            }
        }

        @Override
        public void onVideoResized(int x, int y, int w, int h) {
            // Stores the video geometry, then refreshes the cast bar from the tracked play status.
            // Nothing changes when no resource is cached for the page host.
            if (mCurrentPageCast != null) {
                LogEx.i(TAG, String.format("onVideoResized %d, %d, %d, %d", x, y, w, h));
                mCurrentPageCast.w = w;
                mCurrentPageCast.h = h;
                mCurrentPageCast.x = x;
                mCurrentPageCast.y = y;

                MTWebPageResource resource = MTH5CastController.getInstance().getResource(mCurrentPageCast.pageHost);
                PlayStatus ps = PlayController.getInstance().getTrackPlayStatus();
                int playState;
                if (resource != null) {
                    // True only if a status exists and its media is this page's H5 cast, as
                    // checked by isSameVideo.
                    boolean currentPlaying = ps != null&&isSameVideo(ps.getMediaInfo());
                    if (currentPlaying && (ps.getTransportInfo() != null)
                            && (ps.getPositionInfo() != null)) {


                        // Duration and position are divided by 1000, e.g. 125000 becomes 125.
                        long dt = ps.getMediaInfo().getMediaDuration();
                        long pt =  ps.getPositionInfo().getRelTime();
                        dt = dt == 0 ? 0 : dt / 1000;
                        pt = pt == 0 ? 0 : pt / 1000;

                        // transport state: 2 playing, 4 paused
                        switch (ps.getTransportInfo().getTransportState()) {
                            case 2:
                                playState = MTWebPagePublic.MT_PLAYSTATE_PLAYING;

                                updateBarCastStatus(MTWebPagePublic.CastStatus.CastStatusCasting);
                                break;
                            case 4:
                                playState = MTWebPagePublic.MT_PLAYSTATE_PAUSE;

                                updateBarCastStatus(MTWebPagePublic.CastStatus.CastStatusCasting);
                                break;
                            // Any other transport state means the track is not running, so the bar
                            // goes back to the enabled start button.
                            default:
                                playState = MTWebPagePublic.MT_PLAYSTATE_EXIT;

                                updateBarCastStatus(MTWebPagePublic.CastStatus.CastStatusEnabled);
                                break;
                        }
                    } else {
                        playState = MTWebPagePublic.MT_PLAYSTATE_EXIT;

                        updateBarCastStatus(MTWebPagePublic.CastStatus.CastStatusEnabled);
                    }
                }
            }
        }

        @Override
        public void onVideoSrcChanged(String playUrl, String referer, String cookie) {
            // Stores the source URL plus referer and cookie headers; startPlay sends them as
            // getHeaderString. updateProgress acts only after playUrl is set here.
            if (mCurrentPageCast != null) {
                LogEx.i(TAG, "onVideoSrcChanged playUrl:" + playUrl);
                mCurrentPageCast.playUrl = playUrl;
                mCurrentPageCast.addHeader("referer", referer);
                mCurrentPageCast.addHeader("cookie", cookie);
            }
        }

        @Override
        public void onClickStop() {
            // Asks for confirmation before stopping, the same as the stop button.
            showStopPlayDlg();
        }
    };

    private WVWebChromeClient mWebChromeClient = new WVWebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Page titles feed the title bar; showTitle falls back to the app name for empty or
            // blank titles.
            super.onReceivedTitle(view, title);
            LogEx.i(TAG, "mWebChromeClient onReceivedTitle:" + title);
            showTitle(title);
        }

        // With casting on, an alert whose message is a JSON object with a non-empty "event" is
        // sent to the plugin and cancelled, so no dialog appears. For example, {"event":"x"} is
        // forwarded. Plain text fails to parse and throws, and the catch hands it to the default
        // alert handling, as does JSON without "event".
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            try {
                JSONObject json = JSONObject.parseObject(message);
                String event = json.getString("event");
                if (!TextUtils.isEmpty(event) && ENABLE_H5CAST) {
                    motouAppPlugin.postMessage(message);
                    result.cancel();
                    return true;
                }
            } catch (Exception e) {
                return super.onJsAlert(view, url, message, result);
            }

            return super.onJsAlert(view, url, message, result);
        }
    };

    private WVWebViewClient mWebViewClient = new WVWebViewClient(getContext()) {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every certificate error cancels the load; no prompt is shown.
            handler.cancel();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if ("motou://video_control_js".equals(url) && mCurrentPageCast != null && mCurrentPageCast.pageHost != null) {
                MTWebPageResource resource = MTH5CastController.getInstance().getResource(mCurrentPageCast.pageHost);
                if (resource != null) {
                    try {
                        String jsContent = H5Util.JS_IFRAME_CALLBACK + "\n"
                                + MTH5CastController.getInstance().getInjectedMainJS(resource, mCurrentPageCast.requestSeq, true);

                        // Every Java platform must support UTF-8, so this conversion does not
                        // reach the catch in practice.
                        ByteArrayInputStream input = new ByteArrayInputStream(jsContent.getBytes("UTF-8"));
                        return new WebResourceResponse("text/javascript", "UTF-8", input);
                    } catch (UnsupportedEncodingException e) {
                        LogEx.w(TAG, e);
                    }
                }
            }

            return super.shouldInterceptRequest(view, url);
        }

        // The do/while(false) block lets each case break out with its result. Checks run in this
        // order: the current target is consumed without reloading, then PassportManager may claim
        // the URL, then non-common URLs go to other apps, and common URLs reload through loadUrl.
        // Every consumed URL is logged through commitLoadUrl.
        @Override
        public boolean shouldOverrideUrlLoading(WebView v, String url) {
            boolean ret;
            LogEx.i(TAG, "shouldOverrideUrlLoading: " + url);

            do {

                // Loading the same target again would restart ROOT_PAGE and the injection, so it
                // is consumed.
                if (TextUtils.equals(url, mRealUrl)) {
                    ret = true;
                    break;
                }


                if (PassportManager.getInstance().shouldOverrideUrlLoading(v, url)) {
                    ret = true;
                    break;
                }

                if (!WVUrlUtil.isCommonUrl(url)) {
                    Uri uri = Uri.parse(url);
                    if (uri == null) {
                        ret = super.shouldOverrideUrlLoading(v, url);
                        break;
                    }
                    String scheme = uri.getScheme();

                    if (!schema_black_list.contains(scheme)) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            v.getContext().startActivity(intent);
                            AppUt.commitOpenUri(uri, "webview");
                        } catch (Exception e) {
                            LogEx.e(TAG, "open failed " + url + ": " + e.toString());
                        }
                    }
                    ret = true;
                    break;
                } else {
                    // Common URLs go through loadUrl rather than the web view's own navigation.
                    // That keeps mRealUrl current, and with casting on the root page and injection
                    // restart.
                    loadUrl(url);
                    ret = true;
                    break;
                }
            } while (false);

            if (ret) {
                AppUt.commitLoadUrl(url, "webview");
            }
            return ret;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // While a page loads, images are held back and the wait layer shows. The cast record
            // is dropped and the start button disabled, so a video found on the previous page
            // cannot be cast after navigating away.
            LogEx.i(TAG, "onPageStarted: " + url);

            super.onPageStarted(view, url, favicon);

            view.getSettings().setBlockNetworkImage(true);

            mLayerLayout.showOneLayer(LAYER_WAIT);

            updateBarCastStatus(MTWebPagePublic.CastStatus.CastStatusDisabled);
            mCurrentPageCast = null;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogEx.i(TAG, "onPageFinished: " + url);
            super.onPageFinished(view, url);

            // Lifts the image block that onPageStarted set, then refreshes back/forward and shows
            // the page.
            view.getSettings().setBlockNetworkImage(false);

            updateBarBackForwardStatus();
            mLayerLayout.showOneLayer(LAYER_CONTENT);
            // Any finished page other than BLANK triggers injection for mRealUrl. BLANK with
            // mLoadFinishToClose closes the activity instead; the finish is posted, and earlier
            // pending finishes are removed first so only one runs.
            if (!BLANK.equals(url)) {
                if (ENABLE_H5CAST) {
                    injectJs(mRealUrl);
                }
            } else if (mLoadFinishToClose) {
                mDelayPlayHandler.removeCallbacksAndMessages(null);
                mDelayPlayHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogEx.i(TAG, "onReceivedError: " + description + " url:" + failingUrl);
        }
    };

    private void injectJs(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mInjectedUrl = url;

        URI uri = null;
        try {
            uri = new URI(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri == null) {
            return;
        }
        final String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return;
        }

        mLayerLayout.showOneLayer(LAYER_WAIT);

        MTH5CastController.getInstance().loadResource(
                host,
                new MTH5CastController.MTWebPageResourceCallback() {
                    @Override
                    public void onLoadSucceed(final MTWebPageResource resource) {
                        if (resource != null) {
                            // The record exists only after the resource arrives. Script callbacks
                            // that fire earlier find mCurrentPageCast null and are ignored.
                            mCurrentPageCast = new MTWebPageCast();
                            mCurrentPageCast.requestSeq = ++mRequestSequence;
                            mCurrentPageCast.pageUrl = url;
                            mCurrentPageCast.pageHost = host;
                            mCurrentPageCast.from = resource.from;

                            // inject root.js
                            String rootJs = MTH5CastController.getInstance().getRootJs(resource, url);
                            // The root script is evaluated before the main script, which is built
                            // with the same requestSeq that shouldInterceptRequest later uses.
                            mWebView.evaluateJavascript(rootJs);

                            // inject main.js
                            String mainJs = MTH5CastController.getInstance().getInjectedMainJS(
                                    resource,
                                    mCurrentPageCast.requestSeq,
                                    false
                            );

                            mWebView.evaluateJavascript(mainJs);

                            LogEx.i(TAG, "injectJs root.jsNew Cast created for " + url);
                            mLayerLayout.showOneLayer(LAYER_CONTENT);
                        } else {
                            mLayerLayout.showOneLayer(LAYER_EMPTY);
                        }
                    }

                    @Override
                    public void onLoadFail() {
                        mLayerLayout.showOneLayer(LAYER_EMPTY);
                    }
                }
        );
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        // Reads mH5Opt, so it depends on initView having run.
        return mH5Opt.mUtPage;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);

        // Inflates the cast layout into the content container the base class provides.
        inflater.inflate(R.layout.fragment_h5_cast, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * The option must be read first, because the close element and later reloads depend on it. The
     * cast bar starts disabled. If the web view cannot be built, the wait layer stays up and no
     * login or connectivity listener is registered, which matches onDestroyView's cleanup.
     */
    private void initView(View container) {

        // get opt

        mH5Opt = (UiH5Public.UiH5Opt) getArgumentsEx(false).getSerializable(EXTRA_H5_OPT);
        AssertEx.logic("null h5 opt", mH5Opt != null);

        // init title bar

        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);

        if (mH5Opt.mForceClose) {
            titlebar().setElemAt(new TitleElem_close(), TitlebarDef.TitlebarRoomId.LEFT_2);
        }

        // init views

        mLayerLayout = (LayerLayout) container.findViewById(R.id.layerlayout_wind_vane);

        mBarBackBt = container.findViewById(R.id.go_backward);
        mBarForwardBt = container.findViewById(R.id.go_forward);
        mBarStartCastBt = container.findViewById(R.id.start_cast);
        mFirstPlayTips = container.findViewById(R.id.first_play_tips);
        mBarStopCastBt = container.findViewById(R.id.stop_cast);
        mFirstPlayTips.setOnClickListener(mControlBarClickListener);
        mBarBackBt.setOnClickListener(mControlBarClickListener);
        mBarStartCastBt.setOnClickListener(mControlBarClickListener);
        mBarStopCastBt.setOnClickListener(mControlBarClickListener);
        mBarForwardBt.setOnClickListener(mControlBarClickListener);
        container.findViewById(R.id.go_home).setOnClickListener(mControlBarClickListener);
        updateBarCastStatus(MTWebPagePublic.CastStatus.CastStatusDisabled);

        // init webview

        try {
            mWebView = new WVWebView(this.activity());
        } catch (Exception e) {
            LogEx.e(TAG, "create web view failed: " + e.toString());
            mWebView = null;
        }

        if (mWebView != null) {
            initWebView(mWebView);

            mWebViewContainer = (LinearLayout) container.findViewById(R.id.webview_container);
            // -1 is MATCH_PARENT for both width and height.
            mWebViewContainer.addView(mWebView, new ViewGroup.LayoutParams(-1, -1));

            // This block leaves the flag false. The posted runnable runs on a later main-loop
            // pass, where it sets the app-name title (showTitle treats "" as empty), registers the
            // connectivity listener and sets the flag to true again. Until then a network drop
            // shows no empty view.
            mIsOnlineCb = true;
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTitle("");
                    ConnectivityMgr.getInst().registerConnectivityListener(mConnectityListener);
                    mIsOnlineCb = true;
                }
            }, 0);
            mIsOnlineCb = false;
            // The first layer depends on the network at this moment: empty view with a toast when
            // offline, page content otherwise.
            if (ConnectivityMgr.getInst().getCurrentConnectivity() == ConnectivityMgr.ConnectivityType.NONE) {
                showEmptyView();
            } else {
                mLayerLayout.showOneLayer(LAYER_CONTENT);
            }

            // login state listener
            AcctApiBu.api().tbLogin().registerLoginListener(mTbLoginStateListener);
        } else {
            LogEx.e(TAG, "create webview failed");
            mLayerLayout.showOneLayer(LAYER_WAIT);
        }
    }

    /**
     * Shows the empty layer together with a short no-network toast.
     */
    private void showEmptyView() {
        mLayerLayout.showOneLayer(LAYER_EMPTY);
        final String warn = getString(R.string.empty_no_network);
        Toast.makeText(getActivity(), warn, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops any pending close posted by onPageFinished so it cannot run after the view is
        // gone.
        mDelayPlayHandler.removeCallbacksAndMessages(null);

        // Cleanup runs only when initView built a web view, because the listeners were registered
        // only in that case. A WindVaneError from destroy is logged instead of thrown.
        if (mWebView != null) {
            mWebViewContainer.removeView(mWebView);
            try {
                mWebView.destroy();
            } catch (WindVaneError e) {
                LogEx.e(TAG, "windvane err: " + e.toString());
            }

            ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnectityListener);

            AcctApiBu.api().tbLogin().unregisterLoginListenerIf(mTbLoginStateListener);

            mH5Opt = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bridge and play listeners are active only while the fragment is resumed; onPause removes
        // the same three.
        NativePlugin.registerNativeListener(mNativeListener);
        H5BridgePlugin.registerH5Listener(mWVH5Listener);
        PlayController.getInstance().registerPlayEventListener(mPlayControlView);

        // After 100 ms the first-entry warning and the tips position are handled. showWarnDlg
        // checks mDlg, so repeated resumes do not stack dialogs.
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showWarnDlg();
                layoutFirstPlayTips();
            }
        }, 100);
    }

    @Override
    public void onPause() {
        super.onPause();
        H5BridgePlugin.unregisterH5Listener(mWVH5Listener);
        NativePlugin.unregisterNatvieListener(mNativeListener);
        PlayController.getInstance().unregisterPlayEventListener(mPlayControlView);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // Activity results go to the web view, which dispatches them to its own handlers.
        if (mWebView != null) {
            mWebView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(WVWebView webView) {

        // Both clients are the fields above, so all page events route into this fragment.
        webView.setWebChromeClient(mWebChromeClient);
        webView.setWebViewClient(mWebViewClient);

        // Background colour 0 is fully transparent.
        webView.setBackgroundColor(0);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mode 0 is WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, letting HTTPS pages load HTTP
            // resources.
            webView.getSettings().setMixedContentMode(0);
        }
        // The user agent is the default one as transformed by H5Util.getAppUa.
        webView.getSettings().setUserAgentString(H5Util.getAppUa(webView.getSettings().getUserAgentString()));

        webView.supportJavascriptInterface(true);
        // The plugin is created here, so onJsAlert can forward to it only after the web view is
        // initialised.
        motouAppPlugin = new MotouAppPlugin(getActivity(), mMotouAppActionCallback);
        webView.addJavascriptInterface(motouAppPlugin, "MotouApp");
    }

    /**
     * An empty title or "about:blank" becomes the app name. The title bar is touched only while
     * the view exists and has a centre title element.
     */
    private void showTitle(String title) {
        if (TextUtils.isEmpty(title) || BLANK.equals(title)) {
            title = ResUtils.getString(R.string.app_name);
        }

        if (stat().haveView()) {
            if (titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.CENTER)) {
                titlebar().center(TitleElem_title.class).setTitle(title);
            }
        }
    }

    /**
     * notifyUTEvent matches the page's "type" against these ordinals: 1 is a click, 2 is an event,
     * and 0 or anything else is ignored.
     */
    private enum UT_TYPE {
        UT_UNKONW,
        UT_CLICK,
        UT_EVENT
    }

    private void updatePlayState(int playState) {
        // -1 stands for an unknown position and duration.
        updatePlayState(playState, -1, -1);
    }

    private void updatePlayState(int playState, long current, long total) {
    }

    /**
     * Forward follows the web view's history. Back stays enabled because, with no history left, it
     * closes the page through onBackPressed.
     */
    private void updateBarBackForwardStatus() {
        mBarForwardBt.setEnabled(mWebView.canGoForward());
        mBarBackBt.setEnabled(true);
    }

    /**
     * Swaps the start and stop buttons for the cast state. The first-use tips appear only in
     * states that offer a start and only while "first_h5cast_tips" is still true; every other
     * state hides them. Any state not listed leaves the buttons unchanged.
     */
    private void updateBarCastStatus(MTWebPagePublic.CastStatus stat) {
        final boolean showTips;
        switch (stat) {
            case CastStatusDisabled: // 灰色
                mBarStopCastBt.setVisibility(View.GONE);
                mBarStartCastBt.setVisibility(View.VISIBLE);
                mBarStartCastBt.setEnabled(false);
                showTips = false;

                break;
            case CastStatusEnabled: // 普通投屏
            case CastStatusStartCast: // 开始投屏
            case CastStatusStartCastFailed: // 投屏失败
                mBarStopCastBt.setVisibility(View.GONE);
                mBarStartCastBt.setVisibility(View.VISIBLE);
                mBarStartCastBt.setEnabled(true);
                showTips = true;
                break;
            case CastStatusWaitingTrack: // 等待投屏
                mBarStartCastBt.setVisibility(View.GONE);
                mBarStopCastBt.setVisibility(View.VISIBLE);
                mBarStopCastBt.setEnabled(true);
                showTips = true;
                break;
            case CastStatusCasting: // 播放中
                mBarStartCastBt.setVisibility(View.GONE);
                mBarStopCastBt.setVisibility(View.VISIBLE);
                mBarStopCastBt.setEnabled(true);
                showTips = false;
                break;
            case CastStatusStopping:
                mBarStartCastBt.setVisibility(View.GONE);
                mBarStopCastBt.setVisibility(View.VISIBLE);
                mBarStopCastBt.setEnabled(true);
                showTips = false;
                break;
            default:
                showTips = false;
        }

        if (showTips) {
            if (SpMgr.getInst().foreverSp().getBoolean("first_h5cast_tips", true)) {
                mFirstPlayTips.setVisibility(View.VISIBLE);
            }
        } else {
            mFirstPlayTips.setVisibility(View.GONE);
        }
    }

    /**
     * Only "nativeBack" is handled, and it closes the activity; empty actions or a detached
     * fragment are ignored.
     */
    private NativePlugin.WVNativeListener mNativeListener = new NativePlugin.WVNativeListener() {
        @Override
        public void onWVAction(String action, String params, WVCallBackContext callback) {
            if (!StrUtil.isValidStr(action) || getActivity() == null) {
                return;
            }

            if (action.equals("nativeBack")) {
                getActivity().finish();
            }
        }
    };

    /**
     * Params are parsed as JSON before dispatch; a JSONException answers the page with
     * callback.error(). Actions other than the two proxies are ignored.
     */
    private H5BridgePlugin.WVH5Listener mWVH5Listener = new H5BridgePlugin.WVH5Listener() {
        @Override
        public void onWVAction(String action, String params, WVCallBackContext callback) {
            try {
                JSONObject json = JSONObject.parseObject(params);
                if (action.equals("mtopProxy")) {
                    handleMtop(json, callback);
                } else if (action.equals("nativeProxy")) {
                    handleNative(json, callback);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callback.error();
            }
        }
    };

    /**
     * showLoginUi in responseLoginYoukuAccount receives the bridge callback as an extra argument,
     * and objs[0] must be that WVCallBackContext. The reply has the same shape as
     * responseGetYoukuInfo and is built from the current login state rather than isSuccess, so a
     * cancelled login returns empty strings with code "1".
     */
    private AcctykPublic.IYkManualLoginCb mYkLoginCb = new AcctykPublic.IYkManualLoginCb() {
        @Override
        public void onYkManualLoginComplete(boolean isSuccess, Object... objs) {
            JSONObject json = new JSONObject();
            json.put("code", "1");
            JSONObject data = new JSONObject();
            WVCallBackContext callback = (WVCallBackContext) objs[0];
            if (AcctykApiBu.api().ykLogin().isLogined()) {
                data.put("nickname", AcctykApiBu.api().ykLogin().getLoginParams().name);
                data.put("yktk", AcctykApiBu.api().ykLogin().getLoginParams().yktk);
            } else {
                data.put("nickname", "");
                data.put("yktk", "");
            }
            json.put("data", data);
            callback.success(json.toJSONString());
        }
    };

    private View.OnClickListener mControlBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stop and start are posted to mUiHandler so they run after the click returns.
            if (v.getId() == R.id.stop_cast) {
                // stop casting, back to early state
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showStopPlayDlg();
                    }
                });

            } else if (v.getId() == R.id.start_cast
                    || v.getId() == R.id.first_play_tips) {
                // start casting
                mFirstPlayTips.setVisibility(View.GONE);
                // The tips flag is written with commit, so the tips are hidden for good from the
                // first start onward.
                SpMgr.getInst().foreverSp().edit().putBoolean("first_h5cast_tips", false).commit();
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startPlay();
                    }
                });
            } else if(v.getId() == R.id.go_backward) {
                // onBackPressed returns true whenever a web view exists, so this finish runs only
                // without a web view and when the base class declines.
                if(onBackPressed()) {
                }else if(getActivity()!=null) {
                    getActivity().finish();
                }
            }else if(v.getId() == R.id.go_forward) {
                if(mWebView!=null&&mWebView.canGoForward()) {
                    mWebView.goForward();
                }
            }else if(v.getId() == R.id.go_home) {
                // Opens the video control screen with no video arguments.
                BaseActivity activity = (BaseActivity)getActivity();
                UiApiBu.video().openControl(activity, null, null,null, 0);
                return;
            }
        }
    };

    /**
     * Only updateProgress does anything; the other callbacks are left empty.
     */
    private IPlayControlView mPlayControlView = new IPlayControlView() {
        @Override
        public void onDeviceChanged() {

        }

        @Override
        public void updateProgress(long start, long total) {
            // Runs only after the page reported a source URL. Times are converted from
            // milliseconds to seconds, e.g. 90500 becomes 90. When the track is not this page's
            // video or is in another state, the position and total are reset to 0 and the start
            // button is enabled again.
            if (mCurrentPageCast != null && !TextUtils.isEmpty(mCurrentPageCast.playUrl)) {
                PlayStatus ps = PlayController.getInstance().getTrackPlayStatus();
                int playState;
                boolean currentPlaying = ps != null&&isSameVideo(ps.getMediaInfo());
                if (currentPlaying && (ps.getTransportInfo() != null)
                        && (ps.getPositionInfo() != null)) {

                    total = total == 0 ? 0 : total / 1000;
                    start = start == 0 ? 0 : start / 1000;
                    // transport state: 2 playing, 4 paused
                    switch (ps.getTransportInfo().getTransportState()) {
                        case 2:
                            playState = MTWebPagePublic.MT_PLAYSTATE_PLAYING;

                            updateBarCastStatus(MTWebPagePublic.CastStatus.CastStatusCasting);
                            break;
                        case 4:
                            playState = MTWebPagePublic.MT_PLAYSTATE_PAUSE;

                            updateBarCastStatus(MTWebPagePublic.CastStatus.CastStatusCasting);
                            break;
                        default:
                            playState = MTWebPagePublic.MT_PLAYSTATE_EXIT;
                            start = 0;
                            total = 0;

                            updateBarCastStatus(MTWebPagePublic.CastStatus.CastStatusEnabled);
                            break;
                    }
                } else {
                    playState = MTWebPagePublic.MT_PLAYSTATE_EXIT;
                    start = 0;
                    total = 0;

                    updateBarCastStatus(MTWebPagePublic.CastStatus.CastStatusEnabled);
                }


                updatePlayState(playState, start, total);
            }
        }

        @Override
        public void setDeviceTitleStateIcon(boolean isConn, boolean updateHost) {

        }

        @Override
        public void updateDeviceTitle() {

        }

        @Override
        public void setPlayState(DevPlayState pInfo) {

        }

        @Override
        public void setDefinitionVideo(VideoInfo v) {

        }

        @Override
        public void setDefinition(String type) {

        }

        @Override
        public void sendHurlUT(String ev) {

        }

        @Override
        public void refreshMiraCastStatus() {

        }

        @Override
        public void resumeProjControlSuccess(SdkVideoInfo info, boolean vip) {

        }

        @Override
        public void resumeProjControlFail(VideoRequestError err) {

        }

        @Override
        public void showUpsErrorInfo(VideoRequestError error) {

        }

        @Override
        public void showCompleteUI() {

        }

        @Override
        public void checkDefinitionClickable() {

        }

        @Override
        public void showVideoInfo(VideoInfo info) {

        }

        @Override
        public void showVideoPic(String url) {

        }

        @Override
        public void showVideoTitle(String s) {

        }

        @Override
        public void showVideoData(String nick, String pic, String uid, String vid) {

        }

        @Override
        public void updateCommonInfo(HurlRequest ps) {

        }

        @Override
        public void updateSourceInfo(AppSourceMgr.ClientApp info) {

        }

        @Override
        public void onPlayReqResult(int errcode) {

        }

        @Override
        public void showPlayLoading(boolean show) {

        }

        @Override
        public void showTrial(PayInfo payInfo) {

        }

        @Override
        public void setLanguages(SdkVideoInfoWrapper vinfo) {

        }

        @Override
        public void registerMiracastConnectivityListener() {

        }

        @Override
        public void showPlayNextView(boolean show) {

        }

        @Override
        public void checkDevConnectState(boolean checkNow) {

        }
    };

    /**
     * Marks the bar as starting, then hands the page URL, video URL, title, description, source,
     * header string and requestSeq to the video controller. isSameVideo later uses that page URL
     * to recognise the track. The click is then logged.
     */
    private void startPlay() {
        updatePlayState(MTWebPagePublic.MT_PLAYSTATE_STARTPLAY);
        updateBarCastStatus(MTWebPagePublic.CastStatus.CastStatusStartCast);

        UiApiBu.video().openControlFromH5Cast((BaseActivity) getActivity(),
                mCurrentPageCast.playUrl,
                0,
                mCurrentPageCast.pageUrl,
                mCurrentPageCast.title,
                mCurrentPageCast.desc,
                mCurrentPageCast.from,
                mCurrentPageCast.getHeaderString(),
                mCurrentPageCast.requestSeq
        );
        UTUtils.h5castClick(mCurrentPageCast.pageUrl);
    }

    /**
     * "method" names the API and "params" is its argument string. Without a valid method the
     * request is dropped and the page gets no reply; otherwise H5MtopUtil answers through the
     * callback.
     */
    private void handleMtop(JSONObject json, WVCallBackContext callback) {
        String api = null;
        String params;
        try {
            api = json.getString("method");
            params = json.getString("params");
        } catch (JSONException e) {
            e.printStackTrace();
            params = null;
        }

        if (!StrUtil.isValidStr(api)) {
            return;
        }

        H5MtopUtil.getInst().sendMtopRequest(api, params, true, callback);
    }

    /**
     * Dispatches on "method". Cases that need input read the "params" string. An unknown or empty
     * method is only logged and never answered, so the page's callback stays pending.
     */
    private void handleNative(JSONObject json, WVCallBackContext callback) {
        String action = null;
        String params;
        try {
            action = json.getString("method");
            params = json.getString("params");
        } catch (JSONException e) {
            e.printStackTrace();
            params = null;
        }
        if (!StrUtil.isValidStr(action)) {
            return;
        }

        switch (action) {
            case "common.getDeviceInfo":
                responseDeviceInfo(callback);
                break;
            case "common.getConnectDevice":
                responseConnectDevice(callback);
                break;
            case "common.closePage":
                if (getActivity() != null) {
                    getActivity().finish();
                }
                // The reply is sent after finish; finish only schedules the close.
                callback.success();
                break;
            case "common.getTVSystemInfo":
                responseTVSystemInfo(callback);
                break;
            case "common.getUserInfo":
                responseUserInfo(callback);
                break;
            case "common.appInfo":
                responseAppInfo(callback);
                break;
            case "common.tryLogin":
                responseTryLogin(callback);
                break;
            case "common.isLogin":
                responseIsLogin(callback);
                break;
            case "common.openNewPage":
                responseNewPage(callback, params);
                break;
            case "common.openBizType":
                responseOpenBizType(callback, params);
                break;
            case "common.notifyUTEvent":
                responseNotifyUtEvent(params);
                break;
            case "common.startScanConnect":
                responseStartScanConnect();
                break;
            case "common.getNetworkType":
                responseNetworkType(callback);
                break;
            case "common.setAppDownloadFirst":
                responseSetAppDownloadFirst(params, callback);
                break;
            case "common.isAppInstalled":
                responseIsAppInstalled(params, callback);
                break;
            case "common.isAppDownloadFirst":
                responseIsAppDownloadFirst(params, callback);
                break;
            case "common.installTvApk":
                responseInstallTvApk(callback, params);
                break;
            case "common.toast":
                responseTvhToast(params,callback);
                break;
            case "common.getYoukuLoginInfo":
                responseGetYoukuInfo(params,callback);
                break;
            case "common.loginYoukuAccount":
                responseLoginYoukuAccount(params,callback);
                break;
            default:
                LogEx.i(TAG, "unknow action " + action);
                break;
        }
    }

    /**
     * "network" is the connectivity enum's name in lower case, e.g. NONE becomes "none".
     */
    private void responseDeviceInfo(WVCallBackContext callback) {
        JSONObject deviceInfo = new JSONObject();
        deviceInfo.put("deviceID", SupportApiBu.api().taid().getTaid());
        deviceInfo.put("platform", Build.VERSION.RELEASE);
        deviceInfo.put("model", Build.MODEL);
        String net = ConnectivityMgr.getInst().getCurrentConnectivity().name().toLowerCase(Locale.getDefault());
        deviceInfo.put("network", net);
        deviceInfo.put("ttid", LegoApp.ttid());

        callback.success(deviceInfo.toString());
    }

    /**
     * Code 0 means no device link; code 1 adds the linked device's name, address, model and uuid
     * under "data".
     */
    private void responseConnectDevice(WVCallBackContext callback) {
        try {
            JSONObject object = new JSONObject();
            if (!DevBridgeManager.getInstance().getDeviceBridge().isIdcEstablished()) {
                object.put("code", 0);
            } else {
                DevIdc.IdcInfo connected = DevBridgeManager.getInstance().getDeviceBridge().getEstablishedDevIdcInfo();
                object.put("code", 1);
                JSONObject data = new JSONObject();
                data.put("devName", connected.mDevName);
                data.put("ip", connected.mDevAddr);
                data.put("model", connected.mDevModel);
                data.put("uuid", connected.mDevUuid);
                object.put("data", data);
            }
            callback.success(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When logged out the fields are empty strings rather than missing.
     */
    private void responseUserInfo(WVCallBackContext callback) {
        try {
            JSONObject object = new JSONObject();
            if (!AcctApiBu.api().tbLogin().isLogined()) {
                object.put("nick", "");
                object.put("head_url", "");
            } else {
                object.put("nick", AcctApiBu.api().tbLogin().getLoginParams().nick);
                object.put("head_url", AcctApiBu.api().tbLogin().getLoginParams().headPicLink);
            }
            callback.success(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 1 means logged in and 0 means logged out.
     */
    private void responseIsLogin(WVCallBackContext callback) {
        try {
            JSONObject object = new JSONObject();
            if (AcctApiBu.api().tbLogin().isLogined()) {
                object.put("code", 1); // 已登陆
            } else {
                object.put("code", 0);
            }
            callback.success(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The codes here are the reverse of responseIsLogin: 0 means already logged in, and 1 means a
     * login was needed. The login UI opens only while the view exists, but the reply is sent
     * either way.
     */
    private void responseTryLogin(WVCallBackContext callback) {
        JSONObject object = new JSONObject();
        if (AcctApiBu.api().tbLogin().isLogined()) {
            object.put("code", 0); // 已登陆
        } else {
            object.put("code", 1);
            if (stat().haveView()) {
                AcctApiBu.api().tbLogin().showLoginUi(activity(), null);
            }
        }
        callback.success(object.toString());
    }

    /**
     * Expects {"type":n,"name":...,"data":{...}}; every value in "data" is copied as a string into
     * the properties. For example, type 1 with name "x" goes to ctrlClicked("x", props). Missing
     * or unparseable params, or any other type, send nothing. No reply is given.
     */
    private void responseNotifyUtEvent(String params) {
        LogEx.i(TAG, "params info:" + params);
        JSONObject json = JSONObject.parseObject(params);
        if (json == null) {
            return;
        }
        Properties properties = new Properties();
        int typeInt = json.getIntValue("type");
        String utEvent = json.getString("name");
        JSONObject data = json.getJSONObject("data");
        if (data != null) {
            for (String key : data.keySet()) {
                properties.setProperty(key, data.getString(key));
            }
        }

        if (typeInt == UT_TYPE.UT_CLICK.ordinal()) {
            SupportApiBu.api().ut().ctrlClicked(utEvent, properties);
        } else if (typeInt == UT_TYPE.UT_EVENT.ordinal()) {
            SupportApiBu.api().ut().commitEvt(utEvent, properties);
        }
    }

    private void responseNetworkType(WVCallBackContext callback) {
        JSONObject obj = new JSONObject();
        try {
            // Uses the enum's toString, not the lower-cased name that responseDeviceInfo sends.
            obj.put("connect_type",ConnectivityMgr.getInst().getCurrentConnectivity().toString());
            callback.success(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the "info" text from params as a short toast and replies with code "1".
     */
    private void responseTvhToast(String param,WVCallBackContext callback) {
        JSONObject paramJson = JSON.parseObject(param);
        String info = paramJson.getString("info");
        Toast.makeText(getContext(), info, Toast.LENGTH_SHORT).show();
        JSONObject json = new JSONObject();
        json.put("code", "1");
        callback.success(json.toJSONString());
    }

    /**
     * Always replies with code "1"; the nickname and token are empty strings when not logged in.
     */
    private void responseGetYoukuInfo(String param,WVCallBackContext callback) {
        JSONObject json = new JSONObject();
        json.put("code", "1");
        JSONObject data = new JSONObject();
        if (AcctykApiBu.api().ykLogin().isLogined()) {
            data.put("nickname", AcctykApiBu.api().ykLogin().getLoginParams().name);
            data.put("yktk", AcctykApiBu.api().ykLogin().getLoginParams().yktk);
        } else {
            data.put("nickname", "");
            data.put("yktk", "");
        }
        json.put("data", data);
        callback.success(json.toJSONString());
    }

    /**
     * Logged in: replies at once with the account data. Otherwise the login UI is shown with the
     * callback attached for mYkLoginCb to answer later. Without a view, nothing is shown and no
     * reply is sent.
     */
    private void responseLoginYoukuAccount(String param,WVCallBackContext callback) {
        if (AcctykApiBu.api().ykLogin().isLogined()) {
            responseGetYoukuInfo(param,callback);
        } else {
            if (stat().haveView()) {
                AcctykApiBu.api().ykLogin().showLoginUi(activity(), mYkLoginCb, callback);
            }
        }
    }

    private void showStopPlayDlg() {
        // Returns when the fragment is not attached, since the dialog needs the activity as
        // caller.
        if (!isAdded()) {
            return;
        }

        AppDlg dlg = new AppDlg();
        dlg.setCaller(activity());
        dlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));

        DlgBtnsView btns = dlg.setDlgListener(new DlgDef.IAppDlgListener() {

            @Override
            public void onBtnClicked(AppDlg dlg, DlgDef.DlgBtnId dlgBtnId, Object cookie) {
                // Only the positive button stops playback; both buttons and a cancel dismiss the
                // dialog.
                if (dlgBtnId == DlgDef.DlgBtnId.POSITIVE) {
                    realStopPlay();
                }

                dlg.dismissIf();
            }

            @Override
            public void onCancelled(AppDlg dlg) {
                dlg.dismissIf();
            }

        }).dlgView().setTitle(R.string.vc_cancel_projection_tips).btns().reset();

        btns.setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.vc_positive, null);
        btns.setHighlightedBtn(DlgDef.DlgBtnId.POSITIVE);
        btns.setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.vc_negative, null);

        dlg.showAsPopup();
    }

    /**
     * Sets the tips' right margin to (width * 3 / 4 - sketch_328) / 2 in integer pixels, with a
     * minimum of 0. For a width of 1080 and a dimension of 656 that is (810 - 656) / 2 = 77; a
     * dimension of 900 gives -45, which becomes 0.
     */
    private void layoutFirstPlayTips() {
        if (!isAdded()) {
            return;
        }

        final Rect screen = DevicesUtils.getScreenSize();
        if (screen == null) {
            return;
        }

        final float landscapeTipsLeft = (screen.width() * 3 / 4 - ResUtils.getDimensionPixelSize(R.dimen.sketch_328)) / 2;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mFirstPlayTips.getLayoutParams();
        lp.rightMargin = landscapeTipsLeft < 0 ? 0 : (int) landscapeTipsLeft;
        mFirstPlayTips.setLayoutParams(lp);
    }

    /**
     * Shown only while "first_enter_h5cast" is true, and once per fragment because mDlg is never
     * reset. Continue clears the flag permanently. The negative button or a cancel closes the
     * activity, and the warning returns on the next visit.
     */
    private void showWarnDlg() {
        if (SpMgr.getInst().foreverSp().getBoolean("first_enter_h5cast", true) && mDlg == null) {
            mDlg = new AppDlg();

            mDlg.setCaller(activity());
            mDlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));

            DlgBtnsView btns = mDlg.setDlgListener(new DlgDef.IAppDlgListener() {

                @Override
                public void onBtnClicked(AppDlg dlg, DlgDef.DlgBtnId dlgBtnId, Object cookie) {
                    if (dlgBtnId == DlgDef.DlgBtnId.NEGATIVE) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    } else {
                        SpMgr.getInst().foreverSp().edit().putBoolean("first_enter_h5cast", false).commit();
                    }

                    dlg.dismissIf();
                }

                @Override
                public void onCancelled(AppDlg dlg) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }

            }).dlgView().setTitle(R.string.warn_title).setMsg(R.string.warn_msg).btns().reset();

            btns.setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.warn_continue, null);
            btns.setHighlightedBtn(DlgDef.DlgBtnId.POSITIVE);
            btns.setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.vc_negative, null);

            mDlg.showAsPopup();
        }
    }

    /**
     * The argument is a package name; NameNotFoundException means the package is not installed.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = LegoApp.ctx().getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Stops the track through PlayController; the bar is updated by later progress callbacks.
     */
    private void realStopPlay() {
        updatePlayState(MTWebPagePublic.MT_PLAYSTATE_EXIT);

        PlayController.getInstance().stopPlay();
    }

    private void responseInstallTvApk(WVCallBackContext callback, String params) {
        JSONObject json = JSON.parseObject(params);

        // Without a device link, the device picker opens and the page gets no reply.
        if (!DevBridgeManager.getInstance().getDeviceBridge().isIdcEstablished()) {
            UiApiBu.trunk().openDevpicker(getActivity());
            return;
        }

        String packageName = json.getString("packageName");
        String apkUrl = json.getString("apkUrl");
        String appName = json.getString("appName");
        if (!StrUtil.isValidStr(packageName)) {
            LogEx.i(TAG, "install pp apk invalid packageName");
            return;
        }
    }

    /**
     * Stores package name and version only when valid. isFirst is stored as given, and an absent
     * value becomes null, which SharedPreferences.Editor.putString treats as remove. In that case
     * responseIsAppDownloadFirst later reads its default "1". The reply echoes the valid values
     * under code 1.
     */
    private void responseSetAppDownloadFirst(String params, WVCallBackContext callback) {
        try {
            JSONObject object = JSONObject.parseObject(params);
            String packageName = object.getString("packageName");
            String versionCode = object.getString("versionCode");
            String isFirst = object.getString("isFirst");
            if (StrUtil.isValidStr(packageName)) {
                SpMgr.getInst().foreverSp().edit().putString("app_download_first_packagename", packageName).apply();
            }

            if (StrUtil.isValidStr(versionCode)) {
                SpMgr.getInst().foreverSp().edit().putString("app_download_first_versioncode", versionCode).apply();
            }
            SpMgr.getInst().foreverSp().edit().putString("app_download_first", isFirst).apply();

            JSONObject retObj = new JSONObject();
            JSONObject data = new JSONObject();
            if (StrUtil.isValidStr(packageName)) {
                data.put("packageName", packageName);
            }
            if (StrUtil.isValidStr(versionCode)) {
                data.put("versionCode", versionCode);
            }
            retObj.put("code", 1);
            retObj.put("data", data);
            callback.success(retObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing package name replies code "0" with no data. Otherwise both "code" and
     * "data.installed" are "1" or "0" strings from the package lookup.
     */
    private void responseIsAppInstalled(String params, WVCallBackContext callback) {
        try {
            JSONObject object = JSONObject.parseObject(params);
            String packageName = object.getString("packageName");
            if (!StrUtil.isValidStr(packageName)) {
                JSONObject retObj = new JSONObject();
                retObj.put("code", "0");
                callback.success(retObj.toString());
                return;
            }

            JSONObject retObj = new JSONObject();
            JSONObject ret = new JSONObject();

            if (appInstalledOrNot(packageName)) {
                retObj.put("code", "1");
                ret.put("installed", "1");
            } else {
                ret.put("installed", "0");
                retObj.put("code", "0");
            }
            retObj.put("data", ret);
            callback.success(retObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * "firstDownload" is one stored value shared by all packages, defaulting to "1". appName and
     * packageName are echoed back only when valid.
     */
    private void responseIsAppDownloadFirst(String params, WVCallBackContext callback) {
        try {
            JSONObject object = JSONObject.parseObject(params);
            JSONObject ret = new JSONObject();
            String packageName = object.getString("packageName");
            String appName = object.getString("appName");
            ret.put("firstDownload", SpMgr.getInst().foreverSp().getString("app_download_first", "1"));
            if (StrUtil.isValidStr(appName)) {
                ret.put("appName", appName);
            }

            if (StrUtil.isValidStr(packageName)) {
                ret.put("packageName", packageName);
            }
            callback.success(ret.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * finish only schedules the close, so getActivity still returns the activity when the QR
     * scanner opens with the "idc" extra. The page gets no reply.
     */
    private void responseStartScanConnect() {
        if (getActivity() != null) {
            getActivity().finish();
        }

        UiApiBu.trunk().setIdcdiagGuideAlreadyShow();
        Intent intent = new Intent();
        intent.putExtra("idc", true);
        UiApiBu.trunk().openQrcode(getActivity(), intent);
    }

    /**
     * Code 1 only when both fields exist and bizType names a known OpBizType; safeValueOf returns
     * null for unknown names and leaves code 0.
     */
    private void responseOpenBizType(WVCallBackContext callback, String params) {
        JSONObject object = JSON.parseObject(params);
        String bizType = object.getString("bizType");
        String extra = object.getString("extra");

        int code = 0;
        if (bizType != null && extra != null) {
            UiAppDef.OpBizType opBizType = UiAppDef.OpBizType.safeValueOf(bizType);
            if (opBizType != null) {
                OpUtils.peformOpBiz((BaseActivity) getActivity(), opBizType, extra);
                code = 1;
            }
        }

        JSONObject retObj = new JSONObject();
        retObj.put("code", code);
        callback.success(retObj.toString());
    }

    /**
     * A missing "need_nowbar" reads as 0. Any non-null url opens a new web activity with a close
     * button, and adds the now bar when the value is 1.
     */
    private void responseNewPage(WVCallBackContext callback, String params) {
        JSONObject object = JSON.parseObject(params);
        String url = object.getString("url");
        int needNowbar = object.getIntValue("need_nowbar");

        int code = 0;
        if (url != null) {
            code = 1;
            if (needNowbar == 1) {
                WindVaneActivity.open(getActivity(), new UiH5Public.UiH5Opt(url).setForceClose().setNeedNowbar());
            } else {
                WindVaneActivity.open(getActivity(), new UiH5Public.UiH5Opt(url).setForceClose());
            }
        }

        JSONObject retObj = new JSONObject();
        retObj.put("code", code);
        callback.success(retObj.toString());
    }

    /**
     * Always replies with code 0.
     */
    private void responseTVSystemInfo(WVCallBackContext callback) {
        JSONObject retObj = new JSONObject();
        try {
            retObj.put("code", 0);
            callback.success(retObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * While a web view exists, back either steps through history or, at the first page, loads
     * BLANK with the close flag so onPageFinished finishes the activity. It then reports the back
     * as handled.
     */
    @Override
    public boolean onBackPressed() {
        if (mWebView != null) {
            if(mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                mLoadFinishToClose = true;
                mWebView.loadUrl(BLANK);
            }
            return true;
        }

        return super.onBackPressed();
    }

    /**
     * The version key includes a trailing space, so the page must read it under that exact key.
     */
    private void responseAppInfo(WVCallBackContext callback) {
        JSONObject data = new JSONObject();
        JSONObject object = new JSONObject();
        boolean res = true;
        try {
            data.put("appName", LegoApp.appName());
            data.put("appVersion ", LegoApp.verName());
            data.put("os", "android");
        } catch (JSONException e) {
            e.printStackTrace();
            res = false;
        }
        object.put("code", res ? 1 : 0);
        object.put("data", data);
        callback.success(object.toString());
    }

    /**
     * mRealUrl is set before loading, so the finish and navigation callbacks for this load already
     * see the new target. With casting on, the loaded page is always ROOT_PAGE, whatever url is
     * given.
     */
    @Override
    public void loadUrl(String url) {
        mRealUrl = url;
        if (ENABLE_H5CAST) {
            mWebView.loadUrl(ROOT_PAGE);
        } else {
            mWebView.loadUrl(url);
        }
    }

    /**
     * A track matches only when a cast record exists, the media carries the H5 cast marker 1, and
     * its page URL equals mRealUrl exactly. For example, a track started from this page stops
     * matching as soon as loadUrl changes mRealUrl.
     */
    private boolean isSameVideo(MediaInfo info) {
        if (info == null || mCurrentPageCast == null) {
            return false;
        }
        if (info.getPrivateH5Cast() != 1) {
            return false;
        }
        return TextUtils.equals(info.getPrivatePageUrlWhenH5Cast(), mRealUrl);
    }
}
