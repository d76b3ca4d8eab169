// Stand-in for the WindVane hybrid SDK (not served): the app parameters handed to WindVaneSDK.init.
package android.taobao.windvane.config;

public class WVAppParams {
    public String imei;
    public String imsi;
    public String appKey;
    public String appVersion;
    public String[] ucsdkappkeySec;
}
