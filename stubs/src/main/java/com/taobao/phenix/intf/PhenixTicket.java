// Stand-in for the Phenix image loader (not served): handle of one request; cancelling it
// clears its Glide loads and silences its listeners.
package com.taobao.phenix.intf;

import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * cancel sets the flag once under the lock and takes a copy of the targets, then clears them with
 * Glide on the main thread, posting when called from another thread; a second cancel does nothing.
 */
public class PhenixTicket {
    private final String mUrl;
    private final List<Target<?>> mTargets = new ArrayList<>();
    private boolean mCancelled;
    private boolean mDone;

    PhenixTicket(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    synchronized void addTarget(Target<?> target) {
        mTargets.add(target);
    }

    synchronized void setDone() {
        mDone = true;
    }

    public synchronized boolean isDone() {
        return mDone;
    }

    public synchronized boolean isCancelled() {
        return mCancelled;
    }

    public void cancel() {
        final List<Target<?>> targets;
        synchronized (this) {
            if (mCancelled) {
                return;
            }
            mCancelled = true;
            targets = new ArrayList<>(mTargets);
            mTargets.clear();
        }
        Runnable clear = new Runnable() {
            @Override
            public void run() {
                for (Target<?> t : targets) {
                    Glide.clear(t);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            clear.run();
        } else {
            new Handler(Looper.getMainLooper()).post(clear);
        }
    }
}
