/*
 * Holds one programme's detail as returned by the request and derives display text and playback
 * data from it. Most episode, status, price and logo queries read only the first entry of sites
 * and its videos list. They are guarded by isValidateSites and isValidateVides, so null or empty
 * lists give an empty string, zero, null or a default instead of throwing. Episode numbers passed
 * in are 1-based and converted to list indices. Several lookups take a pkg parameter, but among
 * them only isFree(String) uses it.
 */
package com.taobao.motou.common.mtop.model;

import android.text.TextUtils;

import com.taobao.motou.common.SourceSiteMgr;
import com.taobao.motou.share.util.ListUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SRProgramme {
	public String brief;
	public String cateId;
	public List<SRDirector> directors;
	public String doubanScore;
	public List<String> genre;
	public List<SRHost> hosts;
	public List<SRPerformer> performers;
	public String pic;
	public String releaseYear;
	public String score;
	public String showId;
	public List<SRSite> sites;
	public String title;
	public long totalVv;
	public String poster;

	private final String SLASH = "/";
	private final String SPACE = " ";
	/**
	 * Separator " / " goes between release year and genres; actors, hosts and directors are joined
	 * with a single space instead.
	 */
	private final String SLASH_WITH_SPACE = SPACE + SLASH + SPACE;

	/**
	 * Category ids compared with cateId; isVarietyShow and isFunnyStyle group them.
	 */
	public static final String CATE_ID_17 = "17";
    public static final String CATE_ID_EDU = "8";//教育
	public static final String CATE_ID_MORE = "178";
    public static final String CATE_ID_FUNNY = "94";//搞笑
    public static final String CATE_ID_FASHION = "89";//时尚
	public static final String CATE_ID_VARIETY = "3"; // 综艺

	public String getTitle() {
		return title;
	}

	public String getGenre() {
		// Builds "year / genre / genre": releaseYear Y with genres [A, B] gives "Y / A / B", no
		// genres gives "Y", and an empty year drops its prefix.
		String listString = getStringWithSlash(genre,SLASH_WITH_SPACE);
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(listString)) {
			sb.append(TextUtils.isEmpty(releaseYear) ? "" : releaseYear + SLASH_WITH_SPACE);
			sb.append(listString);
		} else {
			sb.append(TextUtils.isEmpty(releaseYear) ? "" : releaseYear);
		}
		return sb.toString();
	}

	public String getActors() {
		// Skips null performers and empty names, then joins with a single space, so names A and B
		// give "A B"; no performers yields an empty string.
		List<String> actors = new ArrayList<String>();
		if (performers != null) {
			for (SRPerformer performer:performers) {
				if (performer != null && !TextUtils.isEmpty(performer.name)) {
					actors.add(performer.name);
				}
			}
		}
		return getStringWithSlash(actors,SPACE);
	}

	public String getHost() {
        // Only null host entries are skipped; the remaining names are joined with a single space.
        List<String> hosters = new ArrayList<String>();
        if (ListUtil.isEmpty(hosts) == false) {
            for (SRHost host : hosts) {
                if (host != null) {
                    hosters.add(host.name);
                }
            }
        }
        return getStringWithSlash(hosters, SPACE);
	}

	public String getDirectors() {
		List<String> directorNames = new ArrayList<String>();
		if (directors != null) {
			for (SRDirector director:directors) {
				if (director != null && !TextUtils.isEmpty(director.name)) {
					directorNames.add(director.name);
				}
			}
		}
		return getStringWithSlash(directorNames,SPACE);
	}

	public List<SRSite> getSites () {
		return sites;
	}

	/** 根据vid获取相应节目的index, vid:arrary中提取, -1:无效，>=0: 实际索引*/
	public int getIndexByVid (String vid) {
		if (isValidateVides() && !TextUtils.isEmpty(vid)) {
			// Starts at -1 and is incremented before each check, so the returned index is the list
			// position, with null entries counted too.
			int index = -1;
			for (SRVideo video : sites.get(0).videos) {
				index++;
				if (video != null && vid.equals(video.vidStr)) {
					return index;
				}
			}
			return -1;
		}
		return -1;
	}

    public boolean isYouKu() {
        // Defaults to true for zero or one site and to false for two or more; a non-null first
        // site that fails SRSite.isYouKu forces false. Null sites gives true, and a single site
        // with another siteId gives false.
        boolean isYouKu = (ListUtil.getListCount(sites) <= 1);
        if (ListUtil.isEmpty(sites) == false) {
            final SRSite site = sites.get(0);
            if ((null != site) && !site.isYouKu()) {
                isYouKu = false;
            }
        }
        return isYouKu;
    }

    public String getCurrentSiteId() {
    	final String emtyString = "";
        // Returns the first site's id, or an empty string when sites is empty or its first entry
        // is null; siteId itself may still be null.
        if (isEmptyList(sites)) {
            return emtyString;
        }

        SRSite site = sites.get(0);
        if (site == null) {
            return emtyString;
        }

        return site.siteId;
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

	/** section: 剧集序号，从 1 开始 */
	public String getVid(String pkg, int section) {
		if (!isValidateVides()) {
			return "";
		}
		// Section 1 maps to videos index 0; out-of-range sections, such as 0 or size + 1, give an
		// empty string instead of throwing.
		if (section <= 0 ||  section > sites.get(0).videos.size()) {
			return "";
		}
		SRVideo video = sites.get(0).videos.get(section - 1);
		return video == null ? "" : video.vidStr;
	}

	/** 剧集对应的名称，电影为本剧名称 */
	public String getVideoTitle(String pkg, int index) {
		String title = getTitle();
		// index is 1-based like section; the programme title is returned when it is out of range
		// or the entry is null, but the video's name is returned as is even if null.
		if (isValidateSery(index)) {
			SRVideo video = sites.get(0).videos.get(index - 1);
			if (video == null) {
				return title;
			}
			return video.name;
		}
		return title;
	}

	/** section: 剧集序号，从 1 开始 */
	public SRVideo getVideo(String pkg, int section) {
		if (isValidateSery(section)) {
			return sites.get(0).videos.get(section - 1);
		}
		return null;
	}

	public SRVideo getVideo(String pkg, String name) {
		// Matches name against each video's section label, ignoring case, and returns the first
		// hit, or null when nothing matches or name is null.
		if (isValidateVides() && name != null) {
			for (SRVideo video : sites.get(0).videos) {
				if (video != null && name.equalsIgnoreCase(video.section)) {
					return video;
				}
			}
		}
		return null;
	}

	/** section: 剧集序号，从 1 开始 */
	public String getH5URL(String pkg, int section) {
		if (!isValidateVides()) {
			return "";
		}
 		if (section <= 0 || section > sites.get(0).videos.size()) {
			return "";
		}
		SRVideo video = sites.get(0).videos.get(section - 1);
		// Returns the video's url field, which may be null, or an empty string for a null entry.
		return video == null ? "" : video.url;
	}

	/** 连载状态 */
	public String getDisplayStatus() {
		return isEmptyList(sites) || sites.get(0) == null ? "" : sites.get(0).displayStatus;
	}

	public String getShowId () {
		return showId;
	}

	public int getEpisodes () {
		// Parses the first site's videoCount text rather than counting videos; null or non-numeric
		// text is caught and yields 0.
		if (isEmptyList(sites) || sites.get(0) == null) {
			return 0;
		}
		try {
			return Integer.parseInt(sites.get(0).videoCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public List<String> getSections () {
		List<String> sections = new ArrayList<String>();
		// Collects section labels in list order, skipping null videos and empty labels; the list
		// is empty when there are no videos.
		if (isValidateVides()) {
            for (SRVideo video : sites.get(0).videos) {
            	if (video != null && !TextUtils.isEmpty(video.section)) {
	            	sections.add(video.section);
            	}
            }
        }
        return sections;
	}

	public List<String> getSortSections () {
		List<String> sections = new ArrayList<String>();
		if (isValidateVides()) {
			for (SRVideo video : sites.get(0).videos) {
				if (video != null && !TextUtils.isEmpty(video.section)) {
					sections.add(video.section);
				}
			}
			// Orders shorter labels first, then lexically, so numeric labels sort by value: "2"
			// comes before "10", whereas plain compareTo would put "10" first.
			Comparator<String> comp = new Comparator<String>() {
				@Override
				public int compare(String lhs, String rhs) {
					if (lhs.length() != rhs.length()) {
						return lhs.length() > rhs.length() ? 1 : -1;
					}
					return lhs.compareTo(rhs);
				}
			};
			Collections.sort(sections, comp);
		}
		return sections;
	}

	/* 判断是否应该显示选集 */
    public boolean shouldShowEpisode() {
        // Hidden when the site chosen by SourceSiteMgr exists and fails isYouKu. Variety
        // categories show it when any video exists; others need a videoCount above 1, so a
        // videoCount of 1 hides it.
        boolean result = false;
        final SRSite site = SourceSiteMgr.getInst().getCurrentSite(sites);
        if (null != site && !site.isYouKu()) {
            return result;
        }

        if (isVarietyShow()) {
            result = (ListUtil.getListCount(getVideos()) > 0);
        } else {
            result = (getEpisodes() > 1);
        }
        return result;
    }

    public String getSiteLogo(String pkg) {
        return isEmptyList(sites) || sites.get(0) == null ? "" : sites.get(0).siteLogo;
    }

	public long getTotalVV() {
		return totalVv;
	}

	public String getDoubanScore() {
		// Truncates to the first three characters without rounding, so "8.75" becomes "8.7";
		// shorter, empty or null values are returned unchanged.
		return (!TextUtils.isEmpty(doubanScore) && doubanScore.length() > 3) ? doubanScore.substring(0, 3) : doubanScore;
	}

	public String getScore() {
		// Same three-character truncation as getDoubanScore.
		return (!TextUtils.isEmpty(score) && score.length() > 3) ? score.substring(0, 3) : score;
	}

	public List<SRVideo> getVideos () {
		return isValidateVides() ? sites.get(0).videos : null;
	}

	public boolean isVarietyShow() {
		// Category 3 or any category in isFunnyStyle counts as variety, which makes
		// shouldShowEpisode count videos instead of using videoCount.
		return CATE_ID_VARIETY.equals(cateId) || isFunnyStyle();
	}

    public boolean isFunnyStyle () {
        return CATE_ID_FUNNY.equals(cateId)
                || CATE_ID_EDU.equals(cateId)
                || CATE_ID_MORE.equals(cateId)
                || CATE_ID_17.equals(cateId)
                || CATE_ID_FASHION.equals(cateId);
    }

	public boolean isFree() {
		// Free only when no video of the first site carries the VIP, ticket or pay code; with no
		// valid site all three checks are false, so the answer is free.
		return !isVip() && !isTicket() && !isPay();
	}

	public boolean isFree(String pkg) {
		// Delegates to the first site, which matches pkg against each vidStr; with no valid site
		// the answer is true.
		return isValidateSites() ? sites.get(0).isFree(pkg) : true;
	}

	public boolean isVip() {
		return isValidateSites() ? sites.get(0).isVip() : false;
	}

	public boolean isTicket () {
		return isValidateSites() ? sites.get(0).isTicket() : false;
	}

	public boolean isPay () {
		return isValidateSites() ? sites.get(0).isPay() : false;
	}

	private String getStringWithSlash (List<String> list, String sep) {
		// Puts sep between items and none after the last, so [A, B, C] with " / " gives "A / B /
		// C"; a null or empty list gives an empty string.
		String str = "";
		if (list != null) {
			int count = list.size();
			for (int i = 0; i < count; i++) {
				if (i != count - 1) {
					str += list.get(i) + sep;
				} else {
					str += list.get(i);
				}
			}
		}
		return str;
	}

    private boolean isValidateSites() {
        return ListUtil.isEmpty(sites) == false && sites.get(0) != null;
    }

    private boolean isValidateVides() {
        // Also requires the first site's videos list to be non-empty; callers rely on this before
        // indexing or iterating sites.get(0).videos.
        return isValidateSites() && ListUtil.isEmpty(sites.get(0).videos) == false;
    }

	/** section 范围判断 */
	private boolean isValidateSery(int section) {
		// True for 1 up to the video count inclusive: with 5 videos, sections 1 to 5 pass and 0 or
		// 6 fail.
		return isValidateVides()
            && (section > 0)
            && (section <= ListUtil.getListCount(sites.get(0).videos));
	}

    private boolean isEmptyList(List<?> list) {
        if (null == list) {
            return true;
        }

        if (0 == list.size()) {
            return true;
        }

        return false;
    }
}
