/*
 * Works out which video app a cast came from by matching the play URL, or the cast's source name,
 * against the ClientApp table. That table also carries each app's display name, icon resource,
 * meta key and site number. The one-argument getClientName scans the constants in declaration
 * order and takes the first keyword the URL contains. The two-argument form first tries an exact
 * display-name match and then falls back to that URL scan.
 */
package com.taobao.motou.dev.util;

import com.taobao.motou.search.R;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.SupportApiBu;

public class AppSourceMgr {
    private static final String YOUKU_VIDEO = "youku.com";
    private static final String TECENT_VIDEO = "qq.com";
    private static final String META_TENCENTVIDEO = "TencentVideo";
    private static final String LETV_VIDEO = "lecloud.com";
    private static final String IQIYI_VIDEO = "iqiyi.com";
    private static final String MGTV_VIDEO = "hifuntv.com";
    private static final String MGTV_VIDEO_I = "mgtv.com";
    private static final String MIGU_VIDEO = "gslbmgspvod.miguvideo.com";
    private static final String MIGU_AIKAN = "aikan.miguvideo.com";
    private static final String HUYA_LIVE = "huya.com";
    private static final String PP_TIYU_LIVE = "type=pplive";
    private static final String PP_VIDEO = "type=ppvod";
    private static final String DOUYU_LIVE = "douyucdn.cn";
    private static final String TIANYI_VIDEO = "tv189.cn";
    private static final String BAIDU_VIDEO = "baidu.com";
    private static final String HUAWEI_VIDEO = "hicloud.com";
    private static final String SOHU1_VIDEO = "com.sohu.sohuvideo";
    private static final String SOHU2_VIDEO = "EC678963-0F87-4A62-BA96-AC9F17457D99";


    /**
     * Declaration order is the match priority, so reordering changes the result whenever one URL
     * contains several keywords. UNKNOWN's empty keyword is contained in every string, so it ends
     * the scan for any valid URL that no earlier keyword matched.
     */
    public enum ClientApp {
        YOUKU(YOUKU_VIDEO, "", "优酷", R.drawable.youku, 14),
        TECENT(TECENT_VIDEO, META_TENCENTVIDEO, "腾讯", R.drawable.tencent, 27),
        LETV(LETV_VIDEO, "", "乐视", R.drawable.appdefault, 17),            // 乐视
        IQIYI(IQIYI_VIDEO, "", "爱奇艺", R.drawable.aqiyi, 19),             // 爱奇艺
        HUAWEI(HUAWEI_VIDEO, "", "华为视频", R.drawable.appdefault, 0),      // 华为
        MGTV(MGTV_VIDEO, "", "芒果TV", R.drawable.appdefault, 24),          // 芒果
        MGTV_I(MGTV_VIDEO_I, "", "咪咕视频", R.drawable.appdefault, 0),
        MIGU(MIGU_VIDEO, "", "咪咕视频", R.drawable.appdefault, 0),         // 咪咕
        MIGUAIKAN(MIGU_AIKAN, "", "咪咕爱看", R.drawable.appdefault, 0),    // 咪咕
        HUYALIVE(HUYA_LIVE, "", "虎牙直播", R.drawable.appdefault, 0),      // 虎牙
        PPTIYULIVE(PP_TIYU_LIVE, "", "PP体育", R.drawable.appdefault, 0),   // PP直播
        PPVIDEO(PP_VIDEO, "", "PP视频", R.drawable.appdefault, 0),          // PP
        DOUYULIVE(DOUYU_LIVE, "", "斗鱼直播", R.drawable.appdefault, 0),    // 斗鱼
        TIANYIVIDEO(TIANYI_VIDEO, "", "天翼资讯", R.drawable.appdefault, 0),  // 天翼
        BAIDUVIDEO(BAIDU_VIDEO, "", "百度网盘", R.drawable.appdefault, 0),   // 百度
        SOHU1VIDEO(SOHU1_VIDEO, "", "搜狐视频", R.drawable.appdefault, 0),   // 搜狐
        SOHU2VIDEO(SOHU2_VIDEO, "", "搜狐视频", R.drawable.appdefault, 0),   // 搜狐
        UNKNOWN("", "", "外部视频", R.drawable.appdefault, 0),
        /**
         * A page cast whose source is not one of the apps above. It comes after UNKNOWN, so the
         * URL match never returns it; callers set its mClientName to the cast's source.
         */
        H5CAST_UNKNOWN("", "", "外部视频", R.drawable.appdefault, 0);
        public int mResId;
        public String mClientKeyword;
        public String mClientName;
        /**
         * Only TECENT sets a meta key; every other constant uses an empty string.
         */
        public String mMetaKey;
        /**
         * Site number; 0 for most entries, nonzero only for YOUKU, TECENT, LETV, IQIYI and MGTV.
         */
        public int mSite;

        ClientApp(String clientKeyword, String metaKey, String clientName, int resId, int site) {
            mClientKeyword = clientKeyword;
            mMetaKey = metaKey;
            mClientName = clientName;
            mResId = resId;
            mSite = site;
        }
    }

    public static ClientApp getClientName(String url) {
        // Stays UNKNOWN for a URL that StrUtil.isValidStr rejects.
        ClientApp app = ClientApp.UNKNOWN;
        if (StrUtil.isValidStr(url)) {
            ClientApp[] apps = ClientApp.values();
            for (ClientApp p : apps) {
                // A plain substring test, not a host match, so a keyword in the path or query also
                // counts. For example, any URL containing "type=pplive" yields PPTIYULIVE.
                if (url.contains(p.mClientKeyword)) {
                    app = p;
                    break;
                }
            }
        }
        // A URL that matched no keyword but starts with the guidePlayUrl value from the support
        // API configuration is attributed to YOUKU.
        if (app == ClientApp.UNKNOWN && StrUtil.isValidStr(url) &&
                url.startsWith(SupportApiBu.api().orange().motou().guidePlayUrl)) {
            app = ClientApp.YOUKU;
        }
        return app;
    }

    /**
     * Maps a cast to its app: first by the source name the cast carries ("from", the app's display
     * name, e.g. "虎牙直播" gives HUYALIVE), then by the URL as getClientName(url) does.
     */
    public static ClientApp getClientName(String from, String url) {
        if (StrUtil.isValidStr(from)) {
            // The first constant with an equal display name wins. So "咪咕视频" returns MGTV_I rather
            // than MIGU, and "搜狐视频" returns SOHU1VIDEO.
            for (ClientApp p : ClientApp.values()) {
                // The two catch-all constants share the name "外部视频", so they are skipped and such
                // a source falls through to the URL match.
                if (p != ClientApp.UNKNOWN && p != ClientApp.H5CAST_UNKNOWN && from.equals(p.mClientName)) {
                    return p;
                }
            }
        }
        return getClientName(url);
    }
}
