/*
 * Hosts a WindVane UC web view that finds video on a web page and casts it to a connected device,
 * and it also answers bridge calls from the page. Navigation goes through loadUrl, which records
 * the page in a fresh MTWebPageCast. When casting is enabled, the view first loads a local root
 * page, and onPageFinished then injects cast scripts built from per-host resources. The injected
 * script reports title, video geometry and source URL through the MotouApp interface, and the
 * start button hands that record to PlayController. Progress events from PlayController come back
 * as play-state calls on the page and as the bar's cast status.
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
import android.taobao.windvane.WindVaneSDK;
import android.taobao.windvane.extra.uc.WVUCWebChromeClient;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.taobao.windvane.extra.uc.WVUCWebViewClient;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.util.WVUrlUtil;
import android.taobao.windvane.webview.WindVaneError;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.motou.DevicesUtils;
import com.taobao.motou.common.play.CaptureMgr;
import com.taobao.motou.common.play.DevPlayState;
import com.taobao.motou.common.play.IPlayControlView;
import com.taobao.motou.common.play.PayInfo;
import com.taobao.motou.common.play.PlayController;
import com.taobao.motou.common.play.SdkVideoInfoWrapper;
import com.taobao.motou.common.play.VideoInfo;
import com.taobao.motou.common.ut.UTUtils;
import com.taobao.motou.common.util.DialogUtil;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.funif.HurlScreenCallback;
import com.taobao.motou.dev.model.DevIdc;
import com.taobao.motou.dev.model.HurlRequest;
import com.taobao.motou.dev.util.AppSourceMgr;
import com.taobao.motou.share.util.ResUtils;
import com.taobao.motou.share.util.ToastUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.uc.webview.export.JsResult;
import com.uc.webview.export.SslErrorHandler;
import com.uc.webview.export.WebResourceRequest;
import com.uc.webview.export.WebResourceResponse;
import com.uc.webview.export.WebView;
import com.uc.webview.export.extension.UCExtension;
import com.youku.dlnadmc.api.MediaInfo;
import com.youku.dlnadmc.api.PlayStatus;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;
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
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgBtnsView;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.op.OpUtils;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.app.ut.AppUt;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.h5.R;
import com.yunos.tvhelper.ui.h5.activity.BrowserInputActivity;
import com.yunos.tvhelper.ui.h5.activity.WindVaneActivity;
import com.yunos.tvhelper.ui.h5.h5cast.MTH5CastController;
import com.yunos.tvhelper.ui.h5.h5cast.MTWebPageCast;
import com.yunos.tvhelper.ui.h5.h5cast.MTWebPagePublic;
import com.yunos.tvhelper.ui.h5.h5cast.MTWebPageResource;
import com.yunos.tvhelper.ui.h5.history.BrowserHistoryManager;
import com.yunos.tvhelper.ui.h5.plugin.H5BridgePlugin;
import com.yunos.tvhelper.ui.h5.plugin.MotouAppPlugin;
import com.yunos.tvhelper.ui.h5.plugin.NativePlugin;
import com.yunos.tvhelper.ui.h5.util.H5CastTrack;
import com.yunos.tvhelper.ui.h5.util.H5MtopUtil;
import com.yunos.tvhelper.ui.h5.util.H5Util;
import com.yunos.tvhelper.ui.h5.widget.H5CastTitleBar;
import com.yunos.tvhelper.ui.h5.widget.WebMorePopup;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Overrides loadUrl and onResult of BaseWebFragment and drives one web view per instance. Many
 * callbacks below post to mUiHandler so that their work runs on the main looper.
 */
public class H5CastUCFragment extends BaseWebFragment {
    private static final String TAG = "H5CastUCFragment";
    /**
     * Bundle key under which create stores the UiH5Opt and initView reads it back.
     */
    private static final String EXTRA_H5_OPT = "opt";

    /**
     * Layer indices passed to LayerLayout.showOneLayer. Empty is shown when there is no network.
     * Wait is shown while a page loads or when the web view could not be built. Content is shown
     * once a page has finished.
     */
    private static final int LAYER_EMPTY = 0;
    private static final int LAYER_WAIT = 1;
    private static final int LAYER_CONTENT = 2;

    /**
     * Loaded in place of the real URL when ENABLE_H5CAST is set; injectJs later evaluates root
     * script inside it, built with the real page URL.
     */
    private final static String ROOT_PAGE = "file:///android_asset/h5cast/rootpage/root.html";
    /**
     * onBackPressed loads this when there is no history. onPageFinished recognises it so it can
     * finish the activity, and setTitle hides it as a title.
     */
    private final static String BLANK = "about:blank";

    private UiH5Public.UiH5Opt mH5Opt;
    private WVUCWebView mWebView;

    /**
     * Record for the page most recently passed to loadUrl: host, request sequence, title,
     * geometry, play URL and headers. Each loadUrl replaces it, so script callbacks update
     * whichever page was loaded last.
     */
    private MTWebPageCast mCurrentPageCast;
    /**
     * Last value given to updateCastStatus; onVideoSrcChanged reads it to decide whether a changed
     * source should restart casting.
     */
    private MTWebPagePublic.CastStatus mCastStatus;

    private TextView mFirstInputTipTV;
    private View mFirstPlayTips;

    private View mBarStartCastBt;
    private View mBarStopCastBt;
    private View mBarForwardBt;
    private View mBarBackBt;

    /**
     * mRealUrl is the last URL accepted by loadUrl, not the root page the web view shows;
     * isSameVideo, link handling, location changes and history all compare against it. mRealTitle
     * is the raw title, before setTitle hides blank or app-name titles.
     */
    private String mRealUrl;
    private String mRealTitle;

    private LinearLayout mWebViewContainer;
    private LayerLayout mContentLayerLayout;
    private H5CastTitleBar mTitleBar;
    private AppDlg mDlg;
    /**
     * mIsOnlineCb gates the empty view in the connectivity listener. mLoadFinishToClose marks that
     * onBackPressed loaded the blank page, so that its finish closes the activity.
     */
    private boolean mIsOnlineCb = false;
    private boolean mLoadFinishToClose = false;
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Used only to post the activity finish after the blank page, so onDestroyView can drop that
     * pending finish with removeCallbacksAndMessages.
     */
    private Handler mDelayPlayHandler = new Handler(Looper.getMainLooper());

    /**
     * Created anew on each press of the more button; setTitle pushes later titles to the latest
     * popup.
     */
    private WebMorePopup mH5MorePopup;
    /**
     * Read once when the class loads, so a config change takes effect only in a new process. It
     * chooses between the root page plus injection and a plain load, and it also gates alert
     * forwarding.
     */
    private static boolean ENABLE_H5CAST = SupportApiBu.api().orange().h5cast().isSupportH5Cast();

