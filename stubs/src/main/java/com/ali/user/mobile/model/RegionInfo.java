// Stand-in for the login SDK (not served): a phone region (e.g. code "+86").
package com.ali.user.mobile.model;

public class RegionInfo {
    public String name;
    public String code;
    public String domain;
}
