package com.yunos.tvhelper.support.api;

import android.support.annotation.Nullable;

import java.util.Properties;

/**
 * User-tracking (UT) analytics: page enter/leave, events, control clicks and exposures.
 */
public class UtPublic {

    /**
     * Pages reported through enterPage; the name is sent as the page name.
     */
    public enum UtPage {
        ACCOUNT_DETAIL_TAOBAO,
        ACCOUNT_DETAIL_YOUKU,
        ACCOUNT_RACCT_TAOBAO_DLG,
        ACCOUNT_RACCT_YOUKU_DLG,
        DONGLE_BIND,
        DONGLE_CONNECT,
        DONGLE_CONTROL,
        H5_FEEDBACK,
        HOME,
        HOME_MONITOR,
        MIRACAST,
        MY_ACCOUNT,
        RECOMMEND_HOT,
        SEARCH,
        STD_WEEX,
        USER_CENTER,
        VIDEO_CHAT;

        /**
         * The page with this exact name, or null for an unknown or null name.
         */
        @Nullable
        public static UtPage safeValueOf(String name) {
            if (null == name) {
                return null;
            }
            try {
                return valueOf(name);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

    /**
     * Events sent by enum; the name is sent lower-cased.
     */
    public enum UtEvt {
        SUCC_LOGIN,
        SUCC_SEARCH
    }

    public interface IUt {

        void turnOnRealTimeDebug();

        void turnOffRealTimeDebug();

        String utdid();

        int bucket();

        void enterPage(Object page, UtPage pageSpm, @Nullable Properties prop);

        void leavePage(Object page);

        void commitEvt(UtEvt evt, @Nullable Properties prop);

        void commitEvt(String evt, @Nullable Properties prop);

        void ctrlClicked(String ctrlName);

        void ctrlClicked(String ctrlName, Properties prop);

        void commitExposureEvt(String eventId, Properties properties);
    }
}
