package com.taobao.motou.common.play;

import java.util.Properties;

/**
 * One cast as reported in the "mtrace_play" event: what was cast where, how long each step took
 * and how it ended. The field names are the event's property names.
 */
public class TraceInfo {
    public int code;
    public int cost;
    public int ups_cost;
    public int dlna_request_cost;
    public String error_msg;
    public String vid;
    public String url;
    public String site;
    public String show_id;
    public String device_udn;
    public String ip;
    public String mttk;
    public String play_url;
    public boolean recast;
    public boolean is_send;
    public boolean is_mt;
    public long start_cast_time;
    public long mil_seconds;

    /**
     * The fields as event properties. Properties takes no null values, so unset texts are left out.
     */
    public Properties toProperties() {
        Properties prop = new Properties();
        prop.put("code", String.valueOf(code));
        prop.put("cost", String.valueOf(cost));
        prop.put("ups_cost", String.valueOf(ups_cost));
        prop.put("dlna_request_cost", String.valueOf(dlna_request_cost));
        putIf(prop, "error_msg", error_msg);
        putIf(prop, "vid", vid);
        putIf(prop, "url", url);
        putIf(prop, "site", site);
        putIf(prop, "show_id", show_id);
        putIf(prop, "device_udn", device_udn);
        putIf(prop, "ip", ip);
        putIf(prop, "mttk", mttk);
        putIf(prop, "play_url", play_url);
        prop.put("recast", String.valueOf(recast));
        prop.put("is_mt", String.valueOf(is_mt));
        prop.put("start_cast_time", String.valueOf(start_cast_time));
        prop.put("mil_seconds", String.valueOf(mil_seconds));
        return prop;
    }

    private static void putIf(Properties prop, String key, String value) {
        if (value != null) {
            prop.put(key, value);
        }
    }
}
