package com.yunos.lego;

/**
 * Public types of the Lego framework.
 */
public class LegoPublic {
    /**
     * Server environment the app talks to.
     */
    public enum LegoAppEnv {
        ONLINE,
        PREPARE,
        DAILY,
    }

    /**
     * State of an outside module (SDK) as declared by the app in LegoAppInfo.mModStats.
     */
    public enum LegoModStat {
        AVAIL_AND_NEEDINIT(true),
        NOT_AVAIL(false);

        /**
         * Whether the bundle owning the module has to initialise it.
         */
        public final boolean mNeedInit;

        LegoModStat(boolean needInit) {
            mNeedInit = needInit;
        }
    }
}
