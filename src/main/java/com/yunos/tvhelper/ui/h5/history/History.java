/*
 * Holds one browser history entry as a plain bean. Only url and time take part in equals and
 * hashCode, so entries that differ just in title, favicon or extra still match in sets, maps and
 * List.contains.
 */
package com.yunos.tvhelper.ui.h5.history;

import android.text.TextUtils;

/**
 * One row of the browser_history table. url and time form the key, so two histories are equal
 * when both match.
 */
public class History {
    private String url;
    private String title;
    private String favicon;
    private long time;
    private String extra;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFavicon() {
        return favicon;
    }

    public void setFavicon(String favicon) {
        this.favicon = favicon;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof History)) {
            return false;
        }
        History h = (History) o;
        // Both the time and the URL must match, so the same page visited at two times gives two
        // distinct entries. TextUtils.equals treats two null URLs as equal.
        return time == h.time && TextUtils.equals(url, h.url);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit time into an int the way Long.hashCode does, which keeps the hash
        // consistent with equals. A null URL counts as 0.
        return 31 * (url == null ? 0 : url.hashCode()) + (int) (time ^ (time >>> 32));
    }

    @Override
    public String toString() {
        return "History{url=" + url + ", title=" + title + ", favicon=" + favicon + ", time=" + time
                + ", extra=" + extra + "}";
    }
}
