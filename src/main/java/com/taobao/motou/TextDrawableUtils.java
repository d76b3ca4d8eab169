/*
 * Builds rounded, colored placeholder icons for favicons. getFaviconPlaceHolder picks one display
 * character from the text and gets a background color for the key from getFaviconColor. The four
 * colors are loaded once from resources when the class is first used.
 */
package com.taobao.motou;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.yunos.lego.LegoApp;

public class TextDrawableUtils {

    private static final String TAG = "TextDrawableUtils";

    private static int[] FAVICON_COLOR = new int[4];

    static {
        // This runs in a static initializer, so the application context must be available before
        // this class is first touched.
        FAVICON_COLOR[0] = LegoApp.ctx().getResources().getColor(com.yunos.tvhelper.utils.R.color.favicon_color_0);
        FAVICON_COLOR[1] = LegoApp.ctx().getResources().getColor(com.yunos.tvhelper.utils.R.color.favicon_color_1);
        FAVICON_COLOR[2] = LegoApp.ctx().getResources().getColor(com.yunos.tvhelper.utils.R.color.favicon_color_2);
        FAVICON_COLOR[3] = LegoApp.ctx().getResources().getColor(com.yunos.tvhelper.utils.R.color.favicon_color_3);
    }

    public static int getFaviconColor(String url) {

        if (TextUtils.isEmpty(url)) {

            return FAVICON_COLOR[0];
        }

        // A missing trailing slash counts as one extra character, so "a.com" (5+1=6) and "a.com/"
        // (6) both land on index 6 % 4 = 2 and get the same color.
        int length = 0;

        if (url.endsWith("/")) {

            length = url.length();
        } else {

            length = url.length() + 1;
        }

        return FAVICON_COLOR[length % FAVICON_COLOR.length];
    }

    public static Drawable getFaviconPlaceHolder(String text, String key) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        int color = getFaviconColor(key);

        // This raw first character is the fallback when cleaning throws or removes everything, so
        // "###" still shows "#". Otherwise "#abc" cleans to "abc" and shows "a".
        String firstChar = text.substring(0, 1);

        try {
            // keep letters, digits, CJK characters and common punctuation
            String regex = "[^0-9a-zA-Z\u4e00-\u9fa5.\uff0c,\u3002\uff1f\u201c\u201d]+";
            String cleanStr = text.replaceAll(regex, "");
            if (!TextUtils.isEmpty(cleanStr)) {
                firstChar = cleanStr.substring(0, 1);
            }

        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        TextDrawable drawable = new TextDrawable(firstChar);
        drawable.setTextColor(Color.WHITE);
        drawable.setTextSizeDP(18);
        drawable.setStrokeWidthDP(2);
        drawable.setBackgroundColor(color);
        drawable.setBackgroundRadiusDP(2);
        return drawable;
    }
}
