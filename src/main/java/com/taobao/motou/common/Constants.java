/*
 * Site-id string constants for search filtering. SITE_SUPPORTED is fetched from SupportApiBu once,
 * when the class initialises, because it is a static final field.
 */
package com.taobao.motou.common;

import com.yunos.tvhelper.support.api.SupportApiBu;

public class Constants {
    /**
     * 全部，优酷，爱奇艺，腾讯
     */
    public static final String SITE_ALL = "-1";
    public static final String SITE_YK = "14";
    public static final String SITE_IQY = "19";
    public static final String SITE_TECENT = "27";
    public static final String SITE_SUPPORTED = SupportApiBu.api().orange().motou().supportedSiteWhenSearch;

}
