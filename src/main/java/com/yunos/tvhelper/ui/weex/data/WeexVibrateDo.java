package com.yunos.tvhelper.ui.weex.data;

public class WeexVibrateDo implements IWeexDo {

    public int duration;

    /**
     * The valid range is 1 to 3000. For example, 0 or 5000 becomes 200. This never fails.
     */
    @Override
    public boolean checkValid() {
        // out-of-range durations fall back to the default
        if (duration <= 0 || duration > 3000) {
            duration = 200;
        }

        return true;
    }

}
