package com.youku.usercenter.passport.net;

import android.content.Context;

import com.youku.usercenter.passport.PassportManager;

/**
 * Network state of the passport requests, kept for the app context the sign-in module runs in.
 */
public class NetManager {
    private static final NetManager sInstance = new NetManager();

    public static NetManager getInstance() {
        return sInstance;
    }

    public Context getApplicationContext() {
        return PassportManager.getInstance().getContext();
    }
}
