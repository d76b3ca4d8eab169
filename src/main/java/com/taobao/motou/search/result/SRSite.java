/*
 * One playback source of a programme, holding its episode videos and combining their pay codes.
 * The price checks scan videos and stop at the first decisive entry, so a null or empty videos
 * list means free and not VIP, ticket or pay. SRProgramme consults these only on its first site.
 */
package com.taobao.motou.search.result;

import android.text.TextUtils;

import com.taobao.motou.common.Constants;
import com.taobao.motou.share.util.ListUtil;

import java.util.List;

public class SRSite {
    public String siteId;
    public String siteName;
    public String siteLogo;
    public String playSchemeUrl;
    public List<SRVideo> videos;
    public SRApp app;
    public String completed;
    public String videoCount;
    public String displayStatus;

    /**
     * Free only if no non-null video reports VIP, ticket or pay. Other pay codes above 100 do not
     * count here, unlike in isFree(String).
     */
    public boolean isFree() {
        boolean free = true;
        if (!ListUtil.isEmpty(videos)) {
            for (SRVideo video : videos) {
                if (video != null && (video.isVip() || video.isTicket() || video.isPay())) {
                    free = false;
                    break;
                }
            }
        }
        return free;
    }

    /**
     * Uses the first video whose vidStr equals vid and defers to SRVideo.isFree. An empty vid, an
     * unknown vid or no videos all count as free.
     */
    public boolean isFree(String vid) {
        boolean free = true;
        if (!TextUtils.isEmpty(vid) && isValidateVideos()) {
            for (SRVideo video : videos) {
                if (video != null && vid.equals(video.vidStr)) {
                    free = video.isFree();
                    break;
                }
            }
        }
        return free;
    }

    public boolean isVip() {
        boolean vip = false;
        if (!ListUtil.isEmpty(videos)) {
            for (SRVideo video : videos) {
                if (video != null && video.isVip()) {
                    vip = true;
                    break;
                }
            }
        }
        return vip;
    }

    public boolean isTicket() {
        boolean ticket = false;
        if (!ListUtil.isEmpty(videos)) {
            for (SRVideo video : videos) {
                if (video != null && video.isTicket()) {
                    ticket = true;
                    break;
                }
            }
        }
        return ticket;
    }

    public boolean isPay() {
        boolean pay = false;
        if (!ListUtil.isEmpty(videos)) {
            for (SRVideo video : videos) {
                if (video != null && video.isPay()) {
                    pay = true;
                    break;
                }
            }
        }
        return pay;
    }

    /**
     * Compares siteId with Constants.SITE_YK, so a null siteId gives false.
     */
    public boolean isYouKu() {
        return Constants.SITE_YK.equals(siteId) ? true : false;
    }

    /**
     * Returns an empty string rather than null when there is no app entry.
     */
    public String getSourcePackageName() {
        return (app != null) ? app.pkg : "";
    }

    private boolean isValidateVideos() {
        return !ListUtil.isEmpty(videos);
    }
}
