package com.yunos.lego;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * App information handed to LegoApp.init; the app fills the fields in before the call.
 */
public class LegoAppInfo {
    public Application mAppCtx;
    public String mAppName;
    public String mAppShortName;
    public int mAppIcon;
    public int mVerCode;
    public String mVerName;
    public String mChannelId;
    public String mTtid;
    public LegoPublic.LegoAppEnv mEnv;
    /**
     * Module name -> state; ready to be filled in.
     */
    public final Map<String, LegoPublic.LegoModStat> mModStats = new HashMap<>();
}
