/*
 * Opens web pages in the shared web view activity and handles one bridge callback itself. When a
 * bridge URL carries action=changeNick, the nickname from its query is handed to the passport
 * service, RESULT_OK is set and the page closes; every other URL goes to the parent's handling.
 */
package com.youku.usercenter.passport.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;

import com.ali.user.mobile.app.init.Debuggable;
import com.ali.user.mobile.log.TLogAdapter;
import com.ali.user.mobile.utils.BundleUtil;
import com.ali.user.mobile.webview.WebViewActivity;
import com.uc.webview.export.WebView;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.util.Logger;

public class YKWebViewActivity extends WebViewActivity {

    @Override
    @SuppressLint("NewApi")
    protected boolean overrideUrlLoading(WebView view, String url) {
        if (Debuggable.isDebug()) {
            TLogAdapter.d("login.web", "override url=" + url);
        }

        Uri uri = Uri.parse(url);
        String queryUrl = uri.getQuery();
        Bundle urlData = BundleUtil.serialBundle(queryUrl);
        // A query that yields no Bundle is replaced by an empty one, so the getString calls below
        // return null instead of failing.
        if (urlData == null) {
            urlData = new Bundle();
        }
        String operate = urlData.getString("action");

        // bridge 方式回传的昵称修改结果
        if (urlHelper.checkWebviewBridge(url) && "changeNick".equals(operate)) {
            String nickname = urlData.getString("nickname");
            PassportManager.getInstance().getService().setModifySuccessedNickname(nickname);
            setResult(RESULT_OK);
            Logger.d("login.web", "onModifyNicknameSuccess");
            finish();
            // Returning true tells the web view the URL was handled here and must not be loaded.
            return true;
        }

        return super.overrideUrlLoading(view, url);
    }
}
