/*
 * Base for background tasks that run on AsyncTask's shared thread pool and keep the construction
 * Context for subclasses.
 */
package com.youku.usercenter.passport.task;

import android.content.Context;
import android.os.AsyncTask;

import com.youku.usercenter.passport.util.Logger;

public abstract class HYTask extends AsyncTask<String, Integer, String> {

    private Context mContext;

    public HYTask(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void start(String... params) {
        try {
            // Submission errors, such as starting a task twice, are logged rather than thrown.
            executeOnExecutor(THREAD_POOL_EXECUTOR, params);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }
}
