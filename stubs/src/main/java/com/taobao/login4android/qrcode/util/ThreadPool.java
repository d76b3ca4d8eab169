// Stand-in for the login SDK (not served): its worker threads and the main thread.
package com.taobao.login4android.qrcode.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static final ThreadPool sInstance = new ThreadPool();

    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static ThreadPool getInstance() {
        return sInstance;
    }

    public void postOnUi(Runnable runnable) {
        mUiHandler.post(runnable);
    }

    public void executeParallel(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
