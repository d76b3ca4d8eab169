package com.yunos.tvhelper.ui.h5.util;

import java.net.URI;

/**
 * Finds the icon of a web page. Callers run it on worker threads and catch what it throws.
 * Nothing is fetched here: the site's conventional icon address, scheme://host[:port]/favicon.ico,
 * is derived from the page URL.
 */
public class FaviconDownloader {

    /**
     * Throws for a URL that does not parse or has no scheme or host.
     */
    public static String getIconUrlString(String pageUrl) throws Exception {
        URI uri = new URI(pageUrl.trim());
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            throw new IllegalArgumentException("no scheme or host: " + pageUrl);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(scheme).append("://").append(host);
        if (uri.getPort() >= 0) {
            sb.append(':').append(uri.getPort());
        }
        sb.append("/favicon.ico");
        return sb.toString();
    }
}