    /**
     * Only MANUAL_LOGIN changes are pushed to the page, and the script is evaluated on the UI
     * thread. For a logged-in user it is javascript:notify('{"login_status":1}'); otherwise the
     * value is 0.
     */
    private AcctPublic.ITbLoginStatListener mTbLoginStateListener = new AcctPublic.ITbLoginStatListener() {
        @Override
        public void onTbLoginStatChanged(AcctPublic.TbLoginStatChangeReason reason) {
            if (reason == AcctPublic.TbLoginStatChangeReason.MANUAL_LOGIN && getActivity() != null) {
                JSONObject data = new JSONObject();
                if (AcctApiBu.api().tbLogin().isLogined()) {
                    data.put("login_status", 1);
                } else {
                    data.put("login_status", 0);
                }
                final String notiStatus = data.toString();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.evaluateJavascript("javascript:notify('"+ notiStatus +"')");
                    }
                });
            }
        }
    };

    /**
     * Stores opt as a Serializable argument, which initView reads back. A null opt fails the
     * AssertEx logic check before any fragment is built.
     */
    public static H5CastUCFragment create(UiH5Public.UiH5Opt opt) {
        AssertEx.logic(opt != null);

        H5CastUCFragment ret = new H5CastUCFragment();
        final Bundle args = ret.getArgumentsEx(true);
        args.putSerializable(EXTRA_H5_OPT, opt);
        return ret;
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        // Reads mH5Opt, so it must not be called before initView fills it or after onDestroyView
        // clears it.
        return mH5Opt.mUtPage;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup pageContainer) {
        super.onCreatePageContentView(inflater, pageContainer);
        // The inflated layout supplies the ids that initView looks up: title bar, layer layout,
        // control buttons, tips and the web view container.
        inflater.inflate(R.layout.fragment_h5_cast, pageContainer);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Registered from a post in initView and removed in onDestroyView. Losing the network shows
     * the empty view only while mIsOnlineCb is true. Any other connectivity type reloads
     * mH5Opt.mUrl, the URL the fragment was opened with rather than the current page. It also
     * shows the first input tip when that URL equals the configured more-entry URL.
     */
    private ConnectivityMgr.IConnectivityListener mConnectityListener = new ConnectivityMgr.IConnectivityListener() {
        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType connectivityType) {
            if (connectivityType == ConnectivityMgr.ConnectivityType.NONE) {
                if (mIsOnlineCb)
                    showEmptyView();
            } else {
                // onDestroyView clears mH5Opt, so once the view is gone this branch loads nothing.
                if (mH5Opt != null) {
                    String url = mH5Opt.mUrl;
                    loadUrl(url);
                    if (TextUtils.equals(url, SupportApiBu.api().orange().h5cast().getMoreEntryUrl())) {
                        showFirstInputTips();
                    }
                }
            }
        }
    };

    /**
     * initView loads no URL itself; the first page comes from the connectivity listener once it
     * reports a type other than NONE.
     */
    private void initView(View rootView) {
        mH5Opt = (UiH5Public.UiH5Opt) getArgumentsEx(false).getSerializable(EXTRA_H5_OPT);
        AssertEx.logic("null h5 opt", mH5Opt != null);

        mTitleBar = (H5CastTitleBar) rootView.findViewById(R.id.page_titlebar);
        // onOpenInput opens the input activity only when the config allows user input, but it
        // hides the first input tip in every case.
        mTitleBar.setTitleBarListener(new H5CastTitleBar.TitleBarListener() {
            @Override
            public void onLoadUrl(String url) {
                loadUrl(url);
            }

            @Override
            public void onOpenInput(String url) {
                if (SupportApiBu.api().orange().h5cast().isSupportUserInput())
                    BrowserInputActivity.open(getContext(), url);
                if (mFirstInputTipTV != null)
                    mFirstInputTipTV.setVisibility(View.GONE);
            }
        });
        mContentLayerLayout = (LayerLayout) rootView.findViewById(R.id.layerlayout_wind_vane);

        mBarBackBt = rootView.findViewById(R.id.go_backward);
        mBarForwardBt = rootView.findViewById(R.id.go_forward);
        mBarStartCastBt = rootView.findViewById(R.id.start_cast);
        mFirstPlayTips = rootView.findViewById(R.id.first_play_tips);
        mBarStopCastBt = rootView.findViewById(R.id.stop_cast);
        mFirstInputTipTV = (TextView) rootView.findViewById(R.id.input_tips);

        mFirstPlayTips.setOnClickListener(mControlBarClickListener);
        mBarBackBt.setOnClickListener(mControlBarClickListener);
        mBarStartCastBt.setOnClickListener(mControlBarClickListener);
        mBarStopCastBt.setOnClickListener(mControlBarClickListener);
        mBarForwardBt.setOnClickListener(mControlBarClickListener);
        rootView.findViewById(R.id.go_more).setOnClickListener(mControlBarClickListener);
        rootView.findViewById(R.id.go_home).setOnClickListener(mControlBarClickListener);
        // Starts with the cast button shown but disabled, until a page reports a video.
        updateCastStatus(MTWebPagePublic.CastStatus.CastStatusDisabled);

        // Building the UC web view can throw. The fragment then keeps mWebView null and shows the
        // wait layer, and methods that check for null, such as onBackPressed, fall back to default
        // behaviour.
        try {
            mWebView = new WVUCWebView(activity());
        } catch (Exception e) {
            LogEx.e(TAG, "create web view failed: " + e.toString());
            mWebView = null;
        }

        if (mWebView != null) {
            initWebView(mWebView);

            mWebViewContainer = (LinearLayout) rootView.findViewById(R.id.webview_container);
            // The web view fills its container; onDestroyView removes it from the container before
            // destroying it.
            mWebViewContainer.addView(mWebView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // The flag is set, cleared, and set again by the posted runnable. It is therefore
            // false from the end of initView until the runnable has run on the main looper and
            // registered the listener, so a NONE report in that window shows no empty view.
            mIsOnlineCb = true;
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setTitle("");
                    ConnectivityMgr.getInst().registerConnectivityListener(mConnectityListener);
                    mIsOnlineCb = true;
                }
            }, 0);
            mIsOnlineCb = false;

            // The layer shown now follows the current connectivity; later loads are decided by the
            // listener registered in the post.
            if (ConnectivityMgr.getInst().getCurrentConnectivity() == ConnectivityMgr.ConnectivityType.NONE) {
                showEmptyView();
            } else {
                mContentLayerLayout.showOneLayer(LAYER_CONTENT);
            }
            // The login listener is registered only when the web view was built, and onDestroyView
            // removes it under the same condition.
            AcctApiBu.api().tbLogin().registerLoginListener(mTbLoginStateListener);
        } else {
            LogEx.e(TAG, "create webview failed");
            mContentLayerLayout.showOneLayer(LAYER_WAIT);
        }
    }

    private MotouAppPlugin motouAppPlugin;

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(WVUCWebView webView) {
        WindVaneSDK.openLog(true);
        webView.setWebChromeClient(mWebChromeClient);
        webView.setWebViewClient(mWebViewClient);
        webView.setBackgroundColor(0);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // enable cross domain request
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, http subresources load inside https pages. Below 21 the call
            // does not exist and the setting stays as it is.
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        String userAgent = H5Util.getAppUa(webView.getSettings().getUserAgentString());
        webView.getSettings().setUserAgentString(userAgent);

        // Pages reach native code through the object named MotouApp. Its callbacks land in
        // mMotouAppActionCallback, and onJsAlert feeds JSON alerts into the same plugin.
        motouAppPlugin = new MotouAppPlugin(getActivity(), mMotouAppActionCallback);
        webView.addJavascriptInterface(motouAppPlugin, "MotouApp");
    }

    /**
     * Shows the input tip at most once per install: the same call sets the preference false with
     * commit, which writes synchronously. It is skipped when the view is absent or config turns
     * user input off.
     */
    private void showFirstInputTips() {
        if (mFirstInputTipTV == null) {
            return;
        }
        if (!SupportApiBu.api().orange().h5cast().isSupportUserInput())
            return;

        final boolean isFirste = SpMgr.getInst().foreverSp().getBoolean("h5cast_first_input_tips", true);
        if (isFirste) {
            mFirstInputTipTV.setVisibility(View.VISIBLE);
            SpMgr.getInst().foreverSp().edit().putBoolean("h5cast_first_input_tips", false).commit();
        }
    }

    /**
     * Keeps the raw title for the more popup but passes null to the title bar for about:blank or
     * the app's own name, so placeholder titles are not shown. A title equal to the app name is
     * still stored in mRealTitle.
     */
    private void setTitle(String title) {
        mRealTitle = title;
        if (mH5MorePopup != null) {
            mH5MorePopup.setCurrentTitle(mRealTitle);
        }
        if (BLANK.equals(title) || ResUtils.getString(R.string.motou_app_name).equals(title)) {
            title = null;
        }
        if (mTitleBar != null)
            mTitleBar.setTitle(title);
    }

    /**
     * Overload without progress; the -1 position selects the short script form.
     */
    private void updatePlayState(int playState) {
        updatePlayState(playState, -1, -1);
    }

    /**
     * Pushes a play state to the injected page script. A negative position gives
     * _mt_changeStatus(s). Otherwise both numbers are appended, so state s with position 30 and
     * duration 120 gives _mt_changeStatus(s, 30, 120). mWebView must be non-null.
     */
    private void updatePlayState(int playState, long position, long duration) {
        String evalJs;
        if (position < 0) {
            evalJs = String.format("_mt_changeStatus(%d);", playState);
        } else {
            evalJs = String.format("_mt_changeStatus(%d, %s, %s);", playState, String.valueOf(position), String.valueOf(duration));
        }
        mWebView.evaluateJavascript(evalJs);
    }

    /**
     * Back is always enabled because onBackPressed handles an empty history by loading the blank
     * page and closing. Forward follows the web view history.
     */
    private void updateBarBackForwardStatus() {
        mBarForwardBt.setEnabled(mWebView.canGoForward());
        mBarBackBt.setEnabled(true);
    }

    /**
     * Maps the cast status to the bar. Disabled shows a greyed start button; Enabled, StartCast
     * and StartCastFailed show an active start button; WaitingTrack, Casting and Stopping show the
     * stop button. The first-play tip appears only for states that set showPlayTips, and only
     * while the first_h5cast_tips preference is still true; any other state hides it.
     */
    private void updateCastStatus(MTWebPagePublic.CastStatus status) {
        mCastStatus = status;
        boolean showPlayTips = false;
        switch (status) {
            case CastStatusDisabled:
                mBarStopCastBt.setVisibility(View.GONE);
                mBarStartCastBt.setVisibility(View.VISIBLE);
                mBarStartCastBt.setEnabled(false);
                break;
            case CastStatusEnabled:
                mBarStopCastBt.setVisibility(View.GONE);
                mBarStartCastBt.setVisibility(View.VISIBLE);
                mBarStartCastBt.setEnabled(true);
                showPlayTips = true;
                break;
            case CastStatusStartCast:
                mBarStopCastBt.setVisibility(View.GONE);
                mBarStartCastBt.setVisibility(View.VISIBLE);
                mBarStartCastBt.setEnabled(true);
                showPlayTips = true;
                break;
            case CastStatusWaitingTrack:
                mBarStartCastBt.setVisibility(View.GONE);
                mBarStopCastBt.setVisibility(View.VISIBLE);
                mBarStopCastBt.setEnabled(true);
                showPlayTips = true;
                break;
            case CastStatusCasting:
                mBarStartCastBt.setVisibility(View.GONE);
                mBarStopCastBt.setVisibility(View.VISIBLE);
                mBarStopCastBt.setEnabled(true);

                break;
            case CastStatusStartCastFailed:
                mBarStopCastBt.setVisibility(View.GONE);
                mBarStartCastBt.setVisibility(View.VISIBLE);
                mBarStartCastBt.setEnabled(true);
                showPlayTips = true;
                break;
            case CastStatusStopping:
                mBarStartCastBt.setVisibility(View.GONE);
                mBarStopCastBt.setVisibility(View.VISIBLE);
                mBarStopCastBt.setEnabled(true);
                break;
        }
        if (showPlayTips) {
            final boolean isFirstePlay = SpMgr.getInst().foreverSp().getBoolean("first_h5cast_tips", true);
            if (isFirstePlay) {
                mFirstPlayTips.setVisibility(View.VISIBLE);
            }
        } else {
            mFirstPlayTips.setVisibility(View.GONE);
        }
    }

    // web view interface
    @Override
    public void loadUrl(String url) {
        // Accepts only URLs that java.net.URL can parse with a non-null host. An unknown scheme
        // throws and leaves parsedUrl null, which ends in a toast. A file URL passes with an empty
        // host, which later makes injectJs return early.
        URL parsedUrl = null;
        try {
            parsedUrl = new URL(url);
        } catch (Exception e) {
            LogEx.w(TAG, "loadUrl error");
        }
        if (parsedUrl == null || parsedUrl.getHost() == null) {
            LogEx.w(TAG, "loadUrl null, return");
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.toastLong(R.string.url_invalid);
                }
            });
            return;
        }

        // With ENABLE_H5CAST the web view shows the root page while the title bar and mRealUrl
        // hold the real URL; otherwise the real URL loads directly.
        mRealUrl = url;
        mTitleBar.setUrl(mRealUrl);
        if (ENABLE_H5CAST)
            mWebView.loadUrl(ROOT_PAGE);
        else
            mWebView.loadUrl(mRealUrl);

        LogEx.i(TAG, "loadUrl:" + mRealUrl);

        // new a page cast then
        mCurrentPageCast = new MTWebPageCast();
        // The static counter gives each load a new number shared by all instances: the first load
        // in a process gets 1, the next 2. The number is embedded in the injected script and
        // passed to playByH5Url.
        mCurrentPageCast.requestSeq = ++mRequestSequence;
        mCurrentPageCast.pageUrl = mRealUrl;
        mCurrentPageCast.pageHost = parsedUrl.getHost();
    }

    /**
     * True only when the device reports an H5-cast media whose page URL equals mRealUrl. After
     * loadUrl moves to a new page, the device's current playback no longer counts as this page's
     * video.
     */
    private boolean isSameVideo(MediaInfo m) {
        if (m == null || mCurrentPageCast == null) {
            return false;
        }
        if (m.getPrivateH5Cast() != 1) {
            return false;
        }
        return TextUtils.equals(m.getPrivatePageUrlWhenH5Cast(), mRealUrl);
    }

    /**
     * Shows the empty layer and a no-network toast; initView and the connectivity listener call
     * it.
     */
    private void showEmptyView() {
        mContentLayerLayout.showOneLayer(LAYER_EMPTY);
        Toast.makeText(getActivity(), getString(R.string.empty_no_network), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // These registrations are static and onPause undoes them, so only the resumed fragment
        // receives bridge actions and play events.
        NativePlugin.registerNativeListener(mNativeListener);
        H5BridgePlugin.registerH5Listener(mWVH5Listener);
        PlayController.getInstance().registerPlayEventListener(mPlayControlView);

        // Copies this view's user agent into a static field of MTH5CastController. When mWebView
        // is null the exception is swallowed and the field keeps its earlier value.
        try {
            MTH5CastController.UA = mWebView.getSettings().getUserAgentString();
        } catch (Exception e) {
        }

        // Runs 100 ms after resume: shows the first-entry warning, positions the first-play tip
        // from the screen width, and logs whether the UC extension is present.
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showWarnDlg();
                layoutFirstPlayTips();
                if (mWebView == null)
                    return;
                final UCExtension ucExt = mWebView.getUCExtension();
                final String ua = mWebView.getSettings().getUserAgentString();
                LogEx.i(TAG, "ucExtension null:" + (ucExt == null) + " ua = " + ua);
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
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending activity finish posted by onPageFinished; tasks on mUiHandler are not
        // removed here.
        mDelayPlayHandler.removeCallbacksAndMessages(null);
        if (mWebView != null) {
            // The web view is detached before destroy, and a WindVaneError from destroy is only
            // logged, so the listener removal below still runs.
            mWebViewContainer.removeView(mWebView);
            try {
                mWebView.destroy();
            } catch (WindVaneError e) {
                LogEx.e(TAG, "windvane err: " + e.toString());
            }

            ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnectityListener);
            AcctApiBu.api().tbLogin().unregisterLoginListenerIf(mTbLoginStateListener);
            // Clearing mH5Opt makes the connectivity listener skip loads if it still fires;
            // getUtPage must not be called after this.
            mH5Opt = null;
        }
    }

    /**
     * Returns true whenever a web view exists. With history it goes back; otherwise it loads
     * about:blank and sets mLoadFinishToClose, so onPageFinished closes the activity. The base
     * class decides only when there is no web view.
     */
    @Override
    public boolean onBackPressed() {
        if (mWebView != null) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                LogEx.i(TAG, "onBackPressed, load blank to finish");
                mLoadFinishToClose = true;
                mWebView.loadUrl(BLANK);
            }
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        if (mWebView != null) {
            // Hands activity results to the web view, so results of requests it started reach it.
            mWebView.onActivityResult(requestCode, resultCode, data);
        }
    }

    // js inject for ucweb view
    private void injectJs() {
        // Needs a current page with both a URL and a host; a file URL, whose host is empty, stops
        // here. Resource loading is asynchronous and keyed by host.
        if (mCurrentPageCast == null) {
            LogEx.w(TAG, "injectJs mCurrentPageCast null");
            return;
        }
        if (TextUtils.isEmpty(mCurrentPageCast.pageUrl) || TextUtils.isEmpty(mCurrentPageCast.pageHost)) {
            LogEx.w(TAG, "injectJs mCurrentPageCast pageUrl null");
            return;
        }
        final String pageUrl = mCurrentPageCast.pageUrl;
        String pageHost = mCurrentPageCast.pageHost;
        // Both outcomes evaluate root script built from pageUrl, followed by the main script
        // carrying requestSeq with the iframe flag false. On failure the resource is null and from
        // becomes the unknown media type name. pageUrl is captured before the call, while
        // requestSeq and from are read from whichever page record is current when the callback
        // runs.
        MTH5CastController.getInstance().loadResource(pageHost, new MTH5CastController.MTWebPageResourceCallback() {
            @Override
            public void onLoadSucceed(MTWebPageResource resource) {
                if (mCurrentPageCast == null) {
                    LogEx.w(TAG, "injectJs onLoadSucceed mCurrentPageCast null");
                    return;
                }
                mCurrentPageCast.from = resource.from;
                // js evaluate
                String evalJs = String.format("%1$s\n%2$s",
                        MTH5CastController.getInstance().getRootJs(resource, pageUrl),
                        MTH5CastController.getInstance().getInjectedMainJS(resource, mCurrentPageCast.requestSeq, false)
                );
                // isDestroied covers a web view that onDestroyView tore down before the resource
                // arrived.
                if (!mWebView.isDestroied())
                    mWebView.evaluateJavascript(evalJs);
                LogEx.i(TAG, "injectJs, New Cast created for " + pageUrl);
            }

            @Override
            public void onLoadFail() {
                mCurrentPageCast.from = MTWebPagePublic.MediaFromType.MediaFromTypeUnknown.name;
                // js evaluate
                String evalJs = String.format("%1$s\n%2$s",
                        MTH5CastController.getInstance().getRootJs(null, pageUrl),
                        MTH5CastController.getInstance().getInjectedMainJS(null, mCurrentPageCast.requestSeq, false)
                );
                if (!mWebView.isDestroied())
                    mWebView.evaluateJavascript(evalJs);
                LogEx.i(TAG, "injectJs, New Cast created for " + pageUrl);
            }
        });
    }

    /**
     * Titles go to setTitle and JSON alerts become bridge messages. A console message about
     * X-Frame-Options sameorigin shows a toast saying the page cannot be cast.
     */
    private WVUCWebChromeClient mWebChromeClient = new WVUCWebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String s) {
            super.onReceivedTitle(view, s);
            LogEx.i(TAG, "mWebChromeClient onReceivedTitle:" + s);

            // setTitle touches views, so a failure is logged here instead of reaching the web
            // engine.
            try {
                setTitle(s);
            } catch (Exception e) {
                LogEx.e(TAG, e);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // An alert whose text parses as a JSON object with a non-empty event field, such as
            // {"event":"x"}, is handed to motouAppPlugin.postMessage and cancelled, so no dialog
            // appears. This forwarding happens only when ENABLE_H5CAST is set. Plain text, a
            // failed parse or a missing event gets the normal alert.
            try {
                JSONObject msgJson = JSONObject.parseObject(message);
                final String event = msgJson.getString("event");
                if (!TextUtils.isEmpty(event) && ENABLE_H5CAST) {
                    motouAppPlugin.postMessage(message);
                    result.cancel();
                    return true;
                }
                return super.onJsAlert(view, url, message, result);
            } catch (Exception e) {
                LogEx.w(TAG, e);
                return super.onJsAlert(view, url, message, result);
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // The check is a substring match on the console text. The toast is posted and skipped
            // when the fragment has no activity, and the message is always passed on to the base
            // client.
            if (consoleMessage != null) {
                try {
                    String msg = consoleMessage.message();
                    if (!TextUtils.isEmpty(msg)) {
                        if (msg.contains("'X-Frame-Options' to 'sameorigin'")) {
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null)
                                        Toast.makeText(getActivity(), R.string.h5cast_not_support, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                }
            }
            return super.onConsoleMessage(consoleMessage);
        }
    };

    private WVUCWebViewClient mWebViewClient = new WVUCWebViewClient(getContext()) {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // reject pages whose certificate can't be verified
            handler.cancel();
        }

        // Both shouldInterceptRequest overloads match the same URL, so the script is served
        // whichever form the engine calls. When getMotouJsResponse returns null the request goes
        // to the base client.
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (request != null && request.getUrl() != null &&
                    TextUtils.equals("motou://video_control_js", request.getUrl().toString())) {
                WebResourceResponse jsResponse = getMotouJsResponse();
                if (jsResponse != null) {
                    return jsResponse;
                }
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (TextUtils.equals("motou://video_control_js", url)) {
                WebResourceResponse jsResponse = getMotouJsResponse();
                if (jsResponse != null) {
                    return jsResponse;
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

        // Builds the main script for the current page with the iframe flag true, prefixed by
        // H5Util.JS_IFRAME_CALLBACK when non-empty, and returns it as a UTF-8 text/javascript
        // response. A missing resource is logged but still passed on. Any exception, including
        // getBytes on a null script, yields null.
        private WebResourceResponse getMotouJsResponse() {
            if (mCurrentPageCast == null) {
                LogEx.w(TAG, "getMotouJsResponse mCurrentPageCast null");
                return null;
            }
            try {
                String pageHost = mCurrentPageCast.pageHost;
                MTWebPageResource resource = MTH5CastController.getInstance().getResource(pageHost);
                if (resource == null) {
                    LogEx.w(TAG, "getMotouJsResponse MTWebPageResource null, host" + pageHost);
                }
                String evalJs = MTH5CastController.getInstance().getInjectedMainJS(resource, mCurrentPageCast.requestSeq, true);
                if (!TextUtils.isEmpty(evalJs)) {
                    evalJs = H5Util.JS_IFRAME_CALLBACK + "\n" + evalJs;
                }

                ByteArrayInputStream contentStream = new ByteArrayInputStream(evalJs.getBytes("UTF-8"));
                WebResourceResponse result = new WebResourceResponse("text/javascript", "UTF-8", contentStream);
                LogEx.i(TAG, "shouldInterceptRequest, return video_control_js");
                return result;
            } catch (Exception e) {
                LogEx.e(TAG, e);
                return null;
            }
        }

        // Returns true for every URL unless the base client is consulted, so the web view does not
        // follow links itself. A URL equal to mRealUrl is simply consumed. Another common URL is
        // posted to loadUrl, which records a new page cast. Of other schemes, only motou opens an
        // ACTION_VIEW intent; the rest are consumed without action. Each consumed URL is reported
        // through AppUt.commitLoadUrl.
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, final String url) {
            LogEx.i(TAG, "shouldOverrideUrlLoading: " + url);
            boolean commitLoadUrl = true;
            try {
                if (!TextUtils.equals(url, mRealUrl)) {
                    if (WVUrlUtil.isCommonUrl(url)) {
                        // Posting defers the load until this callback has returned.
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadUrl(url);
                            }
                        });
                    } else {
                        Uri uri = Uri.parse(url);
                        if (uri != null) {
                            String schema = uri.getScheme();

                            if (schema_white_list.contains(schema)) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    webView.getContext().startActivity(intent);
                                    AppUt.commitOpenUri(uri, "webview");
                                } catch (Exception e) {
                                    LogEx.e(TAG, "open failed " + url + ": " + e.toString());
                                }
                            }
                        } else {
                            commitLoadUrl = super.shouldOverrideUrlLoading(webView, url);
                        }
                    }
                }
            } catch (Exception e) {
                LogEx.e(TAG, e);
            }
            if (commitLoadUrl) {
                AppUt.commitLoadUrl(url, "webview");
            }
            return commitLoadUrl;
        }

        // Blocks network images until onPageFinished, shows the wait layer and disables the cast
        // button, because the new page has not reported a video yet. Exceptions are logged so the
        // base client's work stands.
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            LogEx.i(TAG, "onPageStarted: " + url);
            super.onPageStarted(webView, url, bitmap);
            try {
                webView.getSettings().setBlockNetworkImage(true);
                mContentLayerLayout.showOneLayer(LAYER_WAIT);
                updateCastStatus(MTWebPagePublic.CastStatus.CastStatusDisabled);
            } catch (Exception e) {
                LogEx.w(TAG, e);
            }
        }

        // For any page but about:blank, with ENABLE_H5CAST set, it injects the cast scripts; when
        // the root page is in use, this finish belongs to the root page and injectJs fills in the
        // real URL. About:blank closes the activity only after onBackPressed set
        // mLoadFinishToClose; a blank page loaded any other way does nothing more.
        @Override
        public void onPageFinished(WebView webView, String url) {
            LogEx.i(TAG, "onPageFinished: " + url);
            super.onPageFinished(webView, url);
            webView.getSettings().setBlockNetworkImage(false);
            updateBarBackForwardStatus();
            mContentLayerLayout.showOneLayer(LAYER_CONTENT);

            if (!BLANK.equals(url)) {
                if (ENABLE_H5CAST) {
                    try {
                        injectJs();
                    } catch (Exception e) {
                        LogEx.w(TAG, e);
                    }
                }
            } else if (mLoadFinishToClose) {
                // Clears earlier pending finishes, so only one finish is posted.
                mDelayPlayHandler.removeCallbacksAndMessages(null);
                mDelayPlayHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null)
                            getActivity().finish();
                    }
                });
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogEx.i(TAG, "onReceivedError: " + description+" url:"+failingUrl);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            LogEx.i(TAG, "onReceivedHttpError");
        }
    };

    /**
     * Schemes that a non-web link may open as an intent; only motou is added.
     */
    private static List<String> schema_white_list = new ArrayList<>();

    static {
        schema_white_list.add("motou");
    }

    /**
     * Ordinals match the type field of notifyUTEvent: 0 unknown, 1 click, 2 event.
     */
    private enum UT_TYPE {
        UT_UNKONW,
        UT_CLICK,
        UT_EVENT
    }

    /**
     * Static listener registered in onResume. The nativeBack action finishes the activity; other
     * actions are ignored.
     */
    private NativePlugin.WVNativeListener mNativeListener = new NativePlugin.WVNativeListener() {
        @Override
        public void onWVAction(String action, String params, WVCallBackContext callback) {
            if (!StrUtil.isValidStr(action) || getActivity() == null)
                return;
            if (action.equals("nativeBack")) {
                getActivity().finish();
            }
        }
    };

    // 以下为h5端发起的通信请求，统一走mWVH5Listener
    private H5BridgePlugin.WVH5Listener mWVH5Listener = new H5BridgePlugin.WVH5Listener() {
        // Params parse as JSON, and mtopProxy and nativeProxy both expect method and params fields
        // inside it. Other actions get no reply, and a JSONException answers callback.error().
        @Override
        public void onWVAction(String action, String params, WVCallBackContext callback) {
            try {
                JSONObject jsonParams = JSONObject.parseObject(params);
                if (action.equals("mtopProxy")) {
                    handleMtop(jsonParams, callback);
                } else if (action.equals("nativeProxy")) {
                    handleNative(jsonParams, callback);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callback.error();
            }
        }
    };

    /**
     * Receives events from the injected page script through the MotouApp interface and from
     * forwarded alerts. Most of them update mCurrentPageCast, which startPlay later reads.
     */
    private MotouAppPlugin.MotouAppActionCallback mMotouAppActionCallback = new MotouAppPlugin.MotouAppActionCallback() {
        @Override
        public void onWindowTitleChange(String title) {
            // Each title change is also stored in browser history under mRealUrl, the real page
            // address rather than the root page.
            setTitle(title);
            String url = mRealUrl;
            BrowserHistoryManager.getsInstance().add(url, title);
        }

        @Override
        public void onLocationChange(final String url) {
            // A location equal to the current page is ignored, which stops the page's own reports
            // from reloading it. Other parseable URLs are posted to loadUrl. A data:text/html
            // location cannot be parsed by java.net.URL and shows a load-failure toast; other
            // unparseable ones are only logged.
            String pageUrl = mRealUrl;
            if (H5Util.urlEquals(url, pageUrl)) {
                return;
            }
            LogEx.i(TAG, String.format("onLocationChange %s", url));
            //if url is valid, load it , else just ignore
            URL parsedUrl = null;
            try {
                parsedUrl = new URL(url);
            } catch (Exception e) {
                LogEx.w(TAG, "onLocationChange error:" + url);
                if (!TextUtils.isEmpty(url) && url.startsWith("data:text/html")) {
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.toastShort(R.string.url_load_fail);
                        }
                    });
                }
            }

            if (parsedUrl != null) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadUrl(url);
                    }
                });
            }
        }

        @Override
        public void onPageLoad() {
            LogEx.i(TAG, "onPageLoad");
            mContentLayerLayout.showOneLayer(LAYER_CONTENT);
        }

        @Override
        public void onGotTitle(String title, String desc) {
            // Title and description later go to playByH5Url; identical repeats return early
            // without logging.
            if (mCurrentPageCast == null) {
                return;
            }

            if (TextUtils.equals(mCurrentPageCast.title, title) && TextUtils.equals(mCurrentPageCast.desc, desc)) {
                return;
            }
            LogEx.i(TAG, String.format("onGotTitle %s", title));
            mCurrentPageCast.title = title;
            mCurrentPageCast.desc = desc;
        }

        @Override
        public void onVideoResized(int x, int y, int w, int h) {
            // Stores the video rectangle. When a resource exists for the host, it rebuilds the
            // playing control overlay at that rectangle, using a state read from the device.
            // Playing or paused for the same video means Casting, with position and duration;
            // anything else shows Enabled with zeros. Without a resource nothing is injected.
            if (mCurrentPageCast == null) {
                return;
            }
            LogEx.i(TAG, String.format("onVideoResized %d, %d, %d, %d", x, y, w, h));
            mCurrentPageCast.w = w;
            mCurrentPageCast.h = h;
            mCurrentPageCast.x = x;
            mCurrentPageCast.y = y;

            MTWebPageResource resource = MTH5CastController.getInstance().getResource(mCurrentPageCast.pageHost);
            // reset playing control html
            PlayStatus p = PlayController.getInstance().getTrackPlayStatus();
            boolean isSame = false;
            int playState = MTWebPagePublic.MT_PLAYSTATE_EXIT;
            long playPosition = 0;
            long playDuration = 0;

            if (resource != null) {
                if (p != null) isSame = isSameVideo(p.getMediaInfo());
                // getMediaInfo is non-null here because isSameVideo returned true. Duration and
                // position are integer-divided by 1000, so 65432 becomes 65.
                if (isSame && p.getTransportInfo() != null && p.getPositionInfo() != null) {
                    playDuration = p.getMediaInfo().getMediaDuration();
                    playPosition = p.getPositionInfo().getRelTime();
                    playDuration = playDuration == 0 ? 0 : playDuration / 1000;
                    playPosition = playPosition == 0 ? 0 : playPosition / 1000;
                    switch (p.getTransportInfo().getTransportState()) {
                        case 2: // playing
                            playState = MTWebPagePublic.MT_PLAYSTATE_PLAYING;
                            updateCastStatus(MTWebPagePublic.CastStatus.CastStatusCasting);
                            break;
                        case 4: // paused
                            playState = MTWebPagePublic.MT_PLAYSTATE_PAUSE;
                            updateCastStatus(MTWebPagePublic.CastStatus.CastStatusCasting);
                            break;
                        default:
                            playState = MTWebPagePublic.MT_PLAYSTATE_EXIT;
                            updateCastStatus(MTWebPagePublic.CastStatus.CastStatusEnabled);
                            playPosition = 0;
                            playDuration = 0;
                            break;
                    }
                } else {
                    playState = MTWebPagePublic.MT_PLAYSTATE_EXIT;
                    updateCastStatus(MTWebPagePublic.CastStatus.CastStatusEnabled);
                    playPosition = 0;
                    playDuration = 0;
                }

                // The overlay template comes from the resource and is placed at the stored
                // rectangle; the control script bundles it with the state, position and duration.
                String playingControlHtml = MTH5CastController.getInstance().getInjectedControlHtml(resource,
                        resource.playingControlHtmlTpl, mCurrentPageCast.x, mCurrentPageCast.y,
                        mCurrentPageCast.w, mCurrentPageCast.h);
                String controlJS = MTH5CastController.getInstance().getInjectedControlJS(
                        resource, playingControlHtml, playState, playPosition, playDuration);
                mWebView.evaluateJavascript(controlJS);
            }
        }

        @Override
        public void onVideoSrcChanged(String srcUrl, String refer, String cookie) {
            // Records the source as the play URL, together with Referer and Cookie headers taken
            // from the page.
            if (mCurrentPageCast == null) {
                return;
            }
            Uri uri = Uri.parse(srcUrl);
            if (uri == null) {
                LogEx.w(TAG, "onVideoSrcChanged playUrl invalid" + srcUrl);
                return;
            }
            LogEx.i(TAG, "onVideoSrcChanged playUrl:" + srcUrl);

            String playUrl = srcUrl;
            if ("https".equalsIgnoreCase(uri.getScheme())
                    && SupportApiBu.api().orange().h5cast().isNeedConvertHttpsToHttp()) {
                playUrl = playUrl.replaceFirst("https://", "http://");
                LogEx.i(TAG, "onVideoSrcChanged playUrl https convert to http");
            }

            mCurrentPageCast.addHeader("Referer", refer);
            mCurrentPageCast.addHeader("Cookie", cookie);

            PlayStatus p = PlayController.getInstance().getTrackPlayStatus();
            boolean replay = false;
            // A restart happens only when all of these hold: the device is playing this page's
            // video, a play URL was already known and differs, and casting is starting, waiting or
            // running. It resumes from the device's relTime as reported, without the division by
            // 1000 used elsewhere.
            if (p != null && isSameVideo(p.getMediaInfo())) {
                if ((mCurrentPageCast.playUrl != null && !TextUtils.equals(playUrl, mCurrentPageCast.playUrl))){
                    LogEx.i(TAG, "onVideoSrcChanged current is playing, url change, replay:" + playUrl);
                    mCurrentPageCast.playUrl = playUrl;
                    replay = mCastStatus == MTWebPagePublic.CastStatus.CastStatusStartCast
                            || mCastStatus == MTWebPagePublic.CastStatus.CastStatusWaitingTrack
                            || mCastStatus == MTWebPagePublic.CastStatus.CastStatusCasting;
                }
            }
            // The play URL is updated in every case, so the first report just records it and
            // starts nothing.
            mCurrentPageCast.playUrl = playUrl;
            if (replay)
                startPlay(p.getPositionInfo() != null ? p.getPositionInfo().getRelTime() : 0);
        }

        @Override
        public void onClickStop() {
            showStopPlayDlg();
        }

        @Override
        public void onClickSnapshot() {
            // The host activity must be a BasePermissionActivity; the storage permission result
            // arrives in mStoragePermissionReq.
            BasePermissionActivity act = (BasePermissionActivity) getActivity();
            act.commitPermissionReq(mStoragePermissionReq);
        }
    };

    /**
     * Captures to local storage once write access is granted, otherwise shows a failure toast; the
     * description text explains why the permission is asked.
     */
    private UiAppDef.IPermissionReq mStoragePermissionReq = new UiAppDef.IPermissionReq() {
        @Override
        public void onFinished(BasePermissionActivity act, boolean permissionGranted, Object... args) {
            if (permissionGranted) {
                CaptureMgr.getInstance().captureToLocal();
            } else {
                Toast.makeText(getContext(), getText(R.string.vc_snapshot_fail_by_permission), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public String getExpectedPermission() {
            return android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }

        @Override
        public String getPermissionDescription() {
            return getResources().getString(R.string.permission_msg_save_capture_storage);
        }
    };

    // h5 js => android
    private void handleMtop(JSONObject params, WVCallBackContext callback) {
        // Forwards the page's method and params to H5MtopUtil along with the callback, which then
        // answers the page. A missing method returns with no reply; missing params are sent as
        // null.
        String method = null;
        String dataStr = null;
        try {
            method = params.getString("method");
            dataStr = params.getString("params");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!StrUtil.isValidStr(method))
            return;

        H5MtopUtil.getInst().sendMtopRequest(method, dataStr, true, callback);
    }

    /**
     * Dispatches on method, and each handler builds its own JSON reply. Unknown actions are logged
     * without a reply, and notifyUTEvent and startScanConnect never call the callback.
     */
    private void handleNative(JSONObject params, WVCallBackContext callback) {
        String action = null;
        String params_str = null;
        try {
            action = params.getString("method");
            params_str = params.getString("params");
        } catch (JSONException e) {
            e.printStackTrace();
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
            // Finishes the activity and still replies success.
            case "common.closePage":
                if (getActivity() != null)
                    getActivity().finish();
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
                responseNewPage(callback, params_str);
                break;
            case "common.openBizType":
                responseOpenBizType(callback, params_str);
                break;
            case "common.notifyUTEvent":
                responseNotifyUtEvent(params_str);
                break;
            case "common.startScanConnect":
                responseStartScanConnect();
                break;
            case "common.getNetworkType":
                responseNetworkType(callback);
                break;
            case "common.setAppDownloadFirst":
                responseSetAppDownloadFirst(params_str, callback);
                break;
            case "common.isAppInstalled":
                responseIsAppInstalled(params_str, callback);
                break;
            case "common.isAppDownloadFirst":
                responseIsAppDownloadFirst(params_str, callback);
                break;
            case "common.installTvApk":
                responseInstallTvApk(callback, params_str);
                break;
            case "common.toast":
                responseTvhToast(params_str, callback);
                break;
            case "common.getYoukuLoginInfo":
                responseGetYoukuInfo(params_str, callback);
                break;
            case "common.loginYoukuAccount":
                responseLoginYoukuAccount(params_str, callback);
                break;
            default:
                LogEx.i(TAG, "unknow action " + action);
                break;

        }
    }

    /**
     * The network field is the connectivity enum constant's name in lower case, so a constant
     * named X becomes "x".
     */
    private void responseDeviceInfo(WVCallBackContext callback) {
        JSONObject ret = new JSONObject();
        // 增加设备id
        ret.put("deviceID", SupportApiBu.api().taid().getTaid());
        // 增加系统版本 Build.VERSION.RELEASE
        ret.put("platform", Build.VERSION.RELEASE);
        // 增加机型
        ret.put("model", Build.MODEL);
        // 增加网络环境
        ret.put("network", ConnectivityMgr.getInst().getCurrentConnectivity().name().toLowerCase(Locale.getDefault()));
        // 增加设备渠道号
        ret.put("ttid", LegoApp.ttid());
        callback.success(ret.toString());
    }

    /**
     * code 0 means no device link; code 1 adds the linked device's name, address, model and uuid.
     * A JSONException sends no reply.
     */
    private void responseConnectDevice(WVCallBackContext callback) {
        JSONObject ret = new JSONObject();
        try {
            if (!DevBridgeManager.getInstance().getDeviceBridge().isIdcEstablished()) {
                ret.put("code", 0);
            } else {// 与某台设备建立了连接
                DevIdc.IdcInfo idcInfo = DevBridgeManager.getInstance().getDeviceBridge().getEstablishedDevIdcInfo();
                ret.put("code", 1);
                JSONObject data = new JSONObject();
                data.put("devName", idcInfo.mDevName);
                data.put("ip", idcInfo.mDevAddr);
                data.put("model", idcInfo.mDevModel);
                data.put("uuid", idcInfo.mDevUuid);
                ret.put("data", data);
            }
            callback.success(ret.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logged-out users get empty nick and head_url rather than an error.
     */
    private void responseUserInfo(WVCallBackContext callback) {
        JSONObject ret = new JSONObject();
        try {
            if (!AcctApiBu.api().tbLogin().isLogined()) {
                ret.put("nick", "");
                ret.put("head_url", "");
            } else {
                ret.put("nick", AcctApiBu.api().tbLogin().getLoginParams().nick);
                ret.put("head_url", AcctApiBu.api().tbLogin().getLoginParams().headPicLink);
            }
            callback.success(ret.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void responseIsLogin(WVCallBackContext callback) {
        JSONObject ret = new JSONObject();
        try {
            if (AcctApiBu.api().tbLogin().isLogined()) {
                ret.put("code", 1);
            } else {
                ret.put("code", 0);
            }
            callback.success(ret.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply is sent at once, before any login finishes. Code 0 means already logged in; code 1
     * means not logged in, and the login UI opens only if the fragment still has a view. A later
     * MANUAL_LOGIN change reaches the page through the notify script from mTbLoginStateListener.
     */
    private void responseTryLogin(WVCallBackContext callback) {
        JSONObject ret = new JSONObject();
        if (AcctApiBu.api().tbLogin().isLogined()) {
            ret.put("code", 0);
        } else {
            ret.put("code", 1);
            if (stat().haveView())
                AcctApiBu.api().tbLogin().showLoginUi(activity(), null);
        }
        callback.success(ret.toString());
    }

    /**
     * Forwards a tracking event, choosing the call by UT_TYPE ordinal. For
     * {"type":1,"name":"n","data":{"k":"v"}}, ctrlClicked gets n with k=v. Type 2 goes to
     * commitEvt; other types, including a missing one read as 0, are dropped. No reply goes to the
     * page.
     */
    private void responseNotifyUtEvent(String params) {
        LogEx.i(TAG, "params info:" + params);
        JSONObject eventInfo = JSONObject.parseObject(params);
        if (eventInfo == null) {
            return;
        }
        Properties pro = new Properties();
        int tag = eventInfo.getIntValue("type");
        String name = eventInfo.getString("name");
        JSONObject data = eventInfo.getJSONObject("data");
        if (data != null) {
            for (String key : data.keySet()) {
                pro.setProperty(key, data.getString(key));
            }
        }
        if (tag == UT_TYPE.UT_CLICK.ordinal()) {
            SupportApiBu.api().ut().ctrlClicked(name, pro);
        } else if (tag == UT_TYPE.UT_EVENT.ordinal()) {
            SupportApiBu.api().ut().commitEvt(name, pro);
        }
    }

    /**
     * connect_type uses the enum's toString, unlike getDeviceInfo, which lower-cases the name.
     */
    private void responseNetworkType(WVCallBackContext callback) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("connect_type", ConnectivityMgr.getInst().getCurrentConnectivity().toString());
            callback.success(ret.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the info text as a short toast and replies with code "1" as a string.
     */
    private void responseTvhToast(String params, WVCallBackContext callback) {
        JSONObject paramObj = JSON.parseObject(params);
        String msg = paramObj.getString("info");
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();

        //回复给H5端调用的jsapi(H5页面程序中提供的回调函数的执行)
        JSONObject result = new JSONObject();
        result.put("code", "1");
        callback.success(result.toJSONString());
    }

    /**
     * Always replies code "1". nickname and yktk come from the ykLogin params when logged in and
     * are empty otherwise.
     */
    private void responseGetYoukuInfo(String params, WVCallBackContext callback) {
        JSONObject result = new JSONObject();
        result.put("code", "1");
        JSONObject data = new JSONObject();
        if (AcctykApiBu.api().ykLogin().isLogined()) {
            data.put("nickname", AcctykApiBu.api().ykLogin().getLoginParams().name);
            data.put("yktk", AcctykApiBu.api().ykLogin().getLoginParams().yktk);
        } else {
            data.put("nickname", "");
            data.put("yktk", "");
        }
        result.put("data", data);
        callback.success(result.toJSONString());
    }

    /**
     * Logged-in users get the info at once. Otherwise the login UI opens with the callback passed
     * as an extra argument, which mYkLoginCb takes from args[0]. Without a view, no reply is sent.
     */
    private void responseLoginYoukuAccount(String params, WVCallBackContext callback) {
        if (AcctykApiBu.api().ykLogin().isLogined()) {
            responseGetYoukuInfo(params, callback);
        } else if (stat().haveView()) {
            AcctykApiBu.api().ykLogin().showLoginUi(activity(), mYkLoginCb, callback);
        }
    }

    /**
     * Replies with the current ykLogin state whatever the success flag says, so a login that does
     * not complete answers with empty fields.
     */
    private AcctykPublic.IYkManualLoginCb mYkLoginCb = new AcctykPublic.IYkManualLoginCb() {
        @Override
        public void onYkManualLoginComplete(boolean successed, Object... args) {
            JSONObject resultObj = new JSONObject();
            resultObj.put("code", "1");
            JSONObject dataObj = new JSONObject();
            WVCallBackContext callback = (WVCallBackContext) args[0];
            if (AcctykApiBu.api().ykLogin().isLogined()) {
                dataObj.put("nickname", AcctykApiBu.api().ykLogin().getLoginParams().name);
                dataObj.put("yktk", AcctykApiBu.api().ykLogin().getLoginParams().yktk);
            } else {
                dataObj.put("nickname", "");
                dataObj.put("yktk", "");
            }
            resultObj.put("data", dataObj);
            callback.success(resultObj.toJSONString());
        }
    };

    /**
     * Casts mCurrentPageCast. It requires PageFragment.mDeviceState to equal 2, or else shows the
     * device-not-found dialog. It marks the page as starting, then hands URL, headers, position
     * and sequence to PlayController. Success moves to WaitingTrack and the playing state until
     * progress events report Casting; failure moves to StartCastFailed and the exit state.
     */
    private void startPlay(long position) {
        if (PageFragment.mDeviceState != 2) {
            DialogUtil.showDevNotFound(getActivity());
            return;
        }
        updatePlayState(MTWebPagePublic.MT_PLAYSTATE_STARTPLAY);
        updateCastStatus(MTWebPagePublic.CastStatus.CastStatusStartCast);
        // from is empty when injectJs has not completed or the resource gave none; the page host
        // is used instead.
        if (TextUtils.isEmpty(mCurrentPageCast.from)) {
            // got resource failed, set from host as default
            mCurrentPageCast.from = mCurrentPageCast.pageHost;
        }

        H5CastTrack.startPlay(mCurrentPageCast.playUrl, mCurrentPageCast.pageUrl, mCurrentPageCast.title);
        PlayController.getInstance().playByH5Url(mCurrentPageCast.playUrl, mCurrentPageCast.pageUrl,
                mCurrentPageCast.title, mCurrentPageCast.desc, mCurrentPageCast.from,
                mCurrentPageCast.getHeaderString(),
                position,
                mCurrentPageCast.requestSeq, new HurlScreenCallback() {
                    @Override
                    public void onSuccess(String id) {
                        H5CastTrack.playSucceed(id);
                        updateCastStatus(MTWebPagePublic.CastStatus.CastStatusWaitingTrack);
                        updatePlayState(MTWebPagePublic.MT_PLAYSTATE_PLAYING);
                    }

                    @Override
                    public void onFail(String id, int reason) {
                        H5CastTrack.playFail(id, reason);
                        updateCastStatus(MTWebPagePublic.CastStatus.CastStatusStartCastFailed);
                        updatePlayState(MTWebPagePublic.MT_PLAYSTATE_EXIT);

                    }
                });
        UTUtils.h5castClick(mCurrentPageCast.pageUrl);
    }

    /**
     * go_more builds a new popup on each press, seeded with the current URL and title, and loads
     * chosen URLs through loadUrl.
     */
    private View.OnClickListener mControlBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.go_more) {
                mH5MorePopup = new WebMorePopup(getContext());
                mH5MorePopup.setCurrentUrl(mRealUrl);
                mH5MorePopup.setCurrentTitle(mRealTitle);
                mH5MorePopup.setClickUrlListener(new WebMorePopup.ClickUrlListener() {
                    @Override
                    public void clickUrl(String url) {
                        loadUrl(url);
                    }
                });
                mH5MorePopup.setCaller(activity());
                PopupDef.PopupOpt popupOpt = new PopupDef.PopupOpt();
                popupOpt.setNeedMask(false);
                popupOpt.mAnimStyle = com.yunos.tvhelper.ui.app.R.style.FromBottomDialog;
                mH5MorePopup.prepare(popupOpt);
                mH5MorePopup.showAsPopup();
            } else if (v.getId() == R.id.stop_cast) {
                // Stop and start are posted, so the dialog or play request runs after click
                // handling returns.
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showStopPlayDlg();
                    }
                });
            } else if (v.getId() == R.id.start_cast || v.getId() == R.id.first_play_tips) {
                // Pressing start or the tip hides the tip and clears first_h5cast_tips, so
                // updateCastStatus does not show it again.
                mFirstPlayTips.setVisibility(View.GONE);
                SpMgr.getInst().foreverSp().edit().putBoolean("first_h5cast_tips", false).commit();
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startPlay(0);
                    }
                });
            } else if (v.getId() == R.id.go_backward) {
                // onBackPressed returns true whenever a web view exists, so the activity finishes
                // here only when the web view could not be built.
                if (!onBackPressed())
                    if (getActivity() != null) getActivity().finish();
            } else if (v.getId() == R.id.go_forward) {
                if (mWebView != null && mWebView.canGoForward())
                    mWebView.goForward();
            } else if (v.getId() == R.id.go_home) {
                UiApiBu.video().openMainPage((BaseActivity) getActivity());
            }
        }
    };

    /**
     * Asks before stopping; only the positive button calls realStopPlay, and touching outside does
     * not close the dialog. Returns early when the fragment is not attached.
     */
    private void showStopPlayDlg() {
        if (!isAdded()) {
            return;
        }

        AppDlg dlg = new AppDlg();
        dlg.setCaller(activity());
        PopupDef.PopupOpt o = new PopupDef.PopupOpt();
        o.setCloseOnTouchOutside(false);
        dlg.prepare(o);

        final DlgBtnsView btns = dlg.setDlgListener(new DlgDef.IAppDlgListener() {
            @Override
            public void onBtnClicked(AppDlg popup, DlgDef.DlgBtnId id, Object cookie) {
                if (id == DlgDef.DlgBtnId.POSITIVE) {
                    realStopPlay();
                }
                popup.dismissIf();
            }

            @Override
            public void onCancelled(AppDlg popup) {
                popup.dismissIf();
            }
        }).dlgView().setTitle(R.string.vc_cancel_projection_tips).btns().reset();

        btns.setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.vc_positive, null);
        btns.setHighlightedBtn(DlgDef.DlgBtnId.POSITIVE);
        btns.setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.vc_negative, null);

        dlg.showAsPopup();
    }

    /**
     * Sets the tip's right margin to 30% of the screen width minus half of the sketch_328
     * dimension, floored at 0. For a 1080 px wide screen with that dimension at 400 px: 324 - 200
     * = 124.
     */
    private void layoutFirstPlayTips() {
        if (!isAdded()) {
            return;
        }
        Rect screen = DevicesUtils.getScreenSize();
        if (screen == null) {
            return;
        }

        float margin = screen.width() * 0.3f - ResUtils.getDimensionPixelSize(R.dimen.sketch_328) / 2;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mFirstPlayTips.getLayoutParams();
        params.rightMargin = margin < 0f ? 0 : (int)margin;
        mFirstPlayTips.setLayoutParams(params);
    }

    /**
     * Shows the warning until the user continues once: continue clears first_enter_h5cast, while
     * the negative button or a cancel finishes the activity. mDlg prevents a second dialog on
     * later resumes of the same instance.
     */
    private void showWarnDlg() {
        final boolean isFirstEnter = SpMgr.getInst().foreverSp().getBoolean("first_enter_h5cast", true);
        if (!isFirstEnter) {
            return;
        }
        if (mDlg != null) {
            return;
        }

        mDlg = new AppDlg();
        mDlg.setCaller(activity());
        PopupDef.PopupOpt o = new PopupDef.PopupOpt();
        o.setCloseOnTouchOutside(false);
        mDlg.prepare(o);

        final DlgBtnsView btns = mDlg.setDlgListener(new DlgDef.IAppDlgListener() {
            @Override
            public void onBtnClicked(AppDlg popup, DlgDef.DlgBtnId id, Object cookie) {
                if (id == DlgDef.DlgBtnId.NEGATIVE) {
                    if (getActivity() != null)
                        getActivity().finish();
                } else {
                    SpMgr.getInst().foreverSp().edit().putBoolean("first_enter_h5cast", false).commit();
                }
                popup.dismissIf();
            }

            @Override
            public void onCancelled(AppDlg popup) {
                if (getActivity() != null)
                    getActivity().finish();
            }
        }).dlgView().setTitle(R.string.warn_title).setMsg(R.string.warn_msg).btns().reset();

        btns.setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.warn_continue, null);
        btns.setHighlightedBtn(DlgDef.DlgBtnId.POSITIVE);
        btns.setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.vc_negative, null);

        mDlg.showAsPopup();
    }

    /**
     * Marks Stopping, tells the page the state is exit, then stops the device. Later progress
     * events that no longer find this page's video playing or paused move the bar back to Enabled.
     */
    private void realStopPlay() {
        updateCastStatus(MTWebPagePublic.CastStatus.CastStatusStopping);
        updatePlayState(MTWebPagePublic.MT_PLAYSTATE_EXIT);
        PlayController.getInstance().stopPlay();
    }

    /**
     * Only updateProgress does any work; the other callbacks are empty, so those play events
     * change nothing on this page.
     */
    private IPlayControlView mPlayControlView = new IPlayControlView() {
        @Override
        public void showVideoData(String s, String s1, String s2, String s3) {
        }

        @Override
        public void showVideoInfo(VideoInfo videoInfo) {
        }

        @Override
        public void showVideoPic(String s) {
        }

        @Override
        public void showPlayNextView(boolean b) {

        }

        @Override
        public void resumeProjControlSuccess(SdkVideoInfo sdkVideoInfo, boolean b) {

        }

        @Override
        public void resumeProjControlFail(VideoRequestError videoRequestError) {

        }

        @Override
        public void updateSourceInfo(AppSourceMgr.ClientApp clientApp) {

        }

        @Override
        public void showUpsErrorInfo(VideoRequestError videoRequestError) {

        }

        @Override
        public void sendHurlUT(String s) {

        }

        @Override
        public void onDeviceChanged() {

        }

        @Override
        public void updateDeviceTitle() {

        }

        @Override
        public void updateCommonInfo(HurlRequest hurlRequest) {

        }

        @Override
        public void setPlayState(DevPlayState devPlayState) {

        }

        @Override
        public void updateProgress(long position, long duration) {
            // Ignored until the page has reported a source. Unlike onVideoResized, position and
            // duration come from the arguments, integer-divided by 1000, so 90500 becomes 90. They
            // are zeroed and the state set to exit unless the device is playing or paused this
            // page's video.
            if (mCurrentPageCast == null || TextUtils.isEmpty(mCurrentPageCast.playUrl)) {
                return;
            }

            PlayStatus p = PlayController.getInstance().getTrackPlayStatus();
            boolean isSameVideo = false;
            int playState = MTWebPagePublic.MT_PLAYSTATE_EXIT;
            long playPosition = 0;
            long playDuration = 0;

            if (p != null) isSameVideo = isSameVideo(p.getMediaInfo());

            playDuration = duration == 0 ? 0 : duration / 1000;
            playPosition = position == 0 ? 0 : position / 1000;
            if (isSameVideo && p.getTransportInfo() != null && p.getPositionInfo() != null) {
                switch (p.getTransportInfo().getTransportState()) {
                    case 2: // playing
                        playState = MTWebPagePublic.MT_PLAYSTATE_PLAYING;
                        updateCastStatus(MTWebPagePublic.CastStatus.CastStatusCasting);
                        break;
                    case 4: // paused
                        playState = MTWebPagePublic.MT_PLAYSTATE_PAUSE;
                        updateCastStatus(MTWebPagePublic.CastStatus.CastStatusCasting);
                        break;
                    default:
                        playState = MTWebPagePublic.MT_PLAYSTATE_EXIT;
                        updateCastStatus(MTWebPagePublic.CastStatus.CastStatusEnabled);
                        playPosition = 0;
                        playDuration = 0;
                        break;
                }
            } else {
                playState = MTWebPagePublic.MT_PLAYSTATE_EXIT;
                updateCastStatus(MTWebPagePublic.CastStatus.CastStatusEnabled);
                playPosition = 0;
                playDuration = 0;
            }

            updatePlayState(playState, playPosition, playDuration);

        }

        @Override
        public void setDeviceTitleStateIcon(boolean b, boolean b1) {

        }

        @Override
        public void checkDevConnectState(boolean b) {

        }

        @Override
        public void showVideoTitle(String s) {

        }

        @Override
        public void setDefinition(String s) {

        }

        @Override
        public void checkDefinitionClickable() {

        }

        @Override
        public void setLanguages(SdkVideoInfoWrapper sdkVideoInfoWrapper) {

        }

        @Override
        public void showTrial(PayInfo payInfo) {

        }

        @Override
        public void setDefinitionVideo(VideoInfo videoInfo) {

        }

        @Override
        public void showPlayLoading(boolean b) {

        }

        @Override
        public void onPlayReqResult(int i) {

        }

        @Override
        public void showCompleteUI() {

        }

        @Override
        public void registerMiracastConnectivityListener() {

        }

        @Override
        public void refreshMiraCastStatus() {

        }
    };


    /**
     * Without a device link, the device picker opens and the page gets no reply; with one, a
     * missing packageName is logged and the request ends.
     */
    private void responseInstallTvApk(WVCallBackContext callback, String params) {
        JSONObject info = JSON.parseObject(params);
        if (!DevBridgeManager.getInstance().getDeviceBridge().isIdcEstablished()) { //检测当前是否已连接电视
            UiApiBu.trunk().openDevpicker(getActivity());
            return;
        }
        String packageName = info.getString("packageName");
        String apkUrl = info.getString("apkUrl");
        String appName = info.getString("appName");
        if (!StrUtil.isValidStr(packageName)) {
            LogEx.i(TAG, "install pp apk invalid packageName");
            return;
        }
    }

    /**
     * Stores packageName and versionCode only when valid, but always writes isFirst. A missing
     * isFirst is written as null, which SharedPreferences treats as removing the key, so
     * isAppDownloadFirst then reports its default "1". The reply echoes the valid fields with code
     * 1.
     */
    private void responseSetAppDownloadFirst(String params, WVCallBackContext callback) {
        JSONObject ret = new JSONObject();
        try {
            JSONObject paramsInfo = JSON.parseObject(params);
            String packageName = paramsInfo.getString("packageName");
            String versionCode = paramsInfo.getString("versionCode");
            String firstDownload = paramsInfo.getString("isFirst");
            if (StrUtil.isValidStr(packageName))
                SpMgr.getInst().foreverSp().edit().putString("app_download_first_packagename", packageName).apply();
            if (StrUtil.isValidStr(versionCode))
                SpMgr.getInst().foreverSp().edit().putString("app_download_first_versioncode", versionCode).apply();
            SpMgr.getInst().foreverSp().edit().putString("app_download_first", firstDownload).apply();
            JSONObject data = new JSONObject();
            if (StrUtil.isValidStr(packageName))
                data.put("packageName", packageName);
            if (StrUtil.isValidStr(versionCode))
                data.put("versionCode", versionCode);
            ret.put("code", 1);
            ret.put("data", data);
            callback.success(ret.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed on this
     * phone, and that maps to false.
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
     * code is "0" both for an invalid name and for a package that is not installed; only an
     * installed package gives code "1" with installed "1". All values are strings.
     */
    private void responseIsAppInstalled(String params, WVCallBackContext callback) {
        JSONObject ret = new JSONObject();
        try {
            JSONObject paramsInfo = JSON.parseObject(params);
            String packageName = paramsInfo.getString("packageName");
            if (!StrUtil.isValidStr(packageName)) {
                ret.put("code", "0");
                callback.success(ret.toString());
                return;
            }
            JSONObject data = new JSONObject();
            if (appInstalledOrNot(packageName)) {
                ret.put("code", "1");
                data.put("installed", "1");
            } else {
                data.put("installed", "0");
                ret.put("code", "0");
            }
            ret.put("data", data);
            callback.success(ret.toString());
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * firstDownload reads the stored flag with "1" as the default; appName and packageName are
     * echoed back only when valid.
     */
    private void responseIsAppDownloadFirst(String params, WVCallBackContext callback) {
        JSONObject ret = new JSONObject();
        try {
            JSONObject info = JSON.parseObject(params);
            String packageName = info.getString("packageName");
            String appName = info.getString("appName");
            ret.put("firstDownload", SpMgr.getInst().foreverSp().getString("app_download_first", "1"));
            if (StrUtil.isValidStr(appName))
                ret.put("appName", appName);
            if (StrUtil.isValidStr(packageName))
                ret.put("packageName", packageName);
            callback.success(ret.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes this page, marks the IDC guide as shown, and opens the QR code scanner with the
     * extra idc set to true; no reply is sent.
     */
    private void responseStartScanConnect() {
        if (getActivity() != null)
            getActivity().finish();
        UiApiBu.trunk().setIdcdiagGuideAlreadyShow();
        Intent intent = new Intent();
        intent.putExtra("idc", true);
        UiApiBu.trunk().openQrcode(getActivity(), intent);
    }

    /**
     * Replies code 1 only when bizType and extra are both present and safeValueOf yields a type,
     * after performing that operation; otherwise the code is 0.
     */
    private void responseOpenBizType(WVCallBackContext callback, String params) {
        JSONObject info = JSON.parseObject(params);
        String biz_type = info.getString("bizType");
        String extra = info.getString("extra");
        int code = 0;
        if (biz_type != null && extra != null) {
            UiAppDef.OpBizType opType = UiAppDef.OpBizType.safeValueOf(biz_type);
            if (opType != null) {
                OpUtils.peformOpBiz((BaseActivity) getActivity(), opType, extra);
                code = 1;
            }
        }
        JSONObject ret = new JSONObject();
        ret.put("code", code);
        callback.success(ret.toString());
    }

    /**
     * Opens the URL in a new WindVaneActivity with setForceClose, adding setNeedNowbar when
     * need_nowbar is 1; a missing need_nowbar reads as 0. The code is 1 whenever a url is present.
     */
    private void responseNewPage(WVCallBackContext callback, String params) {
        JSONObject info = JSON.parseObject(params);
        int code = 0;
        String url = info.getString("url");
        int needNowbar = info.getIntValue("need_nowbar");
        if (url != null) {
            code = 1;
            if (needNowbar == 1) {
                WindVaneActivity.open(getActivity(), new UiH5Public.UiH5Opt(url).setForceClose().setNeedNowbar());
            } else {
                WindVaneActivity.open(getActivity(), new UiH5Public.UiH5Opt(url).setForceClose());
            }
        }
        JSONObject ret = new JSONObject();
        ret.put("code", code);
        callback.success(ret.toString());
    }

    /**
     * Replies a fixed code 0 without any system data.
     */
    private void responseTVSystemInfo(WVCallBackContext callback) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", 0);
            callback.success(ret.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts app name, version and os in data with code 1; if building data throws, code stays 0 and
     * the reply still goes out.
     */
    private void responseAppInfo(WVCallBackContext callback) {
        JSONObject ret = new JSONObject();
        JSONObject data = new JSONObject();
        int code = 0;
        try {
            data.put("appName", LegoApp.appName());
            data.put("appVersion ", LegoApp.verName());
            data.put("os", "android");
            code = 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ret.put("code", code);
        ret.put("data", data);
        callback.success(ret.toString());
    }

    /**
     * Static, so sequence numbers keep rising across fragment instances in one process; only
     * loadUrl increments it.
     */
    private static long mRequestSequence = 0;
}
