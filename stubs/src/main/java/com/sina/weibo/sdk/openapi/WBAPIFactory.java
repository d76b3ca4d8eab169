// Stand-in for the Weibo SDK (not served). Authorisation hands over to the Weibo app; without it
// (always here) it reports an error, and web authorisation is not reachable either.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;

public class WBAPIFactory {
    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            @Override
            public void registerApp(Context context, AuthInfo authInfo) {
            }

            @Override
            public void authorize(WbAuthListener listener) {
                if (listener != null) {
                    listener.onError(new UiError(-1, "请先安装微博客户端", "Weibo not installed"));
                }
            }

            @Override
            public void authorizeWeb(WbAuthListener listener) {
                if (listener != null) {
                    listener.onError(new UiError(-2, "网页授权不可用", "web authorisation unavailable"));
                }
            }

            @Override
            public void authorizeCallback(int requestCode, int resultCode, Intent data) {
            }
        };
    }
}
