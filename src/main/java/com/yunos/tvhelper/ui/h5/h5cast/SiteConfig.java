/*
 * One configuration entry: its key, its text content and its domain string.
 */
package com.yunos.tvhelper.ui.h5.h5cast;

public class SiteConfig {

    public String configKey; // "root.js"
    public String content;
    public String domains;
}
