package com.taobao.motou;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work one task at a time, in the order posted.
 */
public class SingleThread {
    private static final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static void run(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
