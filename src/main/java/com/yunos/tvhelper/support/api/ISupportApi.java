/*
 * Declares accessors for the app's support services, each returned as its own interface, including
 * mtop request sending and system info.
 */
package com.yunos.tvhelper.support.api;

public interface ISupportApi {

    MtopPublic.IMtoper mtop();
    UtPublic.IUt ut();
    OrangePublic.IOrange orange();
    SecguardPublic.ISecguard secguard();
    TaidPublic.ITaid taid();
    IFirstHurlScreenUT firstHurlScreenUT();
    MtopPublic.ITvhSysinfo tvhSysinfo();
    ConfigCenterPublic.IConfigCenter configCenter();
}
