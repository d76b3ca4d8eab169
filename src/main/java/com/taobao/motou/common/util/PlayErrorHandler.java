/*
 * Records the times of recent playback errors in one process-wide instance and decides from them
 * whether playback should stop. Each handlePlayError call adds the current time, keeps only the
 * newest MAX_PROCESS_STEP entries and sets the flag that isStop reports.
 */
package com.taobao.motou.common.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayErrorHandler {
    static final String TAG = "PlayErrorHandler";
    static final int MAX_PROCESS_STEP = 3;
    private List<Long> mErrorTimes = new ArrayList<>();
    private boolean isStop;
    private static PlayErrorHandler instance = new PlayErrorHandler();

    public static PlayErrorHandler getInstance() {
        return instance;
    }

    private PlayErrorHandler() {
    }

    public void handlePlayError() {
        long currentTime = System.currentTimeMillis();
        mErrorTimes.add(currentTime);
        // Removes the oldest entries from the front until MAX_PROCESS_STEP remain; since each call
        // adds exactly one entry, at most one is removed here.
        if (mErrorTimes.size() > MAX_PROCESS_STEP) {
            int deleteNums = mErrorTimes.size() - MAX_PROCESS_STEP;
            Iterator<Long> iterator = mErrorTimes.iterator();
            while (iterator.hasNext() && deleteNums > 0) {
                Long friend = iterator.next();
                iterator.remove();
                deleteNums--;
                Log.i(TAG, "handlePlayError remove : " + friend);
            }
        }

        // The list is never empty at this point because an entry was just added.
        Long first = mErrorTimes.get(0);
        // Stop only when three errors fall within 10000 ms of the oldest kept one. For errors at
        // 0, 4000 and 9000 ms, 9000 - 0 < 10000 stops. A fourth error at 15000 keeps 4000, 9000
        // and 15000, and 11000 ≥ 10000 clears the flag.
        if (mErrorTimes.size() == MAX_PROCESS_STEP && first != null &&
                System.currentTimeMillis() - first < 10000) {
            isStop = true;
        } else {
            isStop = false;
        }

        Log.i(TAG, "handlePlayError isStop : " + isStop);
    }

    public boolean isStop() {
        return isStop;
    }
}
