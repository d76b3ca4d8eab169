/*
 * Hosts a WindVane web view inside a page fragment and shows one of three layers (empty, waiting,
 * content) based on connectivity and page-load progress. It also exposes native features to the
 * page through two bridge listeners. create stores the options in the arguments. onViewCreated
 * reads them back, builds the web view and registers connectivity and login listeners, and
 * onDestroyView removes them. While the fragment is resumed, bridge actions reach mWVH5Listener,
 * which sends "mtopProxy" to handleMtop and "nativeProxy" to handleNative; handleNative dispatches
 * on a method string to response* helpers that answer through the WVCallBackContext with JSON
 * text.
 */
package com.yunos.tvhelper.ui.h5.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.util.WVUrlUtil;
import android.taobao.windvane.webview.WVWebChromeClient;
import android.taobao.windvane.webview.WVWebView;
import android.taobao.windvane.webview.WVWebViewClient;
import android.taobao.windvane.webview.WindVaneError;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.model.DevIdc;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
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
import com.yunos.tvhelper.ui.app.op.OpUtils;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_close;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.app.ut.AppUt;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.h5.R;
import com.yunos.tvhelper.ui.h5.activity.WindVaneActivity;
import com.yunos.tvhelper.ui.h5.plugin.H5BridgePlugin;
import com.yunos.tvhelper.ui.h5.plugin.NativePlugin;
import com.yunos.tvhelper.ui.h5.util.H5MtopUtil;
import com.yunos.tvhelper.ui.h5.util.H5Util;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.util.Locale;
import java.util.Properties;

public class WindVaneFragment extends BaseWebFragment {

	/**
	 * Bundle key under which create stores the serialized options and onViewCreated reads them
	 * back, so both sides must use this same key.
	 */
	private static final String EXTRA_H5_OPT = "opt";

	/**
	 * Layer indices passed to LayerLayout.showOneLayer, which shows one layer at a time.
	 */
	private static final int LAYER_EMPTY = 0;
	private static final int LAYER_WAIT = 1;
	private static final int LAYER_CONTENT = 2;

	private WVWebView mWebView;
	private LinearLayout mWebViewContainer;
	private LayerLayout mLayerLayout;
	/**
	 * Stays false while the connectivity listener is being registered, so a NONE callback
	 * delivered during registration does not show the empty view; the check right after
	 * registration picks the first layer instead.
	 */
	private boolean mIsOnlineCb = false;

	private UiH5Public.UiH5Opt mH5Opt;
	/**
	 * True between onPageStarted and onPageFinished; shouldOverrideUrlLoading reads it to let
	 * redirects through while a page is still loading.
	 */
	private boolean mPageIsLoading;

	/**
	 * Fetched once when the fragment is constructed and used by the device-info and install
	 * handlers.
	 */
	private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();

	private String TAG = LogEx.tag(this);

	/**
	 * Options must be non-null; they go into the arguments bundle rather than a field, so
	 * onViewCreated can read them back from the arguments.
	 */
	public static WindVaneFragment create(UiH5Public.UiH5Opt h5Opt) {
		AssertEx.logic(h5Opt != null);

		final WindVaneFragment ret = new WindVaneFragment();

		final Bundle data = ret.getArgumentsEx(true);
		data.putSerializable(EXTRA_H5_OPT, h5Opt);

		return ret;
	}

	@Override
	protected UtPublic.UtPage getUtPage() {
		return mH5Opt.mUtPage;
	}

