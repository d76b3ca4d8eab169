/*
 * Holds the name, site id, channel, list position and tab name of one album and turns them into
 * analytics event names and property sets. Either constructor fills the fields, and the setters
 * add click-only details before UTUtils reads getClickEvent with getClickProperties for a click,
 * or getExpEvent with getExpProperties for an exposure.
 */
package com.taobao.motou.common.ut;

import com.taobao.motou.common.recommend.RecommendAlbum;

import java.util.Properties;

public class UTAlbum {
    private final String EXP_PREFIX = "motou_exp_";

    private String mName;
    private String mSiteId;
    /**
     * Until setClickEvent is called, the click event name is just the bare prefix.
     */
    private String mClickEvent = EXP_PREFIX;
    private String mExpEvent;
    private String mChannel;
    /**
     * Stays -1 when setPosition is never called, and that value is still reported as "-1".
     */
    private int mPosition = -1;
    private String mTabName; // 点击位置名称

    public static final String PROP_EXP_CHANNEL = "exp_channel"; // 曝光渠道

    public static final String PROP_CLICK_ALBUM_NAME = "content_name";// 视频名称
    public static final String PROP_CLICK_CHANNEL = "clik_channel"; // 播放渠道
    public static final String PROP_CLICK_POSOTION = "position"; // 位置索引
    public static final String PROP_CLICK_SOURCE = "content_source"; // 站点
    public static final String PROP_CLICK_TAB_NAME = "content_tab"; // 位置信息

    /**
     * With a null album every field except the defaults stays null, so getExpEvent returns null.
     */
    public UTAlbum(RecommendAlbum recommendAlbum, String currentChannel) {
        if (recommendAlbum != null) {
           this.mName = recommendAlbum.title;
           this.mSiteId = recommendAlbum.siteId;
           // Concatenation turns a siteId of "12" into "motou_exp_12"; a null siteId yields
           // "motou_exp_null".
           this.mExpEvent = EXP_PREFIX + mSiteId;
           this.mChannel = currentChannel;
        }
    }

    public UTAlbum(String itemName, String sourceId, String channel) {
        this.mName = itemName;
        this.mSiteId = sourceId;
        this.mExpEvent = EXP_PREFIX + mSiteId;
        this.mChannel = channel;
    }

    // 点击事件设置
    public void setClickEvent(final String clickEvent) {
        this.mClickEvent = clickEvent;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public void setTabName(String tabName){
        this.mTabName = tabName;
    }

    public String getClickEvent() {
        return this.mClickEvent;
    }

    public String getExpEvent() {
        return this.mExpEvent;
    }

    /**
     * Properties is a Hashtable and rejects null values, so each optional field is added only when
     * non-null; empty strings still go in.
     */
    public Properties getClickProperties() {
        final Properties properties = new Properties();

        if (!isNull(mName)) {
            properties.put(PROP_CLICK_ALBUM_NAME, mName);
        }

        if (!isNull(mChannel)) {
            properties.put(PROP_CLICK_CHANNEL, mChannel);
        }

        properties.put(PROP_CLICK_POSOTION, mPosition + "");

        if (!isNull(mSiteId)) {
            properties.put(PROP_CLICK_SOURCE, mSiteId);
        }

        if (!isNull(mTabName)) {
            properties.put(PROP_CLICK_TAB_NAME, mTabName);
        }

        return properties;
    }

    public Properties getExpProperties() {
        Properties properties = new Properties();

        if (!isNull(mChannel)) {
            properties.put(PROP_EXP_CHANNEL, mChannel);
        }

        return properties;
    }

    private boolean isNull(final String value) {
        return value == null;
    }
}
