// Stand-in for the UT analytics SDK (not served; nothing is uploaded): builders of hits (a hit is a map of fields).
package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

public class UTHitBuilders {

    public static class UTHitBuilder {
        protected final Map<String, String> mFields = new HashMap<String, String>();

        public UTHitBuilder setProperty(String key, String value) {
            if (null == key || key.isEmpty()) {
                throw new IllegalArgumentException("empty property key");
            }
            mFields.put(key, value);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mFields);
        }
    }

    public static class UTCustomHitBuilder extends UTHitBuilder {
        public UTCustomHitBuilder(String eventLabel) {
            mFields.put("_event_id", "19999");
            mFields.put("_event_label", eventLabel);
        }

        public UTCustomHitBuilder setEventPage(String page) {
            mFields.put("_event_page", page);
            return this;
        }
    }

    public static class UTControlHitBuilder extends UTHitBuilder {
        public UTControlHitBuilder(String controlName) {
            if (null == controlName || controlName.isEmpty()) {
                throw new IllegalArgumentException("empty control name");
            }
            mFields.put("_event_id", "2101");
            mFields.put("_control", controlName);
            mFields.put("_event_page", UTPageHitHelper.getInstance().getCurrentPageName());
        }
    }
}