	@Override
	protected void onCreatePageContentView(LayoutInflater inflater,
			ViewGroup container) {
		super.onCreatePageContentView(inflater, container);
		inflater.inflate(R.layout.fragment_wind_vine, container);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// parse opt
		mH5Opt = (UiH5Public.UiH5Opt) getArgumentsEx(false).getSerializable(EXTRA_H5_OPT);
		AssertEx.logic("null h5 opt", mH5Opt != null);

		// titlebar
		titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
				  .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
		// The close element goes in the second left slot, next to back, only when the options ask
		// for forced close.
		if (mH5Opt.mForceClose)
			titlebar().setElemAt(new TitleElem_close(), TitlebarDef.TitlebarRoomId.LEFT_2);

		// layout
		mLayerLayout = (LayerLayout) view.findViewById(R.id.layerlayout_wind_vane);

		// Web view construction can throw, for example on devices with a broken web view; the
		// failure is logged and the fragment shows the waiting layer with no web view.
		try {
			mWebView = new WVWebView(activity());
		} catch (Exception e) {
			LogEx.e(TAG, "create web view failed: " + e.toString());
			mWebView = null;
		}

		if (mWebView != null) {
			initWebView(mWebView);
			mWebViewContainer = (LinearLayout) view.findViewById(R.id.webview_container);
			// -1 and -1 are MATCH_PARENT for width and height, so the web view fills the
			// container.
			mWebViewContainer.addView(mWebView, new ViewGroup.LayoutParams(-1, -1));

			mIsOnlineCb =  false;
			ConnectivityMgr.getInst().registerConnectivityListener(mConnectityListener);
			mIsOnlineCb =  true;
			// Picks the first layer: with no network the empty layer and a toast are shown,
			// otherwise the content layer.
			if (ConnectivityMgr.getInst().getCurrentConnectivity() == ConnectivityMgr.ConnectivityType.NONE) {
				showEmptyView();
			} else {
				mLayerLayout.showOneLayer(LAYER_CONTENT);
			}

			// 登录状态监听
			AcctApiBu.api().tbLogin().registerLoginListener(mTbLoginStateListener);
		} else {
			LogEx.e(TAG, "create webview failed");
			mLayerLayout.showOneLayer(LAYER_WAIT);
		}
	}

