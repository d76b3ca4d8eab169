/*
 * Groups play records under one entity id and entity type, as returned by the history query.
 */
package com.taobao.motou.history.model;

import java.util.List;

public class History {
    public String entityId;
    public String entityType;
    public String total;
    public List<HistoryItem> playLogList;
}
