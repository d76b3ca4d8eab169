package com.tmalltv.tv.lib.ali_tvsharelib.all.utils;

import android.content.pm.PackageInfo;

import com.tmalltv.tv.lib.ali_tvsharelib.SharelibCtx;

public class PkgUtil {
    /**
     * @return the package's info, or null if it is not installed or cannot be read
     */
    public static PackageInfo getPkgInfo(String pkgName) {
        try {
            return SharelibCtx.ctx().getPackageManager().getPackageInfo(pkgName, 0);
        } catch (Exception e) {
            LogEx.w("PkgUtil", "get package info of " + pkgName + " failed: " + e);
            return null;
        }
    }
}
