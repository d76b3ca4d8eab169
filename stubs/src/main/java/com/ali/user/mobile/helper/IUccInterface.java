// Stand-in for the login SDK (not served): how the SDK has the host app open a member-SDK web
// page (e.g. binding another site's account).
package com.ali.user.mobile.helper;

import android.content.Context;

import com.ali.user.mobile.model.CommonDataCallback;
import com.ali.user.mobile.model.UrlParam;

public interface IUccInterface {
    void openUrl(Context context, UrlParam urlParam, CommonDataCallback callback);
}
