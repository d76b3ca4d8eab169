/*
 * Declares the H5 UI bundle's operations for opening in-app and external browsers and an H5
 * collection, and for listing hot H5 apps; UiApiBu.h5() resolves it by its bundle name.
 */
package com.yunos.tvhelper.ui.api;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public interface IUiApi_h5 {

    final static String bundle = "com.yunos.tvhelper.ui.h5.UiH5Bu";

    void openBrowser(Context context, UiH5Public.UiH5Opt opt);

    void openH5Collection(Context context);

    void openExtBrowser(Activity activity, String url);

    List<UiH5Public.H5App> getHotH5App();
}
