package com.yunos.tvhelper.ui.h5.collection;

import android.text.TextUtils;

/**
 * One collected page, stored by CollectionManager as JSON. Two items are equal when their URLs
 * are, so a stored entry and a recommended one for the same page match in List.contains/remove.
 */
public class CollectionItem {
    private String url;
    private String title;
    private String faviconUrl;
    /**
     * Pages the user collected can be deleted; recommended ones are marked false.
     */
    private boolean deletable = true;

    public CollectionItem() {
    }

    public CollectionItem(String url, String title, String faviconUrl) {
        this.url = url;
        this.title = title;
        this.faviconUrl = faviconUrl;
    }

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

    public String getFaviconUrl() {
        return faviconUrl;
    }

    public void setFaviconUrl(String faviconUrl) {
        this.faviconUrl = faviconUrl;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CollectionItem)) {
            return false;
        }
        return TextUtils.equals(url, ((CollectionItem) o).url);
    }

    @Override
    public int hashCode() {
        return url == null ? 0 : url.hashCode();
    }

    @Override
    public String toString() {
        return "CollectionItem{url=" + url + ", title=" + title + ", faviconUrl=" + faviconUrl
                + ", deletable=" + deletable + "}";
    }
}
