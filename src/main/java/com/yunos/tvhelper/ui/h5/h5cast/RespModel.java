/*
 * Response payload: the site and its list of configuration entries.
 */
package com.yunos.tvhelper.ui.h5.h5cast;

import java.util.List;

public class RespModel {

    public String site;
    public List<SiteConfig> siteConfigs;
}
