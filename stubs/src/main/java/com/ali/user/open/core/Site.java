// Stand-in for the member SDK (not served): the sites the member SDK serves.
package com.ali.user.open.core;

public class Site {
    public static final String TAOBAO = "taobao";

    /**
     * Name of the gateway instance requests for site go through.
     */
    public static String getMtopInstanceTag(String site) {
        return TAOBAO.equals(site) ? "INNER" : site;
    }
}
