package com.yunos.tvhelper.ui.api;

import com.yunos.tvhelper.support.api.UtPublic;

import java.io.Serializable;

/**
 * Parameters of the H5 pages (IUiApi_h5).
 */
public class UiH5Public {

    /**
     * How to open a web page. Serializable: it travels in intents and fragment arguments.
     */
    public static class UiH5Opt implements Serializable {
        public String mUrl;

        public UtPublic.UtPage mUtPage;

        /**
         * Adds a close button next to back, which closes the page at once.
         */
        public boolean mForceClose;

        /**
         * Ask for a video-site login before opening.
         */
        public boolean mNeedLogin;

        public boolean mNeedNowbar;

        /**
         * Videos of the page may be cast to the TV.
         */
        public boolean mSupportH5Cast = true;

        /**
         * Ignore redirections while the first page loads.
         */
        private boolean mSkipRedirection;

        public UiH5Opt(String url) {
            mUrl = url;
        }

        public UiH5Opt setForceClose() {
            mForceClose = true;
            return this;
        }

        public UiH5Opt setNeedNowbar() {
            mNeedNowbar = true;
            return this;
        }

        public UiH5Opt setUtPage(UtPublic.UtPage utPage) {
            mUtPage = utPage;
            return this;
        }

        public UiH5Opt setSupportH5Cast(boolean supportH5Cast) {
            mSupportH5Cast = supportH5Cast;
            return this;
        }

        public UiH5Opt setSkipRedirection(boolean skipRedirection) {
            mSkipRedirection = skipRedirection;
            return this;
        }

        public boolean isSkipRedirection() {
            return mSkipRedirection;
        }

        @Override
        public String toString() {
            return "[url: " + mUrl + ", ut page: " + mUtPage + ", force close: " + mForceClose
                    + ", need login: " + mNeedLogin + ", need nowbar: " + mNeedNowbar
                    + ", h5 cast: " + mSupportH5Cast + ", skip redirection: " + mSkipRedirection + "]";
        }
    }

    /**
     * A web site offered on the H5 pages: type "site" for sites, keys "favorite" and "more" for
     * the entries of those names.
     */
    public static class H5App {
        private String mFavicon;
        private String mName;
        private String mUrl;
        private String mType;
        private String mKey;

        public String getFavicon() {
            return mFavicon;
        }

        public void setFavicon(String favicon) {
            mFavicon = favicon;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }

        public String getUrl() {
            return mUrl;
        }

        public void setUrl(String url) {
            mUrl = url;
        }

        public String getType() {
            return mType;
        }

        public void setType(String type) {
            mType = type;
        }

        public String getKey() {
            return mKey;
        }

        public void setKey(String key) {
            mKey = key;
        }
    }
}
