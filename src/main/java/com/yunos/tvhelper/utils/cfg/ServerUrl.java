/*
 * Holds fixed addresses for remote page scripts and an H5 feedback page, with the main page in
 * separate debug, beta and online variants.
 */
package com.yunos.tvhelper.utils.cfg;

public class ServerUrl {

    /**
     * Each build environment reads exactly one of these three main-page constants.
     */
    public static final String MAINPAGE_URL_debug = "http://assets-daily.example/tvhelper/page/home_new.js";
    public static final String MAINPAGE_URL_beta = "https://cdn.example/tvhelper_weex/page/home-android-daily.js";
    public static final String MAINPAGE_URL_online = "https://cdn.example/tvhelper_weex/page/home-android-online.js";

    public static final String HOMEMON_URL = "https://cdn.example/tvhelper/page/family_monitor.js";
    public static final String VIDEOCHAT_URL = "https://cdn.example/tvhelper/page/video_chat.js";


    public static final String H5_FEEDBACK = "http://h5.example/tvhelper/feedback.html";


}
