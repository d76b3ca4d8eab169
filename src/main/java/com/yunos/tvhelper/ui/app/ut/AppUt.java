package com.yunos.tvhelper.ui.app.ut;

import android.net.Uri;

import com.yunos.tvhelper.support.api.SupportApiBu;

import java.util.Properties;

/**
 * UT events of the app's pages.
 */
public class AppUt {

    /**
     * An uri (of a scheme other than http) opened from a page of the given source.
     */
    public static void commitOpenUri(Uri uri, String from) {
        Properties props = new Properties();
        props.setProperty("uri", String.valueOf(uri));
        props.setProperty("from", String.valueOf(from));
        SupportApiBu.api().ut().commitEvt("open_uri", props);
    }

    /**
     * A url loaded in a page of the given source.
     */
    public static void commitLoadUrl(String url, String from) {
        Properties props = new Properties();
        props.setProperty("url", String.valueOf(url));
        props.setProperty("from", String.valueOf(from));
        SupportApiBu.api().ut().commitEvt("load_url", props);
    }
}
