package com.yunos.tvhelper.support.api;

/**
 * The app's device id (taid) sent to servers.
 */
public class TaidPublic {

    public interface ITaid {

        /**
         * The taid, derived from the raw id; stable across runs.
         */
        String getTaid();

        /**
         * The raw device id the taid is derived from (the UT device id).
         */
        String getRawTaid();
    }
}
