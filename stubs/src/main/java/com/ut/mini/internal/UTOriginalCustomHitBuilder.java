// Stand-in for the UT analytics SDK (not served; nothing is uploaded): a hit with all of its fields given.
package com.ut.mini.internal;

import com.ut.mini.UTHitBuilders;

import java.util.Map;

public class UTOriginalCustomHitBuilder extends UTHitBuilders.UTHitBuilder {
    public UTOriginalCustomHitBuilder(String page, int eventId, String arg1, String arg2, String arg3, Map<String, String> args) {
        mFields.put("_event_page", page);
        mFields.put("_event_id", String.valueOf(eventId));
        mFields.put("_arg1", arg1);
        mFields.put("_arg2", arg2);
        mFields.put("_arg3", arg3);
        if (null != args) {
            mFields.putAll(args);
        }
    }
}
