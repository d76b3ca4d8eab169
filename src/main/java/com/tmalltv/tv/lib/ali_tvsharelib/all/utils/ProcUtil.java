/*
 * Looks up the current process name once and caches it, using Application.getProcessName on
 * Android P and later and otherwise matching this pid in the running-process list. The
 * main-process and sub-process checks compare the cached name with names built from the package
 * name.
 */
package com.tmalltv.tv.lib.ali_tvsharelib.all.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.tmalltv.tv.lib.ali_tvsharelib.SharelibCtx;

import java.util.List;

/**
 * Name of the current process; the main process is named after the package, a sub process
 * "package:name".
 */
public class ProcUtil {
    private static String mProcName;

    public static synchronized String getMyProcName() {
        // A failed lookup leaves the cache null, so the next call tries again instead of keeping
        // an empty name.
        if (null == mProcName) {
            String name = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                name = Application.getProcessName();
            }
            if (!StrUtil.isValidStr(name)) {
                name = queryProcName();
            }
            if (StrUtil.isValidStr(name)) {
                mProcName = name;
            }
        }
        // While the name is unknown this returns "", which makes both isInMainProc and isInSubProc
        // false.
        return null != mProcName ? mProcName : "";
    }

    private static String queryProcName() {
        ActivityManager am = (ActivityManager) SharelibCtx.ctx().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = null != am ? am.getRunningAppProcesses() : null;
        if (null != procs) {
            // The pid match identifies this process; when nothing matches, the method returns
            // null.
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo proc : procs) {
                if (pid == proc.pid) {
                    return proc.processName;
                }
            }
        }
        return null;
    }

    public static boolean isInMainProc() {
        return SharelibCtx.ctx().getPackageName().equals(getMyProcName());
    }

    /**
     * @param subProc name after the ':' of the sub process
     */
    public static boolean isInSubProc(String subProc) {
        return (SharelibCtx.ctx().getPackageName() + ":" + subProc).equals(getMyProcName());
    }
}
