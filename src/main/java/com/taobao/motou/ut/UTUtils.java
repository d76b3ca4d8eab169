/*
 * Sends album exposure and click events built by UTAlbum, and app-switch events, through the
 * SupportApiBu UT service. The two app-switch methods send the same event and differ only in
 * change_des: "2" for downloading an app and "1" for going to a third-party app.
 */
package com.taobao.motou.ut;

import com.yunos.tvhelper.support.api.SupportApiBu;

import java.util.Properties;

public class UTUtils {

    private static final String EVENT_CHANGE_APP = "motou_change_app";

    /**
     * The album must be non-null, because its getters are called directly.
     */
    public static void sendAlbumExp(UTAlbum album) {
        SupportApiBu.api().ut().commitExposureEvt(album.getExpEvent(), album.getExpProperties());
    }

    public static void sendOnAlbumClick(UTAlbum album) {
        SupportApiBu.api().ut().ctrlClicked(album.getClickEvent(), album.getClickProperties());
    }

    public static void sendDowloadApp(String sourceName) {
        Properties props = new Properties();
        props.put("change_des", "2");
        props.put("change_who", sourceName);
        SupportApiBu.api().ut().commitEvt(EVENT_CHANGE_APP, props);
    }

    public static void sendGoToThirdApp(String souceName) {
        Properties props = new Properties();
        props.put("change_des", "1");
        props.put("change_who", souceName);
        SupportApiBu.api().ut().commitEvt(EVENT_CHANGE_APP, props);
    }
}
