/*
 * Launch details for a video: Android URL, package, site, site name and video id.
 */
package com.taobao.motou.history.model;

public class Scheme {
    public String android_url;
    public String pkg;
    public String site;
    public String siteName;
    public String videoId;

    /**
     * Builds name=value pairs in a fixed order with no separators; a null field appears as "null".
     */
    @Override
    public String toString() {
        String content = "";
        content += "android_url=";
        content += android_url;
        content += "site=";
        content += site;
        content += "siteName=";
        content += siteName;
        content += "pkg=";
        content += pkg;
        content += "videoId=";
        content += videoId;
        return content;
    }
}
