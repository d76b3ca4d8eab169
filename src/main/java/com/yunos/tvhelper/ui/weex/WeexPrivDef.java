/*
 * Holds the result codes and the table of api names that Weex pages use, mapping each dotted name
 * string to an enum constant. Names are grouped under common. and view. prefixes, and safeValueOf
 * turns an incoming name back into a constant.
 */
package com.yunos.tvhelper.ui.weex;

import android.support.annotation.Nullable;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;

public class WeexPrivDef {

    public static enum WeexRetCode {
        SUCCESS,
        FAILED,
        API_NOT_SUPPORT,
    }

    public static enum WeexApi {
        OPEN_NEW_PAGE("common.openNewPage"),
        GET_TVH_INFO("common.getTvhelperInfo"),
        GET_TVH_MTOP_SYS_INFO("common.getTvhMtopSystemInfo"),
        GET_NETWORK_TYPE("common.getNetworkType"),
        GET_CONNECT_DEV("common.getConnectDev"),
        GET_DEV_ABILITY("common.getDevAbility"),
        DO_VIBRATE("common.doVibrate"),
        GET_ACCTS_INFO("common.getAccountInfo"),
        GET_PUSHMSG_INFO("common.getMessageCenterInfo"),

        CLOSE_PAGE("view.closePage"),
        CONFIG_SHAKE_ABILITY("view.configShakeAbility"),
        CONFIG_PAGE_UI("view.configPageUI"),
        REFRESH_VIEW("view.refresh"),
        SHOW_TITLEBAR("view.showTitleBar"),
        SHOW_NOWBAR("view.showNowBar"),

        ON_NETWORK_CHANGE("common.onNetworkChange"),
        ON_DEV_CONNECT_CHANGE("common.onDevConnectChange"),
        ON_DEV_ABILITY_CHANGE("common.onDevAbilityChange"),
        ON_VIEW_SIZE_CHANGE("common.onViewSizeChange"),
        ON_VIEW_APPEAR("common.onViewAppear"),
        ON_VIEW_DISAPPEAR("common.onViewDisappear"),
        ON_SHAKE("common.onUserShakeEvent"),
        ON_ACCTS_INFO_UPDATE("common.onAccountInfoUpdate"),
        ON_PUSHMSG_UPDATE("common.onMessageCenterUpdate");

        /**
         * safeValueOf matches against this field. It is public and not final, so assigning it
         * changes lookups for that constant everywhere in the process.
         */
        public String mApi;

        WeexApi(String api) {
            this.mApi = api;
        }

        // case-insensitive lookup by api name, null if unknown
        @Nullable
        public static WeexApi safeValueOf(String api) {
            // A string that StrUtil rejects skips the scan and yields null, the same as an unknown
            // name.
            if (StrUtil.isValidStr(api)) {
                for (WeexApi wa : values()) {
                    // Matching ignores case, so "COMMON.GETNETWORKTYPE" resolves to
                    // GET_NETWORK_TYPE. The first match in declaration order wins.
                    if (api.equalsIgnoreCase(wa.mApi)) {
                        return wa;
                    }
                }
            }
            return null;
        }
    }

}
