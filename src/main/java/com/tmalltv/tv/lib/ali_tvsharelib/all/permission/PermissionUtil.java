/*
 * Checks one runtime permission against the share lib's context and is true only when the platform
 * reports it as granted.
 */
package com.tmalltv.tv.lib.ali_tvsharelib.all.permission;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.tmalltv.tv.lib.ali_tvsharelib.SharelibCtx;

public class PermissionUtil {
    public static boolean isGranted(String permission) {
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(SharelibCtx.ctx(), permission);
    }
}
