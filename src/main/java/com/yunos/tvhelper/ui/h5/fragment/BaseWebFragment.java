/*
 * Abstract page fragment for web content: subclasses load a URL and receive activity results
 * passed on to them.
 */
package com.yunos.tvhelper.ui.h5.fragment;

import android.content.Intent;

import com.yunos.tvhelper.ui.app.activity.PageFragment;

public abstract class BaseWebFragment extends PageFragment {
    public abstract void loadUrl(String url);

    public abstract void onResult(int requestCode, int resultCode, Intent data);
}
