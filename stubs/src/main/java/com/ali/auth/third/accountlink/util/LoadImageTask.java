// Stand-in for the account-link SDK (not served): loads a picture as the login SDK's task does.
package com.ali.auth.third.accountlink.util;

import android.content.Context;
import android.widget.ImageView;

public class LoadImageTask extends com.ali.user.mobile.utils.LoadImageTask {
    public LoadImageTask(Context context, ImageView view, String dir, int size) {
        super(context, view, dir, size);
    }
}
