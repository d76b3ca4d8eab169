// Stand-in for the member SDK (not served): how the SDK opens a url through the app's navigator.
package com.ali.user.open.core.webview;

import android.content.Context;

public interface INavHelper {
    void navTo(Context context, int requestCode, String url);

    void navTo(Context context, String url);
}
