// Stand-in for the login SDK (not served): how the SDK opens a url through the app's navigator.
package com.ali.user.mobile.helper;

import android.content.Context;

public interface INavHelper {
    void navTo(Context context, int requestCode, String url);

    void navTo(Context context, String url);
}
