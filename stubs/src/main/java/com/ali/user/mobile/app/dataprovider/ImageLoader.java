// Stand-in for the login SDK (not served): how the SDK's pages load a picture from a url.
package com.ali.user.mobile.app.dataprovider;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void show(Context ctx, ImageView imageView, String url);
}
