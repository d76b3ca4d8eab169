/*
 * Converts a HistoryItem into the entry shape that is serialized to JSON for the batch delete
 * request.
 */
package com.taobao.motou.history.model;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class DeletedHistoryItem {
    public String uniqueVideoKey;
    public String id;
    public String userId;
    public String deviceId;
    public int site;

    public DeletedHistoryItem(HistoryItem item) {
        uniqueVideoKey = item.videoUniqueKey;
        id = item.id;
        // Account type "1" puts the uid in userId; any other value, including the default "0",
        // puts it in deviceId.
        if ("1".equals(item.accountType)) {
            userId = item.uid;
        } else {
            deviceId = item.uid;
        }

        // A null or non-numeric site is logged and site keeps its int default of 0.
        try {
            site = Integer.parseInt(item.site);
        } catch (Exception e) {
            LogEx.e("DeletedHistoryItem", "error=" + e.getMessage());
        }
    }
}
