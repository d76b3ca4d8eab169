// Stand-in for the DIDL-Lite metadata code of the native DLNA library (not available here):
// builds the metadata sent with SetAVTransportURI and, on the simulated renderer's side, reads it
// back.
package com.taobao.motou.stub.dlna;

import com.youku.dlnadmc.api.PlayRequest;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Didl {
    private static final Pattern PRIVATE = Pattern.compile("<pv:(\\w+)>([^<]*)</pv:\\1>");
    private static final Pattern TITLE = Pattern.compile("<dc:title>([^<]*)</dc:title>");
    private static final Pattern CLASS = Pattern.compile("<upnp:class>([^<]*)</upnp:class>");
    private static final Pattern DURATION = Pattern.compile("<res [^>]*duration=\"([^\"]*)\"");

    private Didl() {
    }

    static String generate(PlayRequest r) {
        String upnpClass;
        String mime;
        switch (r.getMediaType()) {
            case PlayRequest.DLNA_MEDIA_TYPE_IMAGE:
                upnpClass = "object.item.imageItem.photo";
                mime = "image/*";
                break;
            case PlayRequest.DLNA_MEDIA_TYPE_AUDIO:
                upnpClass = "object.item.audioItem.musicTrack";
                mime = "audio/*";
                break;
            default:
                upnpClass = "object.item.videoItem";
                mime = "video/*";
                break;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"")
                .append(" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"")
                .append(" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"")
                .append(" xmlns:pv=\"urn:private-cast:metadata\">")
                .append("<item id=\"0\" parentID=\"-1\" restricted=\"1\">")
                .append("<dc:title>").append(esc(r.getTitle())).append("</dc:title>")
                .append("<upnp:class>").append(upnpClass).append("</upnp:class>")
                .append("<res protocolInfo=\"http-get:*:").append(mime).append(":*\"");
        if (r.getDuration() > 0) {
            sb.append(" duration=\"").append(formatDuration(r.getDuration())).append("\"");
        }
        sb.append(">").append(esc(r.getVideoUrl())).append("</res>");
        priv(sb, "vid", r.getVid());
        priv(sb, "showId", r.getShowId());
        priv(sb, "privateTitle", r.getTitle());
        priv(sb, "showTitle", r.getShowTitle());
        priv(sb, "from", r.getFrom());
        priv(sb, "projMode", r.getProjMode());
        priv(sb, "definition", String.valueOf(r.getDefinition()));
        priv(sb, "endPosition", String.valueOf(r.getEndPosition()));
        priv(sb, "live", r.isLive() ? "1" : "0");
        priv(sb, "h5Cast", r.isH5Cast() ? "1" : "0");
        priv(sb, "pageUrl", r.getPageUrlWhenH5Cast());
        priv(sb, "httpHeaders", r.getHttpHeadersWhenH5Cast());
        priv(sb, "drmType", String.valueOf(r.getDrmType()));
        priv(sb, "caller", r.getCallerName());
        sb.append("</item></DIDL-Lite>");
        return sb.toString();
    }

    /**
     * @return the private fields, plus "title", "class" and "duration" (in ms)
     */
    static Map<String, String> parse(String didl) {
        Map<String, String> m = new HashMap<String, String>();
        if (null == didl) {
            return m;
        }
        Matcher pm = PRIVATE.matcher(didl);
        while (pm.find()) {
            m.put(pm.group(1), unesc(pm.group(2)));
        }
        Matcher tm = TITLE.matcher(didl);
        if (tm.find()) {
            m.put("title", unesc(tm.group(1)));
        }
        Matcher cm = CLASS.matcher(didl);
        if (cm.find()) {
            m.put("class", cm.group(1));
        }
        Matcher dm = DURATION.matcher(didl);
        if (dm.find()) {
            m.put("duration", String.valueOf(parseClock(dm.group(1))));
        }
        return m;
    }

    static long parseDuration(String ms) {
        return SimRenderer.parseLong(ms);
    }

    /** 3723004 ms gives "1:02:03.004". */
    static String formatDuration(long ms) {
        return String.format(Locale.US, "%d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }

    static long parseClock(String hms) {
        try {
            String[] p = hms.split(":");
            return Math.round((Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + Double.parseDouble(p[2])) * 1000);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static void priv(StringBuilder sb, String name, String value) {
        if (null != value) {
            sb.append("<pv:").append(name).append(">").append(esc(value)).append("</pv:").append(name).append(">");
        }
    }

    private static String esc(String s) {
        if (null == s) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unesc(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }
}
