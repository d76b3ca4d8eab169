package com.youku.usercenter.passport.data;

import com.ali.user.mobile.model.RegionInfo;

/**
 * The last successful SMS login, kept to prefill the mobile form.
 */
public class SMSRecord {
    public long loginTime;
    public String mobile;
    public RegionInfo regionInfo;
}
