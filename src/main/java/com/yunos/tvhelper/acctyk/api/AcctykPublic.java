/*
 * Declares the Youku account contracts. IYkLogin covers login state, listeners, a manual login UI
 * reporting through IYkManualLoginCb, and logout. IYkToken exposes the stoken and requests an
 * access token asynchronously through IYkApplyAccessTokenCb. YkLoginParams carries the logged-in
 * user's profile fields as strings.
 */
package com.yunos.tvhelper.acctyk.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class AcctykPublic {

    public interface IYkApplyAccessTokenCb {
        /**
         * The token may be null, so handlers must check it before use.
         */
        void onApplyAccessTokenResult(@android.support.annotation.Nullable String accessToken);
    }

    public interface IYkToken {
        /**
         * Declared non-null; callers do not check for null.
         */
        @NonNull
        String stoken();

        void applyAccessToken(IYkApplyAccessTokenCb cb);

        void cancelApplyAccessTokenIf(IYkApplyAccessTokenCb cb);

    }

    public static class YkLoginParams {

        public String id; // 用户id

        public String memberName; // 昵称

        public String avatarLarge; // 头像地址

        public String tickets; // 优酷积分

        /**
         * Kept as a string, not a boolean, so callers must parse it.
         */
        public String isVip; // 是否VIP

        /**
         * A string taken as given, with no format enforced here.
         */
        public String expTime; // VIP到期时间

        public String yktk;

        public String name; // 优酷帐号

    }

    public static interface IYkManualLoginCb {

        void onYkManualLoginComplete(boolean loginSuccessOrNot, Object... obj);
    }

    public enum YkLoginStatChangeReason {
        MANUAL_LOGIN, // 手动登录
        LOGOUT, // 注销
        /**
         * Unlike the Taobao enum, there is no automatic-login reason here.
         */
        INLINE_NOTIFY // 已处于登陆或者注销状态，这里只作通知
    }

    public interface IYkLoginStatListener {
        void onYkLoginStatChanged(YkLoginStatChangeReason reason);
    }

    /*
     * 登录接口
     */
    public static interface IYkLogin {

        void registerLoginListener(IYkLoginStatListener cb);

        void unregisterLoginListenerIf(IYkLoginStatListener cb);

        boolean isLogined();

        @NonNull
        YkLoginParams getLoginParams();

        /**
         * Takes a Context where the Taobao variant takes an Activity; the callback may be null.
         */
        void showLoginUi(Context ctxt, @android.support.annotation.Nullable IYkManualLoginCb cb, Object... obj);

        void logout();
    }

}
