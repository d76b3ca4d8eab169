/*
 * Bundles what is fetched for one site's cast page: source name, host, script contents, the
 * control HTML template and its numeric variables, filled by MtopH5CastSiteResp.
 */
package com.yunos.tvhelper.ui.h5.h5cast;

import java.util.HashMap;
import java.util.Map;

public class MTWebPageResource {

    public String from;
    public String host;

    public String rootJS;
    public String mainJS;
    public String controlJS;
    public String wrapperJS;
    public String playingControlHtmlTpl;

    public Map<String, Float> mapControlHtmlVariables = new HashMap<String, Float>();

    /**
     * Lists only the scripts and template; from, host, rootJS and the variables map are left out.
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("mainJS = ").append(this.mainJS);
        sb.append(",controlJS = ").append(this.controlJS);
        sb.append(",wrapperJS = ").append(this.wrapperJS);
        sb.append(",playingControlHtmlTpl = ").append(this.playingControlHtmlTpl);

        return sb.toString();
    }
}
