/*
 * Collects the name, channel, source site and list position of one album and turns them into event
 * names and property sets for exposure and click analytics. The constructors fill these fields
 * from a recommendation album or a search programme. setPosition and setClickEvent adjust them
 * before UTUtils reads the events and properties.
 */
package com.taobao.motou.ut;

import com.taobao.motou.recommend.result.RecommendAlbum;
import com.taobao.motou.search.result.SRProgramme;
import com.taobao.motou.search.result.SRSite;
import com.taobao.motou.utils.SourceSiteMgr;

import java.util.Properties;

public class UTAlbum {

    /**
     * The exposure event is this prefix plus the site id, and the click event is the bare prefix
     * until setClickEvent replaces it.
     */
    private final String EXP_PREFIX = "motou_exp_";
    private String mChannel;
    private String mName;
    private String mClickEvent = EXP_PREFIX;
    private String mSiteId;
    private int mPosition = -1;
    private String mExpEvent;
    public static final String PROP_CLICK_CHANNEL = "clik_channel";
    public static final String PROP_CLICK_SOURCE = "content_source";
    public static final String PROP_CLICK_POSOTION = "position";
    public static final String PROP_CLICK_ALBUM_NAME = "content_name";

    public static final String PROP_EXP_CHANNEL = "exp_channel";

    public UTAlbum(RecommendAlbum album, String channel) {
        // With a null album every field keeps its default, so getExpEvent returns null.
        if (album != null) {
            mName = album.title;
            mSiteId = album.siteId;
            // A null site id makes the event the prefix followed by "null".
            mExpEvent = EXP_PREFIX + mSiteId;
            mChannel = channel;
        }
    }

    public UTAlbum(SRProgramme prog, String channel) {
        if (prog != null) {
            mName = prog.getTitle();
            // The site id comes from the site that SourceSiteMgr picks out of the programme's
            // sites, and it stays null when no site is returned.
            SRSite site = SourceSiteMgr.getInst().getCurrentSite(prog.sites);
            if (site != null) {
                mSiteId = site.siteId;
            }
            mExpEvent = EXP_PREFIX + mSiteId;
            mChannel = channel;
        }
    }

    /**
     * 设置自定义点击事件，默认为motou_exp_
     * @param clickEvt 点击事件
     */
    public void setClickEvent(String clickEvt) {
        this.mClickEvent = clickEvt;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public String getClickEvent() {
        return mClickEvent;
    }

    public String getExpEvent() {
        return this.mExpEvent;
    }

    /**
     * Null fields are left out, but the position is always present, as "-1" when setPosition was
     * never called.
     */
    public Properties getClickProperties() {
        Properties properties = new Properties();

        if (!isNull(this.mName)) {
            properties.put(PROP_CLICK_ALBUM_NAME, this.mName);
        }
        if (!isNull(this.mChannel)) {
            properties.put(PROP_CLICK_CHANNEL, this.mChannel);
        }
        properties.put(PROP_CLICK_POSOTION, "" + mPosition);

        if (!isNull(this.mSiteId)) {
            properties.put(PROP_CLICK_SOURCE, this.mSiteId);
        }

        return properties;
    }

    public Properties getExpProperties() {
        Properties properties = new Properties();

        if (!isNull(this.mChannel)) {
            properties.put(PROP_EXP_CHANNEL, this.mChannel);
        }

        return properties;
    }

    private boolean isNull(String source) {
        return null == source;
    }

}
