// Stand-in for the login SDK's analytics (not served): events are only logged.
package com.ali.user.mobile.log;

import android.util.Log;

public class UserTrackAdapter {
    private static final String TAG = "login.UT";

    public static void sendUT(String event) {
        Log.d(TAG, event);
    }

    public static void sendUT(String page, String event) {
        Log.d(TAG, page + "/" + event);
    }

    public static void sendUT(String event, java.util.Properties properties) {
        Log.d(TAG, event + " " + properties);
    }

    public static void sendControlUT(String page, String control) {
        Log.d(TAG, "control " + page + "/" + control);
    }
}
