package com.taobao.motou.common.app.model;

/**
 * One entry of the feature list (an app, an H5 site or a built-in function) as the feature and H5
 * recommendation services send it. isTargetAppInstalled is set by the client; the guide fields
 * feed GuideDialog.
 */
public class FeatureItem {
    public String key;
    public String name;
    /** Package of the app to launch, or empty. */
    public String pkg;
    /** Page to open in the browser, or empty. */
    public String url;
    public String site;
    /** Deep link tried before the package's launch intent. */
    public String androidUrl;
    /** "INTERNAL" for built-in functions. */
    public String type;
    /** Icon URL. */
    public String logo;
    public String guideTitle;
    public int guideImgId;
    public int guideInstalledImgId;
    public boolean isTargetAppInstalled;
}
