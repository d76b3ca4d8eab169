/*
 * Holds app settings read from a remote Properties update and tells registered listeners when they
 * change. onUpdated copies each key into a public field, using a default when the key is absent.
 * It then passes the device-to-app version map to DeviceUtils and finally notifies listeners in
 * registration order. Until the first update the fields keep their initializer values, and some of
 * these differ from the defaults an update applies.
 */
package com.yunos.tvhelper.support.api.ocfg;

import android.support.annotation.NonNull;

import com.taobao.motou.share.util.DeviceUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.OrangePublic;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class AppOcfg_motou implements OrangePublic.IAppOCfg {

    // 默认视频
    private static final String DEFAULT_GUIDE_VID = "XMzg5ODE2OTE2OA==";

    // 默认历史记录上传频率
    private static final String DEFAULT_INTERVAL = "6";

    // 默认全局搜索
    private static final String DEFAULT_SEARCH_GLOBAL = "0";

    // 默认指南视频地址
    private static final String DEFAULT_GUIDE_PLAY_URL = "http://cdn.example/mt.mp4";

    // 更多页面地址
    static final String MORE_WEBSITE_URL = "www.baidu.com";

    // 支持的播放站点
    static final String SITE_SUPPORTED = "14,19,27";
    
    /**
     * Null and false respectively until the first onUpdated.
     */
    public String moreWebsiteUrl;
    public boolean useOldMode;

    // ----- begin -----
    public int hisInterval = 5;
    public boolean searchGlobal = false;
    // 跳过片头片尾
    public boolean skipHeadAndTail = false;
    // 支持连续播放
    public boolean supportSerializedPlay = true;
    // guide vid
    public String guideVid = "";

    // dev to app ver map
    public String devToAppVer = "";

    // 指南视频地址
    public String guidePlayUrl = "";

    public String supportedSiteWhenSearch = "-1";

    /**
     * 需要去重的时长
     */
    public int downloadDescDedupTimeInterval = 10;

    /**
     * 轮询时获取播放状态的时间间隔
     */
    public int getDevicePlayStatusIntervalWhenLongPolling = 1000;

    /**
     * HTTPS连接的最大活动时间
     */
    public int httpsConnectionManagerMaxConnectionAge = 14;

    public boolean useHttpSeekAndSetAVTransportURI = false;

    public boolean useHttpDevice = false;
    
    // ----- end -----

    private List<OrangePublic.IAppOCfgListener> listeners = new ArrayList<OrangePublic.IAppOCfgListener>();

    @Override
    public void onUpdated(@NonNull Properties properties) {

        try {
            guideVid = properties.getProperty("guide_vid", DEFAULT_GUIDE_VID);

            // A non-numeric value here or in search_global jumps to the catch, so every field
            // assigned later in this block keeps its previous value and setVersionConf is skipped.
            hisInterval = Integer.parseInt(properties.getProperty("history_upload_interval", DEFAULT_INTERVAL));

            // True only when the value parses to exactly 1: "1" gives true, "2" gives false, and
            // "yes" throws.
            searchGlobal = 1 == Integer.parseInt(properties.getProperty("search_global", DEFAULT_SEARCH_GLOBAL));

            devToAppVer = properties.getProperty("dev_to_app_ver_map", "");

            guidePlayUrl = properties.getProperty("guide_play_url", DEFAULT_GUIDE_PLAY_URL);

            supportedSiteWhenSearch = properties.getProperty("supported_site_when_search", SITE_SUPPORTED);
            moreWebsiteUrl = properties.getProperty("more_website_url", MORE_WEBSITE_URL);
            // String.equals makes these checks case-sensitive: only the exact lowercase "true"
            // enables an option, so "True" reads as false.
            useHttpSeekAndSetAVTransportURI = "true".equals(properties.getProperty("useHttpSeekAndSetAVTransportURI","false"));
            useHttpDevice = "true".equals(properties.getProperty("useHttpDevice", "false"));

            // Defaults to true when the key is absent, although the field starts false, so an
            // update without this key turns skipping on.
            skipHeadAndTail = "true".equals(properties.getProperty("skip_head_and_tail", "true"));

            supportSerializedPlay = "true".equals(properties.getProperty("support_serialized_play", "true"));
            
            useOldMode = "true".equals(properties.getProperty("use_old_mode", "false"));

            DeviceUtils.setVersionConf(devToAppVer);

        } catch (NumberFormatException e) {
            LogEx.i("", "get devpicker_ignore_last_dev failed");
        }

        // These three parse through getIntProperty outside the try block, so each falls back on
        // its own and a bad earlier key does not stop them.
        downloadDescDedupTimeInterval = getIntProperty(properties, "downloadDescDedupTimeInterval", 10);

        getDevicePlayStatusIntervalWhenLongPolling = getIntProperty(properties, "getDevicePlayStatusIntervalWhenLongPolling", 1000);

        httpsConnectionManagerMaxConnectionAge = getIntProperty(properties, "httpsConnectionManagerMaxConnectionAge", 14);

        LogEx.i("AppOcfg_motou", "orange cfg=" + properties);

        // Listeners run after all fields are assigned, including when a parse failure cut the
        // block short.
        for (OrangePublic.IAppOCfgListener listener : listeners) {
            listener.onUpdated();
        }
    }

    private int getIntProperty(Properties properties, String key, int dft) {
        int result = dft;
        try {
            // A missing key parses the default's own text, and an unparsable value keeps dft; for
            // example "abc" for the polling interval yields 1000.
            result = Integer.parseInt(properties.getProperty(key, String.valueOf(dft)));
        } catch (NumberFormatException e) {
            LogEx.i("", "getIntProperty error key:" + key);
        }
        return result;
    }

    public void registerUpdateListener(OrangePublic.IAppOCfgListener listener) {
        // A listener that is already registered is not added again, so each one is notified once
        // per update.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterUpdateListener(OrangePublic.IAppOCfgListener listener) {
        listeners.remove(listener);
    }
}
