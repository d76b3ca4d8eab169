/*
 * Routes UCC web-view navigation requests to the Nav router, with or without a request code.
 */
package com.youku.usercenter.passport.ucc;

import android.content.Context;

import com.ali.user.open.core.webview.INavHelper;
import com.taobao.android.nav.Nav;

public class UccNavHelper implements INavHelper {

    @Override
    public void navTo(Context context, int requestCode, String url) {
        // forResult attaches the request code so the result can come back to the calling context.
        Nav.from(context).forResult(requestCode).toUri(url);
    }

    @Override
    public void navTo(Context context, String url) {
        Nav.from(context).toUri(url);
    }
}
