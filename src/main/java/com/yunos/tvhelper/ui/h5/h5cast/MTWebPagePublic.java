/*
 * Holds the shared lookup tables and constants for casting web pages. isH5CastUrl rejects a URL
 * whose host contains any entry of H5CastBlackList. getHostFrom turns a host string into a site
 * display name through mapMediaFromType. defaultMapControlHtmlVariables holds default layout
 * numbers for the playback control page. The static blocks at the end of the class fill all three
 * collections when the class is initialized, so they are populated before either method can run;
 * nothing in this class reads the play-state codes or CastStatus.
 */
package com.yunos.tvhelper.ui.h5.h5cast;

import android.text.TextUtils;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MTWebPagePublic {

    public static boolean isH5CastUrl(String h5CastUrl) {
        if (TextUtils.isEmpty(h5CastUrl)) {
            return false;
        }

        try {
            URI uri = new URI(h5CastUrl);
            String host = uri.getHost();

            for (final String s : H5CastBlackList) {
                if (host.contains(s)) {
                    return false;
                }
            }
        } catch (Exception e) {
            // A URISyntaxException or any other exception raised during the check is logged as a
            // warning, and the URL is still reported as castable.
            LogEx.w(MTWebPagePublic.class.getSimpleName(), e);
            return true;
        }

        return true;
    }

    public static String getHostFrom(String host) {
        if (TextUtils.isEmpty(host)) {
            return MediaFromType.MediaFromTypeUnknown.name;
        }

        // HashMap iteration order is unspecified, so if a string contains more than one key the
        // winning entry is not fixed. The Unknown entry's key is an asterisk, so it only matches a
        // string that itself contains one.
        for (final String s : mapMediaFromType.keySet()) {
            if (host.contains(s)) {
                return mapMediaFromType.get(s).name;
            }
        }

        return MediaFromType.MediaFromTypeUnknown.name;
    }

    /**
     * Host substrings for which isH5CastUrl returns false. The list is public and mutable, so an
     * entry added at runtime applies to the next check.
     */
    public static final List<String> H5CastBlackList = new ArrayList<String>();
    /**
     * Maps a hostKey substring to its MediaFromType for getHostFrom. Only constants put in the
     * first static block are looked up, so the enum entries without a host key are never returned
     * through it.
     */
    public static final Map<String, MediaFromType> mapMediaFromType = new HashMap<String, MediaFromType>();
    /**
     * Default numbers for the control page, keyed by element name plus property such as Width,
     * Height, MarginTop or FontSize. MTWebPageResource keeps its own separate map, which the site
     * config response fills.
     */
    public static final Map<String, Float> defaultMapControlHtmlVariables = new HashMap<String, Float>();

    /**
     * Play-state codes numbered 1 to 4, in the order start, playing, pause, exit.
     */
    public static int MT_PLAYSTATE_STARTPLAY = 1;
    public static int MT_PLAYSTATE_PLAYING = 2;
    public static int MT_PLAYSTATE_PAUSE = 3;
    public static int MT_PLAYSTATE_EXIT = 4;

    public static enum CastStatus {
        CastStatusDisabled, CastStatusEnabled, CastStatusStartCast, CastStatusCasting, CastStatusWaitingTrack, CastStatusStartCastFailed, CastStatusStopping
    }

    /**
     * Known source sites. hostKey is the substring matched against a host, jsPath is a path under
     * h5cast/ for that site, and name is the display name. Entries with empty hostKey and jsPath
     * carry only a name, and both 91kds entries share one jsPath, so the two domains map to the
     * same path.
     */
    public static enum MediaFromType {
        MediaFromTypeYouku("", "", "优酷"),
        MediaFromTypeTecentShiPin("", "", "腾讯视频"),
        MediaFromTypeLeShiShiPin("", "", "乐视视频"),
        MediaFromTypeIQiYi("", "", "爱奇艺"),
        MediaFromTypeHuaWeiShiPin("", "", "华为视频"),
        MediaFromTypeMangGuoTV("", "", "芒果TV"),
        MediaFromTypeMiGuShiPin("", "", "咪咕视频"),
        MediaFromTypeMiGuAikan("", "", "咪咕爱看"),
        MediaFromTypeHuYaZhiBo("huya.com", "h5cast/huya.com", "虎牙直播"),
        MediaFromTypePPTiYu("", "", "PP体育"),
        MediaFromTypePPShiPin("", "", "PP视频"),
        MediaFromTypeDouYuZhiBo("douyu.com", "h5cast/douyu.com", "斗鱼直播"),
        MediaFromTypeTianYiShiXun("", "", "天翼视讯"),
        MediaFromTypeBaiDuWangPan("", "", "百度网盘"),
        MediaFromTypeSohuShiPin("", "", "搜狐视频"),
        MediaFromTypeHanjuTV("hanjutv.com", "h5cast/hanjutv.com", "韩剧TV"),
        MediaFromTypeTaijuTV("taijutv.com", "h5cast/taijutv.com", "泰剧TV"),
        MediaFromTypeTaijuDaQuan("taijudaquan.com", "h5cast/taijudaquan.com", "泰剧大全"),
        MediaFromTypeRijuTV("rijutv.com", "h5cast/rijutv.com", "日剧TV"),
        MediaFromType91Kds1("91kds.org", "h5cast/91kds.org", "91看电视"),
        MediaFromType91Kds2("91kds.cn", "h5cast/91kds.org", "91看电视"),
        MediaFromTypeXiongMaoZhiBo("panda.tv", "h5cast/panda.tv", "熊猫直播"),
        /**
         * Fallback entry with the general path; its name is what getHostFrom returns when nothing
         * matches.
         */
        MediaFromTypeUnknown("*", "h5cast/general", "");

        MediaFromType(String hostKey, String jsPath, String name) {
            this.hostKey = hostKey;
            this.jsPath = jsPath;
            this.name = name;
        }

        public final String hostKey;
        public final String jsPath;
        public final String name;
    }

    static {
        // Registers ten entries keyed by hostKey: the nine sites that have a host key, plus
        // Unknown.
        mapMediaFromType.put(MediaFromType.MediaFromTypeHanjuTV.hostKey, MediaFromType.MediaFromTypeHanjuTV);
        mapMediaFromType.put(MediaFromType.MediaFromType91Kds1.hostKey, MediaFromType.MediaFromType91Kds1);
        mapMediaFromType.put(MediaFromType.MediaFromType91Kds2.hostKey, MediaFromType.MediaFromType91Kds2);
        mapMediaFromType.put(MediaFromType.MediaFromTypeHuYaZhiBo.hostKey, MediaFromType.MediaFromTypeHuYaZhiBo);
        mapMediaFromType.put(MediaFromType.MediaFromTypeDouYuZhiBo.hostKey, MediaFromType.MediaFromTypeDouYuZhiBo);
        mapMediaFromType.put(MediaFromType.MediaFromTypeXiongMaoZhiBo.hostKey, MediaFromType.MediaFromTypeXiongMaoZhiBo);
        mapMediaFromType.put(MediaFromType.MediaFromTypeTaijuTV.hostKey, MediaFromType.MediaFromTypeTaijuTV);
        mapMediaFromType.put(MediaFromType.MediaFromTypeTaijuDaQuan.hostKey, MediaFromType.MediaFromTypeTaijuDaQuan);
        mapMediaFromType.put(MediaFromType.MediaFromTypeRijuTV.hostKey, MediaFromType.MediaFromTypeRijuTV);
        mapMediaFromType.put(MediaFromType.MediaFromTypeUnknown.hostKey, MediaFromType.MediaFromTypeUnknown);
    }

    static {
        // The single blacklisted host, so isH5CastUrl rejects only URLs on this host and its
        // subdomains.
        H5CastBlackList.add("h5.m.taobao.com");
    }

    static {
        // The reference container is 375 wide and 210.938 high, which is 375 × 9 / 16 rounded (a
        // 16:9 area); the other values use the same units.
        defaultMapControlHtmlVariables.put("containerWidth", (float) 375);
        defaultMapControlHtmlVariables.put("containerHeight", (float) 210.938f);

        defaultMapControlHtmlVariables.put("startPlayTitleWidth", (float) 343);
        defaultMapControlHtmlVariables.put("startPlayTitleHeight", (float) 20);
        defaultMapControlHtmlVariables.put("startPlayWidth", (float) 60);
        defaultMapControlHtmlVariables.put("startPlayHeight", (float) 60);

        defaultMapControlHtmlVariables.put("startPlayBackgroundSizeWidth", (float) 60);
        defaultMapControlHtmlVariables.put("startPlayBackgroundSizeHeight", (float) 60);

        defaultMapControlHtmlVariables.put("startPlayStatusFontSize", (float) 14);
        defaultMapControlHtmlVariables.put("startPlayStatusLineHeight", (float) 20);
        defaultMapControlHtmlVariables.put("startPlayStatusMarginTop", (float) 12);

        // The 343 widths equal the 375 container width minus two 16-unit margins, matching
        // titleMarginX and progressMarginX.
        defaultMapControlHtmlVariables.put("titleWidth", (float) 343);
        defaultMapControlHtmlVariables.put("titleHeight", (float) 40);
        defaultMapControlHtmlVariables.put("titleMarginTop", (float) 12);
        defaultMapControlHtmlVariables.put("titleMarginX", (float) 16);
        defaultMapControlHtmlVariables.put("titleMaxWidth", (float) 215);
        defaultMapControlHtmlVariables.put("titleFontSize", (float) 14);
        defaultMapControlHtmlVariables.put("titleLineHeight", (float) 20);


        defaultMapControlHtmlVariables.put("statusFontSize", (float) 12);
        defaultMapControlHtmlVariables.put("statusLineHeight", (float) 16);
        defaultMapControlHtmlVariables.put("statusMarginTop", (float) 4);

        defaultMapControlHtmlVariables.put("moreWidth", (float) 22);
        defaultMapControlHtmlVariables.put("moreHeight", (float) 22);
        defaultMapControlHtmlVariables.put("moreMarginTop", (float) 12);
        defaultMapControlHtmlVariables.put("moreMarginLeft", (float) 16);
        defaultMapControlHtmlVariables.put("moreBackgroundSizeWidth", (float) 22);
        defaultMapControlHtmlVariables.put("moreBackgroundSizeHeight", (float) 22);
        // The snapshot offset of 56 equals the stop offset 18 plus the stop width 22 plus a 16
        // gap.
        defaultMapControlHtmlVariables.put("snapshotRight", (float) 56);
        defaultMapControlHtmlVariables.put("snapshotWidth", (float) 22);
        defaultMapControlHtmlVariables.put("snapshotHeight", (float) 22);
        defaultMapControlHtmlVariables.put("snapshotMarginTop", (float) 12);
        defaultMapControlHtmlVariables.put("snapshotBackgroundSizeWidth", (float) 22);
        defaultMapControlHtmlVariables.put("snapshotBackgroundSizeHeight", (float) 22);
        defaultMapControlHtmlVariables.put("stopRight", (float) 18);
        defaultMapControlHtmlVariables.put("stopWidth", (float) 22);
        defaultMapControlHtmlVariables.put("stopHeight", (float) 22);
        defaultMapControlHtmlVariables.put("stopMarginTop", (float) 12);
        defaultMapControlHtmlVariables.put("stopBackgroundSizeWidth", (float) 22);
        defaultMapControlHtmlVariables.put("stopBackgroundSizeHeight", (float) 22);

        // The left, dpadcenter and right buttons with their right margins span 44 + 36 + 60 + 36 +
        // 44 = 220.
        defaultMapControlHtmlVariables.put("controlTop", (float) 75);
        defaultMapControlHtmlVariables.put("leftWidth", (float) 44);
        defaultMapControlHtmlVariables.put("leftHeight", (float) 44);
        defaultMapControlHtmlVariables.put("leftMarginRight", (float) 36);
        defaultMapControlHtmlVariables.put("leftBackgroundSizeWidth", (float) 44);
        defaultMapControlHtmlVariables.put("leftBackgroundSizeHeight", (float) 44);
        defaultMapControlHtmlVariables.put("dpadcenterWidth", (float) 60);
        defaultMapControlHtmlVariables.put("dpadcenterHeight", (float) 60);
        defaultMapControlHtmlVariables.put("dpadcenterMarginRight", (float) 36);
        defaultMapControlHtmlVariables.put("dpadcenterBackgroundSizeWidth", (float) 60);
        defaultMapControlHtmlVariables.put("dpadcenterBackgroundSizeHeight", (float) 60);
        defaultMapControlHtmlVariables.put("rightWidth", (float) 44);
        defaultMapControlHtmlVariables.put("rightHeight", (float) 44);
        defaultMapControlHtmlVariables.put("rightBackgroundSizeWidth", (float) 44);
        defaultMapControlHtmlVariables.put("rightBackgroundSizeHeight", (float) 44);

        defaultMapControlHtmlVariables.put("volumeRight", (float) 11);
        defaultMapControlHtmlVariables.put("volumeTop", (float) 59);
        defaultMapControlHtmlVariables.put("volumeWidth", (float) 36);
        defaultMapControlHtmlVariables.put("volumeHeight", (float) 92);
        defaultMapControlHtmlVariables.put("volumeBackgroundSizeWidth", (float) 36);
        defaultMapControlHtmlVariables.put("volumeBackgroundSizeHeight", (float) 92);
        // The up, mute and down icons with their top margins take 12 + 12 + 16 + 14 + 12 + 14 = 80
        // of the 92-high volume strip.
        defaultMapControlHtmlVariables.put("upWidth", (float) 12);
        defaultMapControlHtmlVariables.put("upHeight", (float) 12);
        defaultMapControlHtmlVariables.put("upMarginTop", (float) 12);
        defaultMapControlHtmlVariables.put("upBackgroundSizeWidth", (float) 12);
        defaultMapControlHtmlVariables.put("upBackgroundSizeHeight", (float) 12);
        defaultMapControlHtmlVariables.put("muteWidth", (float) 16);
        defaultMapControlHtmlVariables.put("muteHeight", (float) 16);
        defaultMapControlHtmlVariables.put("muteMarginTop", (float) 14);
        defaultMapControlHtmlVariables.put("muteBackgroundSizeWidth", (float) 16);
        defaultMapControlHtmlVariables.put("muteBackgroundSizeHeight", (float) 16);
        defaultMapControlHtmlVariables.put("downWidth", (float) 12);
        defaultMapControlHtmlVariables.put("downHeight", (float) 12);
        defaultMapControlHtmlVariables.put("downMarginTop", (float) 14);
        defaultMapControlHtmlVariables.put("downBackgroundSizeWidth", (float) 12);
        defaultMapControlHtmlVariables.put("downBackgroundSizeHeight", (float) 12);

        defaultMapControlHtmlVariables.put("progressBottom", (float) 16);
        defaultMapControlHtmlVariables.put("progressWidth", (float) 343);
        defaultMapControlHtmlVariables.put("progressHeight", (float) 12);
        defaultMapControlHtmlVariables.put("progressMarginX", (float) 16);
        defaultMapControlHtmlVariables.put("progressBgBarHeight", (float) 3);
        defaultMapControlHtmlVariables.put("progressBarHeight", (float) 3);
        defaultMapControlHtmlVariables.put("progressTextFontSize", (float) 10);
        defaultMapControlHtmlVariables.put("progressTextLineHeight", (float) 12);
        defaultMapControlHtmlVariables.put("progressTextMarginLeft", (float) 12);
    }
}
