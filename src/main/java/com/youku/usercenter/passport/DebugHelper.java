/*
 * Declares a package-private class that holds only a log tag.
 */
package com.youku.usercenter.passport;

class DebugHelper {
    private static final String TAG = "DebugHelper";
}
