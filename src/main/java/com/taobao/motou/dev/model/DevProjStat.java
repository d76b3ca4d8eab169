package com.taobao.motou.dev.model;

/**
 * State of the bridge's projection: IDLE without a request, PREPARING while a cast is being sent,
 * PROJECTING once the device took it (or a tracked request describes what it plays).
 */
public enum DevProjStat {
    IDLE,
    PREPARING,
    PROJECTING,
}
