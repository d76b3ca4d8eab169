/*
 * Shows a URL from the fragment arguments in a WebView with a themed title bar and a progress bar.
 * The web client sends tel: links out, and dismisses when PassportManager claims a URL. A
 * JavaScript bridge lets the page report that binding a mobile, verifying a mobile or changing a
 * nickname succeeded. Those reports are accepted only when the host of the last started page
 * matches the stored trust domains, or the three built-in hosts when that list is empty. Every way
 * of closing goes through dismiss, which hides the keyboard and can broadcast a user-cancel event.
 */
package com.youku.usercenter.passport.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.tlog.adapter.AdapterForTLog;
import com.youku.usercenter.passport.IPassportJSBridge;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.PassportPreference;
import com.youku.usercenter.passport.PassportTheme;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.util.CookieUtil;
import com.youku.usercenter.passport.util.ImeCoverWorkaround;
import com.youku.usercenter.passport.util.Logger;
import com.youku.usercenter.passport.util.SysUtil;
import com.youku.usercenter.passport.view.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WebViewFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument keys read in onAttach. EXTRA_STRINGS is read into mExtraStrings.
     */
    public static final String URL = "url";
    public static final String TITLE = "title";
    public static final String EXTRA_STRINGS = "extraStrings";
    public static final String NEED_REDIRECT_WHEN_DISMISS = "needRedirectWhenDismiss";
    protected WebView mWebView;
    private ImageView mBack;
    private ImageView mClose;
    private TextView mTitleView;
    private ProgressBar mProgressBar;
    private String mCurrentUrl;
    private String mUrl;
    private String mTitle;
    private ArrayList<String> mExtraStrings;
    private ImeCoverWorkaround mImeCoverWorkaround;
    /**
     * When true, dismiss also broadcasts "action.login.userCancel", whatever path led to the
     * dismissal.
     */
    private boolean mNeedRedirectWhenDismiss;
    private static final String TAG = "YKLogin.WebViewFragment";

    private static final String JS_PREFIX = "javascript:";
    // 作为WebView中JavaScript对象注入的名字
    private static final String INTERFACE_NAME = "HYPassportJSBridge";
    // 需要信任的域名
    private static final String SECURITY_HOST = "account.youku.com";
    /**
     * Used by checkHost only when no trust domains are stored in PassportPreference.
     */
    private static final String SECURITY_HOST2 = "id.youku.com";
    private static final String SECURITY_HOST3 = "member.youku.com";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        // Without a URL the fragment dismisses at once, and the fields stay null. The isEmpty
        // check in initView then skips loading anything.
        if (args == null || TextUtils.isEmpty(args.getString(URL))) {
            Logger.e("arguments not enough from server");
            dismiss();
            return;
        }
        mUrl = args.getString(URL);
        mTitle = args.getString(TITLE);
        mExtraStrings = args.getStringArrayList(EXTRA_STRINGS);
        mNeedRedirectWhenDismiss = args.getBoolean(NEED_REDIRECT_WHEN_DISMISS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Errors while building the root view are logged and not rethrown, so the
            // ImeCoverWorkaround below is still created.
            getRootView(inflater, container, R.layout.passport_webview);
            mRootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Throwable cause) {
            AdapterForTLog.loge(TAG, "Init WebViewFragment error: " + cause.getCause());
            cause.printStackTrace();
        }

        // Destroyed again in onDetach.
        mImeCoverWorkaround = new ImeCoverWorkaround(getActivity(), mRootView, true);
        return mRootView;
    }

    @Override
    protected void initView() {
        mBack = (ImageView) mRootView.findViewById(R.id.passport_back);
        mBack.setOnClickListener(this);
        mClose = (ImageView) mRootView.findViewById(R.id.passport_close);
        mClose.setOnClickListener(this);
        mTitleView = (TextView) mRootView.findViewById(R.id.passport_webview_title);
        mTitleView.setText(mTitle);
        CookieUtil.checkMarkSDK(getActivity());
        mWebView = (WebView) mRootView.findViewById(R.id.passport_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setSavePassword(false);
        // Removes these named JavaScript interfaces so page script cannot reach them. Only the
        // bridge added next is exposed under INTERFACE_NAME.
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");
        mWebView.addJavascriptInterface(new JsBridge(), INTERFACE_NAME);
        mWebView.setWebViewClient(new PassportWebViewClient());
        mWebView.setWebChromeClient(new PassportWebChromeClient());
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.passport_webview_progressbar);

        PassportTheme mTheme = PassportManager.getInstance().getConfig().mTheme;
        mProgressBar.setColor(mTheme.getMainColor());
        mBack.setImageResource(mTheme.getIconBack());
        mClose.setImageResource(mTheme.getIconClose());

        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mImeCoverWorkaround != null) {
            mImeCoverWorkaround.destroy();
        }
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == mBack) {
            // Back steps through the WebView history first, and closes only when there is no page
            // to go back to.
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                dismiss();
            }
        } else if (v == mClose) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        Activity activity = getActivity();
        if (activity != null) {
            SysUtil.hideSoftKeyboard(activity);
            if (mNeedRedirectWhenDismiss) {
                // Sent through LocalBroadcastManager, so only receivers in this app get it.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("action.login.userCancel"));
            }
        }
    }

    /**
     * Builds "javascript:" + method + "(" + data + ")": for the method cb and data
     * {"resultMsg":"x"}, it loads javascript:cb({"resultMsg":"x"}). The data is inserted as it is,
     * so it must already be a valid JS expression such as JSON text. The load is posted to the
     * WebView's thread.
     */
    private void executeJs(final String jsMethod, final String data) {
        if (mWebView != null) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                   StringBuffer  jsFunction = new StringBuffer();
                    jsFunction .append( JS_PREFIX );
                    jsFunction.append( jsMethod);
                    jsFunction.append( "(").append( data).append(")");
                    try {
                        mWebView.loadUrl(jsFunction.toString());
                    } catch (Throwable e) {
                        Logger.printStackTrace(e);
                    }
                }
            });
        }
    }

    protected class PassportWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel: links go to a system ACTION_VIEW intent. Returning true keeps the WebView from
            // loading them, and a failure to start the activity is only logged.
            if (url.startsWith("tel:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
                return true;
            }
            // When PassportManager handles the URL, the page has done its job and the fragment
            // closes.
            if (PassportManager.getInstance().shouldOverrideUrlLoading(view, url)) {
                dismiss();
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // checkHost reads this value. It changes on every page start, redirects included, so
            // it tracks the page currently loading.
            mCurrentUrl = url;
            mProgressBar.setStart();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mProgressBar.setFinish();
            super.onPageFinished(view, url);
        }
    }

    private class PassportWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mProgressBar.setProcess(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The page title replaces the header only when no TITLE argument was given and the
            // title is not contained in the current URL.
            if (TextUtils.isEmpty(mTitle)) {
                if (view != null && !TextUtils.isEmpty(view.getUrl()) && view.getUrl().contains(title)) {
                } else {
                    mTitleView.setText(title);
                }
            }
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onCloseWindow(WebView window) {
            dismiss();
        }

    }

    private class JsBridge implements IPassportJSBridge {
        /**
         * Loaded from PassportPreference on the first checkHost call and then kept for the
         * fragment's lifetime.
         */
        private List<String> mTrustDomains;

        @Override
        @JavascriptInterface
        public String nativeBypass(final String actionName, final String bypassArgs, final boolean coverResultDismiss, final String tag, final String callback) {
            // Ignores the action arguments and answers the page's callback with the default result
            // from doCallback, then returns an empty string.
            doCallback(callback, null);
            return "";
        }

        @Override
        @JavascriptInterface
        public void onBindMobileSuccess() {
            if (!checkHost()) {
                Logger.e(TAG, "onBindMobileSuccess called by not safe js.");
                return;
            }
            // Records the success on the passport service and marks the activity's result as
            // RESULT_OK, so the caller of the activity can tell the flow succeeded.
            PassportManager.getInstance().getService().setBoundMobile(true);
            Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK);
            }
            Logger.d(TAG, "onBindMobileSuccess");
        }

        @Override
        @JavascriptInterface
        public void onVerifyMobileSuccess(String mobileNumber) {
            if (!checkHost()) {
                Logger.e(TAG, "onVerifyMobileSuccess called by not safe js.");
                return;
            }
            PassportManager.getInstance().getService().setVerifyMobileResult(mobileNumber);
            Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK);
            }
            Logger.d(TAG, "onVerifyMobileSuccess");
        }

        @Override
        @JavascriptInterface
        public void onModifyNicknameSuccess(String nickName) {
            if (!checkHost()) {
                Logger.e(TAG, "onModifyNicknameSuccess called by not safe js.");
                return;
            }
            PassportManager.getInstance().getService().setModifySuccessedNickname(nickName);
            Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK);
            }
            Logger.d(TAG, "onModifyNicknameSuccess");
        }

        @Override
        @JavascriptInterface
        public void onCloseWindow() {
            Activity activity = getActivity();
            if (activity != null) {
                // JavascriptInterface methods are invoked off the UI thread, so the dismissal is
                // posted to it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
            // On the nickname-modification page, a nickname already recorded by
            // onModifyNicknameSuccess also finishes the whole activity.
            if (mUrl.startsWith("https://member.youku.com/component/ModifyNickname")
                    && !TextUtils.isEmpty(PassportManager.getInstance().getService().getModifiedNickname())) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }

        /**
         * Fails for an empty current URL or a URL with no host. A non-empty stored trust list is
         * checked on its own; the three built-in hosts are used only when that list is missing or
         * empty.
         */
        private boolean checkHost() {
            if (mTrustDomains == null) {
                mTrustDomains = PassportPreference.getInstance(getActivity()).getTrustDomains();
            }
            if (TextUtils.isEmpty(mCurrentUrl)) {
                return false;
            }
            String host = Uri.parse(mCurrentUrl).getHost();
            if (TextUtils.isEmpty(host)) {
                return false;
            }
            if (mTrustDomains != null && mTrustDomains.size() > 0) {
                for (int i = 0; i < mTrustDomains.size(); i++) {
                    if (matchesDomain(host, mTrustDomains.get(i))) {
                        return true;
                    }
                }
                return false;
            } else {
                if (matchesDomain(host, SECURITY_HOST) || matchesDomain(host, SECURITY_HOST2) || matchesDomain(host, SECURITY_HOST3)) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        /**
         * A domain with a leading dot matches any host ending in it, so ".youku.com" accepts
         * m.youku.com. Otherwise the host must equal the domain or end with "." plus it:
         * id.youku.com and m.id.youku.com match "id.youku.com", but xid.youku.com does not. An
         * empty domain never matches.
         */
        private boolean matchesDomain(String host, String domain) {
            if (TextUtils.isEmpty(domain)) {
                return false;
            }
            if (domain.startsWith(".")) {
                return host.endsWith(domain);
            }
            return host.equals(domain) || host.endsWith("." + domain);
        }

        private void doCallback(String callback, JSONObject result) {
            try {
                // A null result becomes a JSON object holding only a default resultMsg. JSON
                // errors are logged, and then no callback runs.
                if (result == null) {
                    result = new JSONObject();
                    result.put("resultMsg", "系统开小差，请重试");
                }
                executeJs(callback, result.toString());
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
        }
    }
}
