/*
 * Caches recommendation results in shared preferences as Gson JSON strings: one entry per def
 * under the key "recommend_" + def, and a single entry for the H5 result. Each save pairs with the
 * getter that uses the same key, and neither side ever throws to the caller.
 */
package com.taobao.motou.common.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.taobao.motou.common.recommend.mtop.RecommendResult;
import com.taobao.motou.common.recommend.mtop.model.RecommendH5Result;
import com.taobao.motou.share.util.SharedPreferenceUtils;

public class HomeUtils {
    private static final String RECOMMEND_PREFIX = "recommend_";
    private static final String RECOMMEND_H5_KEY = "recommend_h5_key";

    /**
     * Any serialization or storage error is swallowed, so a failed save is silent to the caller.
     */
    public static void saveRecommendData(final String def,final RecommendResult result) {
        try {
            final String data = new Gson().toJson(result);
            SharedPreferenceUtils.apply(RECOMMEND_PREFIX + def, data);
        } catch (Exception e) {
            // pass
        }
    }

    public static RecommendResult getRecommendData(final String def) {
        // Returns null both when nothing is stored for this def and when the stored JSON cannot be
        // parsed.
        final String data = SharedPreferenceUtils.getString(RECOMMEND_PREFIX + def, "");
        if (!TextUtils.isEmpty(data)) {
            try {
                return new Gson().fromJson(data, RecommendResult.class);
            } catch (Exception e) {
                // pass
            }
        }
        return null;
    }

    public static void saveRecommendH5Data(final RecommendH5Result result) {
        try {
            SharedPreferenceUtils.apply(RECOMMEND_H5_KEY, new Gson().toJson(result));
        } catch (Exception e) {
            // pass
        }
    }

    public static RecommendH5Result getRecommendH5Data() {
        final String data = SharedPreferenceUtils.getString(RECOMMEND_H5_KEY, "");
        if (!TextUtils.isEmpty(data)) {
            try {
                return new Gson().fromJson(data, RecommendH5Result.class);
            } catch (Exception e) {
                // pass
            }
        }
        return null;
    }
}
