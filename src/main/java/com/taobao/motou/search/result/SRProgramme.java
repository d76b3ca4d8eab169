/*
 * Models one programme from a search response and derives display text and playback lookups from
 * it. Almost every episode, price, logo and status query reads only the first entry of sites and
 * ignores its siteId argument; only getSite searches by id. Private checks guard that first entry
 * and its videos before any indexing, and episode numbers are 1-based, mapped to index sery - 1.
 * Pricing flags come from SRSite, which in turn combines the pay codes of each SRVideo. The
 * list-joining display helpers return an empty string rather than null.
 */
package com.taobao.motou.search.result;

import android.text.TextUtils;

import com.taobao.motou.share.util.ListUtil;
import com.taobao.motou.utils.SourceSiteMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SRProgramme {
    /**
     * Category ids compared against cateId. isVarietyShow treats 3 and every id tested in
     * isFunnyStyle as variety.
     */
    public static final String CATE_ID_VARIETY = "3"; //综艺
    public static final String CATE_ID_17 = "17";
    public static final String CATE_ID_FUNNY = "94";    //搞笑
    public static final String CATE_ID_EDU = "8";       //教育
    public static final String CATE_ID_MORE = "178";    //更多综艺
    public static final String CATE_ID_FASHION = "89";  //时尚

    /**
     * Separators for getStringWithSlash: getGenre joins with " / " and the people lists join with
     * a single space.
     */
    private final String SLASH = "/";
    private final String SPACE = " ";
    private final String SLASH_WITH_SPACE = " / ";
    public String showId;

    public String title;

    public String cateId;

    public String releaseYear;

    public List<String> genre; //类型,形如动作、冒险、青春

    public List<SRDirector> directors; //导演

    public List<SRPerformer> performers; //演员

    public List<SRHost> hosts; //主持人

    public String pic;

    public String poster;

    public String brief;

    public String score;

    public String doubanScore;

    public long totalVv; //总播放次数

    public List<SRSite> sites;

    public String getTitle() {
        return title;
    }

    /**
     * The year comes first when present. For example, releaseYear "2019" with genre [动作, 冒险] gives
     * "2019 / 动作 / 冒险". With no genres it gives just "2019", and with neither it gives "".
     */
    public String getGenre() {
        String genre = getStringWithSlash(this.genre, SLASH_WITH_SPACE);
        if (!TextUtils.isEmpty(genre)) {
            if (!TextUtils.isEmpty(releaseYear)) {
                genre = releaseYear + SLASH_WITH_SPACE + genre;
            }
            return genre;
        } else {
            if (!TextUtils.isEmpty(releaseYear)) {
                return releaseYear;
            } else {
                return "";
            }
        }
    }

    /**
     * Skips null performers and empty names, then joins with a space, so names A and B give "A B".
     */
    public String getActors() {
        List<String> actors = new ArrayList<String>();
        if (performers != null) {
            for (SRPerformer performer : performers) {
                if (performer != null && !TextUtils.isEmpty(performer.name)) {
                    actors.add(performer.name);
                }
            }
        }
        return getStringWithSlash(actors, SPACE);
    }

    /**
     * Unlike getActors and getDirectors, this keeps the name of every non-null host without
     * checking it for emptiness.
     */
    public String getHost() {
        List<String> hosts = new ArrayList<String>();
        if (!ListUtil.isEmpty(this.hosts)) {
            for (SRHost host : this.hosts) {
                if (host != null) {
                    hosts.add(host.name);
                }
            }
        }

        return getStringWithSlash(hosts, SPACE);
    }

    /**
     * Same filtering as getActors: null entries and empty names are dropped before joining with a
     * space.
     */
    public String getDirectors() {
        List<String> directors = new ArrayList<String>();
        if (this.directors != null) {
            for (SRDirector director : this.directors) {
                if (director != null && !TextUtils.isEmpty(director.name)) {
                    directors.add(director.name);
                }
            }
        }
        return getStringWithSlash(directors, SPACE);
    }

    public List<SRSite> getSites() {
        return sites;
    }

    /**
     * 返回匹配siteId的最后一个源
     */
    public SRSite getSite(String siteId) {
        SRSite targetSite = null;
        if (!TextUtils.isEmpty(siteId) && !ListUtil.isEmpty(sites)) {
            for (SRSite site : sites) {
                if (site != null && siteId.equals(site.siteId)) {
                    targetSite = site;
                }
            }
        }
        return targetSite;
    }

    /**
     * 获得默认的源
     * 1、符合免费优先的原则
     * 2、具体的URL应该到详情页才请求
     * 3、api返回的顺序根据服务器端的决定按照免费优先的原则)
     */
    public SRSite getDefaultSite() {
        // The first entry is returned as is, so the result can be null even when the list is
        // non-empty.
        if (!ListUtil.isEmpty(sites)) {
            return sites.get(0);
        } else {
            return null;
        }
    }

    /**
     * Decides from the site count and the first entry only. More than one site gives false, and no
     * sites gives true. A single null site gives true, and a single site gives true only if its
     * siteId equals Constants.SITE_YK.
     */
    public boolean isYouKu() {
        if (ListUtil.getListCount(sites) > 1) {
            return false;
        } else {
            if (!ListUtil.isEmpty(sites)) {
                SRSite site = sites.get(0);
                if (site != null && !site.isYouKu()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns "" when there are no sites or the first entry is null. Otherwise it returns that
     * entry's siteId, which may itself be null.
     */
    public String getCurrentSiteId() {
        String siteId = "";
        if (!isEmptyList(sites)) {
            SRSite site = sites.get(0);
            if (site != null) {
                siteId = site.siteId;
            }
        }
        return siteId;
    }

    public String getPic() {
        return pic;
    }

    public String getPoster() {
        return poster;
    }

    public String getBrief() {
        return brief;
    }

    /**
     * 取第N集的vid
     */
    public String getVid(String siteId, int sery) {
        String vid = "";
        if (isValidateVides()) {
            if (sery > 0 && sery <= sites.get(0).videos.size()) {
                vid = sites.get(0).videos.get(sery - 1).vidStr;
            }
        }
        return vid;
    }

    /**
     * Falls back to the programme title when sery is out of range or the chosen video is null. A
     * found video's name is returned even if it is null.
     */
    public String getVideoTitle(String siteId, int sery) {
        String title = getTitle();

        if (isValidateSery(sery)) {
            SRVideo video = sites.get(0).videos.get(sery - 1);
            if (video != null) {
                title = video.name;
            }
        }

        return title;
    }

    /**
     * Returns null when there are no videos or sery is outside 1..size.
     */
    public SRVideo getVideo(String siteId, int sery) {
        if (isValidateSery(sery)) {
            return sites.get(0).videos.get(sery - 1);
        }

        return null;
    }

    /**
     * Case-insensitive match on section, stopping at the first hit, so "ep3" finds a video whose
     * section is "EP3". A null section argument returns null.
     */
    public SRVideo getVideo(String siteId, String section) {
        SRVideo targetVideo = null;
        if (isValidateVides() && section != null) {
            List<SRVideo> videos = sites.get(0).videos;
            for (SRVideo video : videos) {
                if (video != null && section.equalsIgnoreCase(video.section)) {
                    targetVideo = video;
                    break;
                }
            }
        }

        return targetVideo;
    }

    /**
     * 取第N集的URL
     */
    public String getH5URL(String siteId, int sery) {
        String url = "";
        if (isValidateVides()) {
            if (sery > 0 && sery <= sites.get(0).videos.size()) {
                url = sites.get(0).videos.get(sery - 1).url;
            }
        }
        return url;
    }

    /**
     * 是否已经完结
     */
    public String getDisplayStatus() {
        String isTitle = "";
        if (!isEmptyList(sites)) {
            if (sites.get(0) != null) {
                isTitle = sites.get(0).displayStatus;
            }
        }
        return isTitle;
    }

    /**
     * 获取该节目的showId
     */
    public String getShowId() {
        return showId;
    }

    /**
     * 获取集数
     */
    public int getEpisodes() {
        int episodes = 0;
        if (!isEmptyList(sites)) {
            if (sites.get(0) != null) {
                try {
                    episodes = Integer.parseInt(sites.get(0).videoCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return episodes;
    }

    /**
     * Keeps the server order of the first site's videos and drops null videos and empty sections.
     */
    public List<String> getSections() {
        List<String> videos = new ArrayList<String>();
        if (isValidateVides()) {
            List<SRVideo> targetVideos = sites.get(0).videos;
            for (SRVideo video : targetVideos) {
                if (video != null && !TextUtils.isEmpty(video.section)) {
                    videos.add(video.section);
                }
            }
        }

        return videos;
    }

    /**
     * 获取排序后的集数
     */
    public List<String> getSortSections() {
        List<String> videos = new ArrayList<String>();
        if (isValidateVides()) {
            List<SRVideo> targetVideos = sites.get(0).videos;
            for (SRVideo video : targetVideos) {
                if (video != null && !TextUtils.isEmpty(video.section)) {
                    videos.add(video.section);
                }
            }
            // Orders by length first and then lexically, so ["10", "2", "1"] becomes ["1", "2",
            // "10"] instead of the plain string order ["1", "10", "2"]. Equal-length time strings
            // such as "00:01:02" fall through to ordinary comparison.
            Collections.sort(videos, new Comparator<String>() {
                @Override
                public int compare(String object1, String object2) {
                    if (object1.length() != object2.length()) {
                        return object1.length() > object2.length() ? 1 : -1;
                    }
                    return object1.compareTo(object2);
                }
            });
        }

        return videos;
    }

    /**
     * The site chosen by SourceSiteMgr only gates the decision: it must be null or match SITE_YK.
     * The variety and episode counts are still read from the first entry of sites. Variety shows
     * need at least one video, and other programmes need more than one episode.
     */
    public boolean shouldShowEpisode() {
        boolean shouldShow = false;

        SRSite site = SourceSiteMgr.getInst().getCurrentSite(sites);

        if (site == null || site.isYouKu()) {
            if (isVarietyShow()) {
                //综艺 节目
                if (ListUtil.getListCount(getVideos()) > 0) {
                    shouldShow = true;
                }
            } else {
                // 电视剧 集数
                if (getEpisodes() > 1) {
                    shouldShow = true;
                }
            }
        }

        return shouldShow;
    }

    /**
     * Always returns the first site's siteLogo, or "" when it is missing, whatever siteId is
     * passed.
     */
    public String getSiteLogo(String siteId) {
        String logo = "";
        if (!isEmptyList(sites)) {
            if (sites.get(0) != null) {
                logo = sites.get(0).siteLogo;
            }
        }
        return logo;
    }

    public long getTotalVV() {
        return totalVv;
    }

    /**
     * Truncates to the first three characters without rounding: "8.75" becomes "8.7" and "10.0"
     * becomes "10.". Null or short values are returned unchanged.
     */
    public String getDoubanScore() {
        String doubanScore = this.doubanScore;
        if (!TextUtils.isEmpty(this.doubanScore) && this.doubanScore.length() > 3) {
            doubanScore = this.doubanScore.substring(0, 3);
        }
        return doubanScore;
    }

    /**
     * Same three-character truncation as getDoubanScore, applied to score.
     */
    public String getScore() {
        String score = this.score;
        if (!TextUtils.isEmpty(this.score) && this.score.length() > 3) {
            score = this.score.substring(0, 3);
        }
        return score;
    }

    /**
     * Returns null, not an empty list, when the first site is missing or has no videos.
     * shouldShowEpisode relies on ListUtil.getListCount to handle that.
     */
    public List<SRVideo> getVideos() {
        return isValidateVides() ? sites.get(0).videos : null;
    }

    /**
     * 是否是综艺节目
     */
    public boolean isVarietyShow() {
        return CATE_ID_VARIETY.equals(cateId) || isFunnyStyle() ? true : false;
    }

    public boolean isFunnyStyle() {
        return CATE_ID_FUNNY.equals(cateId) || CATE_ID_EDU.equals(cateId) || CATE_ID_MORE.equals(cateId) || CATE_ID_17.equals(cateId)
                || CATE_ID_FASHION.equals(cateId);
    }

    /**
     * With no usable first site, all three checks are false, so the result is true.
     */
    public boolean isFree() {
        return !isVip() && !isTicket() && !isPay();
    }

    /**
     * This per-episode check goes through SRVideo.isFree, where any pay code above 100 counts as
     * paid. isFree() only looks at the VIP, ticket and pay codes. A video with only code 150 is
     * therefore not free here, yet still free for isFree().
     */
    public boolean isFree(String vid) {
        return (isValidateSites()) ? sites.get(0).isFree(vid) : true;
    }

    public boolean isVip() {
        return (isValidateSites()) ? sites.get(0).isVip() : false;
    }

    public boolean isTicket() {
        return (isValidateSites()) ? sites.get(0).isTicket() : false;
    }

    public boolean isPay() {
        return (isValidateSites()) ? sites.get(0).isPay() : false;
    }

    /**
     * The separator goes only between items, so ["a", "b", "c"] with " / " gives "a / b / c". A
     * null list gives "".
     */
    private String getStringWithSlash(List<String> list, String signal) {
        String result = "";
        if (list != null) {
            final int size = list.size();
            for (int i = 0; i < size; ++i) {
                if (i != size - 1) {
                    result += list.get(i) + signal;
                } else {
                    result += list.get(i);
                }
            }
        }
        return result;
    }

    /**
     * Every first-site accessor relies on these checks: a non-empty sites list, a non-null first
     * entry, and for the video checks a non-empty videos list.
     */
    private boolean isValidateSites() {
        return !ListUtil.isEmpty(sites) && (sites.get(0) != null);
    }

    private boolean isValidateVides() {
        return isValidateSites() && !ListUtil.isEmpty(sites.get(0).videos);
    }

    /**
     * sery is accepted only within 1..video count, matching the sery - 1 indexing used by the
     * getters.
     */
    private boolean isValidateSery(int sery) {
        return isValidateVides() && (sery > 0) && (sery <= ListUtil.getListCount(sites.get(0).videos));
    }

    private boolean isEmptyList(List<?> list) {
        return (list == null || list.size() == 0);
    }
}