	private void showEmptyView() {
		mLayerLayout.showOneLayer(LAYER_EMPTY);
		Toast.makeText(getActivity(), getString(R.string.empty_no_network), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// All cleanup sits under this check because the listeners are only registered when the web
		// view was created.
		if (mWebView != null) {
			// The web view is detached from its container before destroy is called, and a
			// WindVaneError from destroy is logged instead of being thrown.
			mWebViewContainer.removeView(mWebView);
			try {
				mWebView.destroy();
			} catch (WindVaneError e) {
				LogEx.e(TAG, "windvane err: " + e.toString());
			}
			ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnectityListener);
			AcctApiBu.api().tbLogin().unregisterLoginListenerIf(mTbLoginStateListener);
			// Clearing the options lets the null check in shouldOverrideUrlLoading skip the
			// redirect rule for callbacks that arrive after teardown.
			mH5Opt = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The plugins are registered with class-level calls, so each fragment registers while
		// resumed and unregisters in onPause; this keeps bridge actions going to the visible page.
		NativePlugin.registerNativeListener(mNativeListener);
		H5BridgePlugin.registerH5Listener(mWVH5Listener);
	}

	@Override
	public void loadUrl(String url) {
		// Assumes the web view was created; when creation failed this field is null.
		mWebView.loadUrl(url);
	}

	@Override
	public void onPause() {
		super.onPause();
		H5BridgePlugin.unregisterH5Listener(mWVH5Listener);
		NativePlugin.unregisterNatvieListener(mNativeListener);
	}

	private ConnectivityMgr.IConnectivityListener mConnectityListener = new ConnectivityMgr.IConnectivityListener() {

		@Override
		public void onConnectivityChanged(ConnectivityMgr.ConnectivityType currentConnectivity) {
			// Losing the network shows the empty view once registration is done; any non-NONE
			// state reloads the page's starting URL from the options, not the page currently
			// shown.
			if (currentConnectivity == ConnectivityMgr.ConnectivityType.NONE) {
				if (mIsOnlineCb)
					showEmptyView();
				return;
			} else {
				mWebView.loadUrl(mH5Opt.mUrl);
			}
		}
	};

	private WVWebChromeClient mWebChromeClient = new WVWebChromeClient() {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			LogEx.i(TAG, "mWebChromeClient onReceivedTitle:" + title);

            // The title is applied only while the view exists and the center slot still holds an
            // element, because a late callback may arrive after the view is torn down.
            if (stat().haveView() && titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.CENTER))
            	titlebar().center(TitleElem_title.class).setTitle(title);
		}
	};

	private WVWebViewClient mWebViewClient = new WVWebViewClient(getContext()) {

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
		}

		// Returning true means the URL was handled here; returning false lets the web view load it
		// itself.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogEx.d(TAG, "url: " + url);

			// While a page is loading and the options ask to skip redirection, redirects go
			// straight to the web view without any handling or logging below.
			if (mH5Opt != null && mH5Opt.isSkipRedirection() && mPageIsLoading) {
				return false;
			}

			// The passport manager gets the first chance at the URL; only if it declines does the
			// rest run.
			boolean handled = PassportManager.getInstance().shouldOverrideUrlLoading(view, url);

			if (!handled) {
				// URLs that WVUrlUtil treats as common are loaded in this same web view; any other
				// scheme is offered to the system as an ACTION_VIEW intent.
				if (WVUrlUtil.isCommonUrl(url)) {
					view.loadUrl(url);
					handled = true;
				} else {
					// The do/while(false) lets a null parse result break out to the fallback
					// without nesting.
					do {// 解析其他uri
						final Uri uri = Uri.parse(url);
						if (uri == null)
							break;

						try {
							// If no activity can handle the URI, startActivity throws, handled
							// stays false, and the WindVane client's own handling is tried next.
							view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
							AppUt.commitOpenUri(uri, "webview");
							handled = true;// done
						} catch (Exception e) {
							LogEx.e(TAG, "open failed " + url + ": " + e.toString());
						}
					} while (false);

					if (!handled)
						handled = super.shouldOverrideUrlLoading(view, url);
				}
			}

			// Only handled URLs are reported; a false result from the redirect rule returns
			// earlier and is never reported.
			if (handled) {
				AppUt.commitLoadUrl(url, "webview");
			}

			return handled;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			mPageIsLoading = true;
			// Network images stay blocked while the page loads and are unblocked in
			// onPageFinished, so text shows before images.
			view.getSettings().setBlockNetworkImage(true);
			mLayerLayout.showOneLayer(LAYER_WAIT);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Exceptions from the base client's onPageFinished are swallowed so the loading flag
			// and layer are always reset below.
			try {
				super.onPageFinished(view, url);
			} catch (Throwable e) {

			}

			mPageIsLoading = false;
			view.getSettings().setBlockNetworkImage(false);
			mLayerLayout.showOneLayer(LAYER_CONTENT);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			LogEx.i(TAG, "onReceivedError: " + description + " url:" + failingUrl);
		}
	};

	private NativePlugin.WVNativeListener mNativeListener = new NativePlugin.WVNativeListener() {

		@Override
		public void onWVAction(String action, String params, WVCallBackContext callback) {
			// Only "nativeBack" is handled here; it closes the host activity. Empty actions and a
			// detached fragment are ignored.
			if (!StrUtil.isValidStr(action) || getActivity() == null)
				return;

			if (action.equals("nativeBack")) {
				getActivity().finish();
			}
		}
	};

	private H5BridgePlugin.WVH5Listener mWVH5Listener = new H5BridgePlugin.WVH5Listener() {

		@Override
		public void onWVAction(String action, String params, WVCallBackContext callback) {
			// Null params parse to null and lead to a NullPointerException in the handlers; a null
			// action fails on equals. Both are caught and answered with callback.error(). Unknown
			// actions get no callback at all.
			try {
				JSONObject jsonParams = JSONObject.parseObject(params);
				if (action.equals("mtopProxy")) {
					handleMtop(jsonParams, callback);
				} else if (action.equals("nativeProxy")) {
					handleNative(jsonParams, callback);
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
				callback.error();
			}
		}
	};

	/**
	 * Forwards the page's method and params to H5MtopUtil, which owns the callback from then on; a
	 * missing method returns without calling the callback.
	 */
	private void handleMtop(JSONObject jsonParams, WVCallBackContext callback) {
		String method = null;
		String params = null;
		try {
			method = jsonParams.getString("method");
			params = jsonParams.getString("params");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (!StrUtil.isValidStr(method))
			return;

		H5MtopUtil.getInst().sendMtopRequest(method, params, true, callback);
	}

	/**
	 * Expects params like {"method":"common.isLogin","params":"..."}; the inner params stay a
	 * string and are parsed again by the handlers that need them.
	 */
	private void handleNative(JSONObject jsonParams, WVCallBackContext callback) {
		String method = null;
		String params = null;
		try {
			method = jsonParams.getString("method");
			params = jsonParams.getString("params");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (!StrUtil.isValidStr(method))
			return;

		// Most cases answer through the callback, but notifyUTEvent and startScanConnect never
		// call it, and unknown methods are only logged.
		switch (method) {
			case "common.getDeviceInfo":
				responseDeviceInfo(callback);
				break;
			case "common.getConnectDevice":
				responseConnectDevice(callback);
				break;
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
                responseTvhToast(params, callback);
				break;
			case "common.getYoukuLoginInfo":
				responseGetYoukuInfo(params, callback);
				break;
			case "common.loginYoukuAccount":
				responseLoginYoukuAccount(params, callback);
				break;
			default:
				LogEx.i(TAG, "unknow action " + method);
		}
	}

	private void responseDeviceInfo(WVCallBackContext callback) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("deviceID", SupportApiBu.api().taid().getTaid());
		jsonObject.put("platform", Build.VERSION.RELEASE);
		jsonObject.put("model", Build.MODEL);

		ConnectivityMgr.ConnectivityType type = ConnectivityMgr.getInst().getCurrentConnectivity();
		// The connectivity enum name is lower-cased for the page, so NONE is sent as "none".
		jsonObject.put("network", type.name().toLowerCase(Locale.getDefault()));
		jsonObject.put("ttid", LegoApp.ttid());
		callback.success(jsonObject.toString());
	}

	private void responseConnectDevice(WVCallBackContext callback) {
		JSONObject jsonObject = new JSONObject();
		try {
			// code 0 means no device connection is established; code 1 adds a data object with
			// name, address, model and uuid from the established connection.
			if (!mDeviceBridge.isIdcEstablished()) {
				jsonObject.put("code", 0);
			} else {
				DevIdc.IdcInfo idcInfo = mDeviceBridge.getEstablishedDevIdcInfo();
				jsonObject.put("code", 1);
				JSONObject dataJson = new JSONObject();
				dataJson.put("devName", idcInfo.mDevName);
				dataJson.put("ip", idcInfo.mDevAddr);
				dataJson.put("model", idcInfo.mDevModel);
				dataJson.put("uuid", idcInfo.mDevUuid);
				jsonObject.put("data", dataJson);
			}
			callback.success(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void responseUserInfo(WVCallBackContext callback) {
		JSONObject jsonObject = new JSONObject();
		try {
			// Logged-out users get empty strings rather than missing keys, so the page always sees
			// both fields.
			if (!AcctApiBu.api().tbLogin().isLogined()) {
				jsonObject.put("nick", "");
				jsonObject.put("head_url", "");
			} else {
				jsonObject.put("nick", AcctApiBu.api().tbLogin().getLoginParams().nick);
				jsonObject.put("head_url", AcctApiBu.api().tbLogin().getLoginParams().headPicLink);
			}
			callback.success(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void responseIsLogin(WVCallBackContext callback) {
		JSONObject jsonObject = new JSONObject();
		try {
			if (AcctApiBu.api().tbLogin().isLogined()) {
				jsonObject.put("code", 1);
			} else {
				jsonObject.put("code", 0);
			}
			callback.success(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The codes are the reverse of responseIsLogin: 0 means already logged in and 1 means a login
	 * UI was requested. The login UI opens only while the view exists, but code 1 is sent either
	 * way.
	 */
	private void responseTryLogin(WVCallBackContext callback) {
		JSONObject jsonObject = new JSONObject();
		if (AcctApiBu.api().tbLogin().isLogined()) {
			jsonObject.put("code", 0);
		} else {
			jsonObject.put("code", 1);
			if (stat().haveView())
				AcctApiBu.api().tbLogin().showLoginUi(activity(), null);
		}

		callback.success(jsonObject.toString());
	}

	/**
	 * Only the ordinals matter: the page sends type 1 for a click and 2 for an event, and 0 or any
	 * other number is dropped without a report.
	 */
	private enum UT_TYPE {
		UT_UNKONW,
		UT_CLICK,
		UT_EVENT,
	}

	private void responseNotifyUtEvent(String params) {
		LogEx.i(TAG, "params info:" + params);
		final JSONObject object = JSONObject.parseObject(params);
		final Properties props = new Properties();
		int type = 0;
		String name = null;

		// getIntValue yields 0 when "type" is missing, which falls into the unknown case; each
		// entry of the optional "data" object becomes a string property.
		type = object.getIntValue("type");
		name = object.getString("name");
		JSONObject data = object.getJSONObject("data");
		if (data != null) {
			for (String key : data.keySet()) {
				props.setProperty(key, data.getString(key));
			}
		}

		if (type == UT_TYPE.UT_CLICK.ordinal()) {
			SupportApiBu.api().ut().ctrlClicked(name, props);
		} else if (type == UT_TYPE.UT_EVENT.ordinal()) {
			SupportApiBu.api().ut().commitEvt(name, props);
		}
	}
	/**
	 * 获取当前网络类型
	 * @param callback
     */
	private void responseNetworkType(WVCallBackContext callback) {
		JSONObject jsonObject = new JSONObject();
		try {
			ConnectivityMgr.ConnectivityType type = ConnectivityMgr.getInst().getCurrentConnectivity();
			// Unlike responseDeviceInfo, the type's toString() is sent without lower-casing.
			jsonObject.put("connect_type", type.toString());
			callback.success(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void responseTvhToast(String params, WVCallBackContext callback) {
		// The "info" field is shown as a short toast and "1" is returned as a string code; null
		// params fail on getString.
		JSONObject jsonParams = JSON.parseObject(params);
		String info = jsonParams.getString("info");
		Toast.makeText(getContext(), info, Toast.LENGTH_SHORT).show();
		JSONObject ret = new JSONObject();
		ret.put("code", "1");
		callback.success(ret.toJSONString());
	}

	/**
	 * 获取优酷登录信息
	 * @param params
	 * @param callback
     */
	private void responseGetYoukuInfo(String params, WVCallBackContext callback) {
		// The code is always "1"; login state is carried by the data fields, which are empty
		// strings when logged out.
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

	private void responseLoginYoukuAccount(String params, WVCallBackContext callback) {
        // Logged-in users get their info at once; otherwise the login UI is shown with the
        // callback passed along so mYkLoginCb can answer later. With no view, the page gets no
        // answer.
        if (AcctykApiBu.api().ykLogin().isLogined()) {
			responseGetYoukuInfo(params, callback);
        } else if (stat().haveView()) {
            AcctykApiBu.api().ykLogin().showLoginUi(activity(), mYkLoginCb, callback);
        }
	}

	private AcctykPublic.IYkManualLoginCb mYkLoginCb = new AcctykPublic.IYkManualLoginCb() {
		@Override
		public void onYkManualLoginComplete(boolean isLoginSuccess, Object... args) {
			JSONObject json = new JSONObject();
			json.put("code", "1");
			JSONObject data = new JSONObject();
            // Expects args[0] to be the WVCallBackContext that responseLoginYoukuAccount passed to
            // showLoginUi. The reply reads the current login state rather than isLoginSuccess.
            WVCallBackContext callbackContext = (WVCallBackContext)args[0];
			if (AcctykApiBu.api().ykLogin().isLogined()) {
				data.put("nickname", AcctykApiBu.api().ykLogin().getLoginParams().name);
				data.put("yktk", AcctykApiBu.api().ykLogin().getLoginParams().yktk);
			} else {
				data.put("nickname", "");
				data.put("yktk", "");
			}
			json.put("data", data);
            callbackContext.success(json.toJSONString());
		}
	};

	private AcctPublic.ITbLoginStatListener mTbLoginStateListener = new AcctPublic.ITbLoginStatListener() {
		@Override
		public void onTbLoginStatChanged(AcctPublic.TbLoginStatChangeReason reason) {
			// Only manual logins are pushed to the page; other reasons for a state change are
			// ignored.
			if (reason != AcctPublic.TbLoginStatChangeReason.MANUAL_LOGIN)
				return;

			final JSONObject json = new JSONObject();
			if (AcctApiBu.api().tbLogin().isLogined()) {
				json.put("login_status", 1);// 1登录 0未登录
			} else {
				json.put("login_status", 0);
			}

			final String notify = json.toString();

			if (getActivity() == null)
				return;

			// The WebView must be called on the UI thread, so the script runs there, for example
			// as notify('{"login_status":1}').
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mWebView.evaluateJavascript("javascript:notify('" + notify + "')");
				}
			});
		}
	};

	private void responseInstallTvApk(WVCallBackContext callback, String params) {
		final JSONObject jsonParams = JSON.parseObject(params);
		// Without an established device connection, the device picker opens and the callback is
		// not answered.
		if (!mDeviceBridge.isIdcEstablished()) {
			UiApiBu.trunk().openDevpicker(getActivity());
			return;
		}
		String packageName = jsonParams.getString("packageName");
		String downloadUrl = jsonParams.getString("apkUrl");
		String appName = jsonParams.getString("appName");
		if (!StrUtil.isValidStr(packageName)) {
			LogEx.i(TAG, "install pp apk invalid packageName");
			return;
		}
	}

	private void responseSetAppDownloadFirst(String params, WVCallBackContext callback) {

		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jsonParams = JSON.parseObject(params);
			String pckName = jsonParams.getString("packageName");
			String versionCode = jsonParams.getString("versionCode");
			String isFirst = jsonParams.getString("isFirst");
			if (StrUtil.isValidStr(pckName)) {
				// Package name and version code are stored only when valid, but isFirst is always
				// written, even when it is null.
				SpMgr.getInst().foreverSp().edit().putString("app_download_first_packagename", pckName).apply();
			}
			if (StrUtil.isValidStr(versionCode)) {
				SpMgr.getInst().foreverSp().edit().putString("app_download_first_versioncode", versionCode).apply();
			}
			SpMgr.getInst().foreverSp().edit().putString("app_download_first", isFirst).apply();

			JSONObject dataJson = new JSONObject();
			if (StrUtil.isValidStr(pckName)) {
				dataJson.put("packageName", pckName);
			}
			if (StrUtil.isValidStr(versionCode)) {
				dataJson.put("versionCode", versionCode);
			}
			jsonObject.put("code", 1);
			jsonObject.put("data",dataJson);
			callback.success(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which this
	 * turns into false. A detached fragment also reports false.
	 */
	private boolean appInstalledOrNot(String uri) {
		if (getContext() == null)
			return false;

		PackageManager pm = getContext().getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	private void responseIsAppInstalled(String params, WVCallBackContext callback) {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jsonParams = JSON.parseObject(params);
			String pckName = jsonParams.getString("packageName");
			if (!StrUtil.isValidStr(pckName)) {
				// A missing package name gets code "0" with no data object; otherwise code and
				// data.installed are both "1" or both "0".
				jsonObject.put("code", "0");
				callback.success(jsonObject.toString());
				return;
			}
			JSONObject data = new JSONObject();
			if(appInstalledOrNot(pckName)) {
				jsonObject.put("code", "1");
				data.put("installed","1");
			} else {
				data.put("installed","0");
				jsonObject.put("code", "0");
			}
			jsonObject.put("data",data);
			callback.success(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void responseIsAppDownloadFirst(String params, WVCallBackContext callback) {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jsonParams = JSON.parseObject(params);
			String pckName = jsonParams.getString("packageName");
			String appName = jsonParams.getString("appName");
			// Returns the stored flag, or "1" when responseSetAppDownloadFirst has never stored
			// one; the request's names are echoed back only when valid.
			jsonObject.put("firstDownload", SpMgr.getInst().foreverSp().getString("app_download_first", "1"));
			if (StrUtil.isValidStr(appName)) {
				jsonObject.put("appName", appName);
			}
			if (StrUtil.isValidStr(pckName)) {
				jsonObject.put("packageName", pckName);
			}
			callback.success(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void responseStartScanConnect() {
		if (getActivity() != null)
			getActivity().finish();

		// Opens the QR code screen with the "idc" extra set to true after marking the idc guide as
		// already shown.
		UiApiBu.trunk().setIdcdiagGuideAlreadyShow();
		final Intent intent = new Intent();
		intent.putExtra("idc", true);
		UiApiBu.trunk().openQrcode(getActivity(), intent);
	}

	private void responseNewPage(WVCallBackContext callback, String params) {
		final JSONObject jsonParams = JSON.parseObject(params);
		String url = jsonParams.getString("url");
		// getIntValue gives 0 when "need_nowbar" is missing, so the now bar is added only for
		// exactly 1. The new page always carries forced close, which adds a close button in its
		// title bar.
		int needNowBar = jsonParams.getIntValue("need_nowbar");
		int code = 0;
		if (url == null) {
			// do nothing
		} else {
			if (getActivity() != null) {
				if (needNowBar == 1) {
					WindVaneActivity.open(getActivity(), new UiH5Public.UiH5Opt(url).setForceClose().setNeedNowbar());
				} else {
					WindVaneActivity.open(getActivity(), new UiH5Public.UiH5Opt(url).setForceClose());
				}
			}
			// code is 1 whenever a URL was given, even if no activity was available to open it.
			code = 1;
		}
		final JSONObject data = new JSONObject();
		data.put("code", code);
		callback.success(data.toString());
	}

	private void responseOpenBizType(WVCallBackContext callback, String params){
		final JSONObject jsonParams = JSON.parseObject(params);
		String bizType = jsonParams.getString("bizType");
		String bizParam = jsonParams.getString("extra");
		int code = 0;
		if (bizType == null || bizParam == null) {// invalid
			code = 0;
		} else {
			// safeValueOf returns null for an unknown name, which gives code 0; for example a
			// bizType not in OpBizType answers {"code":0} without opening anything.
			UiAppDef.OpBizType type = UiAppDef.OpBizType.safeValueOf(bizType);
			if (type == null)
				code = 0;
			else {
				if (getActivity() != null)
					OpUtils.peformOpBiz((BaseActivity) getActivity(), type, bizParam);
				code = 1;
			}
		}
		final JSONObject data = new JSONObject();
		data.put("code", code);
		callback.success(data.toString());
	}
	// 获取电视系统信息
	private void responseTVSystemInfo(WVCallBackContext callback) {
		JSONObject jsonObject = new JSONObject();
		try {
			// Always answers code 0 with no system data.
			jsonObject.put("code", 0);
			callback.success(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onBackPressed() {
		// Back first walks the web view's history and only leaves the page once there is nothing
		// to go back to.
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}

		return super.onBackPressed();
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		// Activity results are forwarded so WindVane components waiting on them, such as file
		// choosers, get their data.
		if (mWebView != null) {
			mWebView.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 获取app信息
	private void responseAppInfo(WVCallBackContext callback) {
		JSONObject jsonObject = new JSONObject();
		JSONObject dataJson = new JSONObject();
		int errCode = 1;
		try {
			jsonObject.put("appName", LegoApp.appName());
			jsonObject.put("appVersion ", LegoApp.verName());
			jsonObject.put("os", "android");
		} catch (JSONException e) {
			e.printStackTrace();
			errCode = 0;
		}
		// The reply nests the app fields under "data" with "code" beside them, for example
		// {"code":1,"data":{"appName":...,"os":"android"}}; code becomes 0 only if building the
		// fields threw.
		dataJson.put("code", errCode);
		dataJson.put("data", jsonObject);
		callback.success(dataJson.toString());
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(WVWebView webView) {
		webView.setWebChromeClient(mWebChromeClient);
		webView.setWebViewClient(mWebViewClient);
		webView.setBackgroundColor(0);// 设置透明背景
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");

		// Mixed-content mode exists only from API 21, so older devices keep their default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		// The default user agent is passed through H5Util.getAppUa, so pages can tell they run
		// inside this app.
		webView.getSettings().setUserAgentString(H5Util.getAppUa(webView.getSettings().getUserAgentString()));
	}

}
