/*
 * Holds one recommended album's fields, a check on its site id and a one-line summary built from
 * area, release year and genre.
 */
package com.taobao.motou.common.recommend;

import android.text.TextUtils;

import com.taobao.motou.share.util.ListUtil;

import java.util.List;

public class RecommendAlbum {
    private final String SPLIT = " / ";
    public String videoCount;
    public String doubanScore;
    public String subTitle;
    public String score;
    public String pic;
    public String title;
    public String category;
    public String vid;
    public String showId;
    public String siteId;
    public String poster;
    public String releaseYear;
    public List<String> area;
    public List<String> genre;
    public String pv;
    public String sort;
    public String trend;

    public boolean isYouKu() {
        // True when siteId contains "14" anywhere as a substring, not only when it equals it.
        return !TextUtils.isEmpty(siteId) && siteId.contains("14");
    }

    /**
     * Joins every area, then the release year, then every genre with " / ", skipping empty parts
     * without stray separators; area [A, B], year Y and genre [C, D] give "A / B / Y / C / D", and
     * genre [C] alone gives "C".
     */
    public String getSummary() {
        String summary = "";
        int areaCount = ListUtil.getListCount(area);
        for(int i = 0; i < areaCount; i++) {
            if (i != areaCount - 1) {
                summary += area.get(i) + SPLIT;
            } else {
                summary += area.get(i);
            }
        }

        if (!TextUtils.isEmpty(releaseYear)) {
            if (!TextUtils.isEmpty(summary)) {
                summary += SPLIT + releaseYear;
            } else {
                summary += releaseYear;
            }
        }

        int genreCount = ListUtil.getListCount(genre);
        // The first genre gets a leading separator only when text already precedes it.
        if (genreCount > 1) {
            for(int i = 0; i < genreCount; i++) {
                if (i == 0) {
                    if (!TextUtils.isEmpty(summary)) {
                        summary += SPLIT + genre.get(i) + SPLIT;
                    } else {
                        summary += genre.get(i) + SPLIT;
                    }
                } else if (i != genreCount - 1) {
                    summary += genre.get(i) + SPLIT;
                } else {
                    summary += genre.get(i);
                }
            }
        } else if (genreCount == 1) {
            if (!TextUtils.isEmpty(summary)) {
                summary += SPLIT + genre.get(0);
            } else {
                summary += genre.get(0);
            }
        }

        return summary;
    }
}
