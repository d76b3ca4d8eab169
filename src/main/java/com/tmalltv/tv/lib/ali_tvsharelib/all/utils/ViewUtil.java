package com.tmalltv.tv.lib.ali_tvsharelib.all.utils;

import android.view.View;

public class ViewUtil {
    /**
     * Short description of a view for logs: class, id name and identity hash.
     */
    public static String easyViewStr(View view) {
        if (null == view) {
            return "null";
        }
        String id = String.valueOf(view.getId());
        if (View.NO_ID != view.getId()) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                // keep the number
            }
        }
        return view.getClass().getSimpleName() + "(" + id + ")@" + Integer.toHexString(System.identityHashCode(view));
    }
}
