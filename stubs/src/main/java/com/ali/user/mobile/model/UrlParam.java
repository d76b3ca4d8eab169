// Stand-in for the login SDK (not served): a page the SDK opens in its web view.
package com.ali.user.mobile.model;

public class UrlParam {
    public String url;
    public String uccNeedSession;
    public String loginType;
    public String scene;
    public int site;
}
