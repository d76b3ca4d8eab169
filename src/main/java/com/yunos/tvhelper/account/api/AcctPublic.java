/*
 * Declares the Taobao account contracts shared across modules. ITbLogin covers login state,
 * listener registration, a manual login UI reporting through ITbManualLoginCb, and logout.
 * ITbAsoToken requests a token asynchronously through ITbApplyAsoTokenCb, and cancelApplyIf
 * withdraws a pending callback. Listeners receive a TbLoginStatChangeReason on each change.
 */
package com.yunos.tvhelper.account.api;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class AcctPublic {

    public static interface ITbLoginStatListener {
        void onTbLoginStatChanged(TbLoginStatChangeReason reason);
    }

    public static interface ITbManualLoginCb {
        void onTbManualLoginComplete(boolean loginSuccessOrNot, Object... obj);
    }

    public enum TbLoginStatChangeReason {
        /**
         * TbLogin.registerLoginListener sends INLINE_NOTIFY straight to a newly registered
         * listener, so it learns the current state without waiting for a change.
         */
        MANUAL_LOGIN, AUTO_LOGIN, LOGOUT, INLINE_NOTIFY
    }

    public static class TbLoginParams {

        public String userId;

        public String nick;

        public String headPicLink;

    }

    public static interface ITbLogin {

        void registerLoginListener(ITbLoginStatListener cb);

        void unregisterLoginListenerIf(ITbLoginStatListener cb);

        boolean isLogined();

        /**
         * Declared non-null, so callers are not expected to null-check the returned params.
         */
        @NonNull
        TbLoginParams getLoginParams();

        void showLoginUi(Activity ctxt, @android.support.annotation.Nullable ITbManualLoginCb cb, Object... obj);

        void logout();

    }

    public static interface ITbApplyAsoTokenCb {
        void onApplyAsoTokenResult(String aso_token);
    }

    public static interface ITbAsoToken {

        void apply(ITbApplyAsoTokenCb cb);

        void cancelApplyIf(ITbApplyAsoTokenCb cb);

    }

}
