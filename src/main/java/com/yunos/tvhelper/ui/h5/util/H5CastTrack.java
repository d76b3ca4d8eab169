/*
 * Tracks one cast-play attempt at a time and reports it as a "dlna-h5cast-play" event. startPlay
 * fills a shared static record with the phone's SSID, the current device's SSID, both URLs and the
 * title. playSucceed or playFail then sets the outcome, commits the record and clears it. The
 * commit runs on mUiH's thread and reads the record object it was given, so clearing the field
 * afterwards does not affect it.
 */
package com.yunos.tvhelper.ui.h5.util;

import android.os.Handler;

import com.taobao.motou.WifiStateManager;
import com.taobao.motou.common.play.PlayController;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.util.Properties;

public class H5CastTrack {
    private static Handler mUiH = new Handler();
    private static TrackData trackData;

    static class TrackData {
        String pageUrl;
        String playUrl;
        String udn;
        /**
         * Outcome code: 0 means no outcome was reported, 1 means success, 2 means failure with
         * error holding the code.
         */
        int success = 0;
        int error = 0;
        String title;
        String currentSsid;
        String deviceSsid;
    }

    public static void startPlay(String playUrl, String pageUrl, String title) {
        if (trackData != null) {
            // A previous attempt that never got an outcome is reported with success 0 and error 0
            // before it is replaced.
            commit(trackData);
        }
        trackData = new TrackData();
        trackData.currentSsid = WifiStateManager.getInstance(LegoApp.ctx()).getConnectedSSID();
        if(PlayController.getInstance().getCurrentLocalDev() != null) {
            trackData.deviceSsid = PlayController.getInstance().getCurrentLocalDev().wifiSSID;
        }
        trackData.pageUrl = pageUrl;
        trackData.playUrl = playUrl;
        trackData.title = title;
    }

    public static void playSucceed(String udn) {
        // An outcome with no pending attempt is ignored, e.g. a second call after the record was
        // already committed.
        if(trackData == null) return;
        trackData.success = 1;
        trackData.error = 0;
        trackData.udn = udn;
        commit(trackData);

        trackData = null;
    }

    public static void playFail(final String udn, final int error) {
        if(trackData == null) return;
        trackData.success = 2;
        trackData.error = error;
        trackData.udn = udn;
        commit(trackData);

        trackData = null;
    }

    private static void commit(final TrackData trackData) {
        if (trackData == null) {
            return;
        }
        mUiH.post(new Runnable() {
            @Override
            public void run() {
                Properties p = new Properties();
                // String.valueOf turns any field left null into the text "null".
                p.put("pageUrl", String.valueOf(trackData.pageUrl));
                p.put("playUrl", String.valueOf(trackData.playUrl));
                p.put("udn", String.valueOf(trackData.udn));
                p.put("success", String.valueOf(trackData.success));
                p.put("error", String.valueOf(trackData.error));
                p.put("title", String.valueOf(trackData.title));
                p.put("currentSsid", String.valueOf(trackData.currentSsid));
                p.put("deviceSsid", String.valueOf(trackData.deviceSsid));
                SupportApiBu.api().ut().commitEvt("dlna-h5cast-play", p);
            }
        });

    }
}
