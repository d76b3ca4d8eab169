/*
 * Lists a device player's playback states and parses them from text without throwing.
 */
package com.taobao.motou.dev.model;

import android.support.annotation.Nullable;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;

/**
 * 设备播放器状态
 */
public enum DevPlayerStat {
    STOPPED,
    PAUSED_PLAYBACK,
    PLAYING,
    TRANSITIONING,
    COMPLETE,
    ;

    @Nullable
    public static DevPlayerStat safeValueOf(String name) {
        DevPlayerStat emApi = null;

        if (StrUtil.isValidStr(name)) {
            for (DevPlayerStat emIter : values()) {
                if (name.equalsIgnoreCase(emIter.name())) {
                    emApi = emIter;
                    break;
                }
            }
        }

        return emApi;
    }
}
