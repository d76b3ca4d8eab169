package com.youku.usercenter.passport.ucc;

import android.content.Context;

import com.ali.user.open.core.webview.INavHelper;
import com.taobao.android.nav.Nav;

public class UccNavHelper implements INavHelper {

    /**
     * Both overloads open the URL through Nav in the same way.
     */
    @Override
    public void navTo(Context context, int requestCode, String url) {
        Nav.from(context).toUri(url);
    }

    @Override
    public void navTo(Context context, String url) {
        Nav.from(context).toUri(url);
    }
}
