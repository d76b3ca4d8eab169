/*
 * Plain data holder whose public fields describe one cloud play record: timestamps, position
 * point, site, status, play URLs and an attached Scheme.
 */
package com.taobao.motou.history.model;

public class CloudHistoryItem {
    public String client;
    public String entityId;
    public String gmtCreate;
    public String gmtModified;
    public String id;
    public String platform;
    public String point;
    public String site;
    public String videoUniqueKey;
    public int status;
    public String vidoeId;
    public Scheme attributes;
    public String androidUrl;
    public String playUrl;
}
