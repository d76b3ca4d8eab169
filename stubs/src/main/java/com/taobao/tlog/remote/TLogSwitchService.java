// Stand-in for the TLog SDK (not served): the remote switch service (no remote here).
package com.taobao.tlog.remote;

import android.content.Context;

public class TLogSwitchService {
    public static void init(Context ctx) {
    }
}
