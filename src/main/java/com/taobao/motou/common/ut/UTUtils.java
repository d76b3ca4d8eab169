/*
 * Sends analytics events through the ut() interface of SupportApiBu.api(): album exposures and
 * clicks built from UTAlbum, app-switch events, site clicks, H5 cast clicks and web recommendation
 * clicks. Each method builds a fresh Properties map with the keys its event expects and commits it
 * at once, so no state is kept between calls.
 */
package com.taobao.motou.common.ut;

import android.text.TextUtils;

import com.taobao.motou.common.app.model.FeatureItem;
import com.taobao.motou.common.recommend.mtop.model.RecommendH5Item;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.ut.BaseUtUtils;

import java.util.Properties;

public class UTUtils extends BaseUtUtils {

    private static final String EVENT_CHANGE_APP = "motou_change_app";
    private static final String EVENT_WEBSITE_CLICK = "motou_click_website";
    private static final String EVENT_H5_CAST_CLICK = "motou_app_webcast";
    private static final String EVENT_WEB_RECOM_CLICK = "motou_click_webhot";

    private static final String UNKNOWN = "unknown";

    /**
     * The album must be non-null; its exposure name and properties are sent together as one
     * exposure event.
     */
    public static void sendAlbumExp(UTAlbum album) {
        SupportApiBu.api().ut().commitExposureEvt(album.getExpEvent(), album.getExpProperties());
    }

    public static void sendOnAlbumClick(UTAlbum album) {
        SupportApiBu.api().ut().ctrlClicked(album.getClickEvent(), album.getClickProperties());
    }

    //change_des:目的地id,应用下载：2；第三方应用：1
    public static void sendDowloadApp(String appName) {
        Properties properties = new Properties();
        properties.put("change_des", "2");
        properties.put("change_who", appName);
        // Shares the event name with sendGoToThirdApp; only the change_des value tells the two
        // apart.
        SupportApiBu.api().ut().commitEvt(EVENT_CHANGE_APP, properties);
    }

    //change_des:目的地id,应用下载：2；第三方应用：1
    public static void sendGoToThirdApp(String appName) {
        Properties properties = new Properties();
        properties.put("change_des", "1");
        properties.put("change_who", appName);
        SupportApiBu.api().ut().commitEvt(EVENT_CHANGE_APP, properties);
    }

    /**
     * A null item sends nothing; an empty name or url is replaced by "unknown" so both keys are
     * always present.
     */
    public static void websiteClick(final FeatureItem featureItem) {
        if (featureItem != null) {
            final Properties properties = new Properties();
            String siteName = featureItem.name;
            String siteUrl = featureItem.url;

            if (TextUtils.isEmpty(siteName)) {
                siteName = UNKNOWN;
            }

            if (TextUtils.isEmpty(siteUrl)) {
                siteUrl = UNKNOWN;
            }

            properties.put("content_name", siteName);
            properties.put("content_uri", siteUrl);

            SupportApiBu.api().ut().commitEvt(EVENT_WEBSITE_CLICK, properties);
        }
    }

    /**
     * The event is committed even when vuid is empty, just without the content_url key.
     */
    public static void h5castClick(String vuid) {
        final Properties properties = new Properties();
        if (!TextUtils.isEmpty(vuid)) {
            properties.put("content_url", vuid);
        }

        SupportApiBu.api().ut().commitEvt(EVENT_H5_CAST_CLICK, properties);
    }

    /**
     * A null item returns before anything is built or sent.
     */
    public static void webRecomClick(RecommendH5Item item, String channel, int position) {
        if (item == null) {
            return;
        }
        final Properties properties = new Properties();
        if (!TextUtils.isEmpty(channel)) {
            properties.put("click_channel", channel);
        }

        if (!TextUtils.isEmpty(item.h5Url)) {
            properties.put("content_uri", item.h5Url);
        }

        // Reported positions are one higher than the given index, so 0 is sent as "1".
        position += 1;
        properties.put("position", "" + position);
        SupportApiBu.api().ut().commitEvt(EVENT_WEB_RECOM_CLICK, properties);
    }

}
