/*
 * Shared constants: an alpha for unclickable views and a preference key for search tips.
 */
package com.taobao.motou.utils;

public class Const {

    public static final float UNCLICKABLE_ALPHA = 0.3f;
    public static final String SEARCH_TIPS_SP_KEY = "search_tips_key";

}
