package com.taobao.motou.dev.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's system info, as its private "get system info" command answers it in JSON. The
 * original text is kept, so two answers can be compared as they came.
 */
public class DevSystemInfo {
    public String ip;
    public String mac;
    public String sn;
    public String uuid;
    public String firmware;
    public String current;
    public String board;
    public String ssid;
    public String model;
    public String product;
    public String appVersionName;
    public String appVersionCode;
    public List<String> resolution = new ArrayList<String>();
    private String mOriMsg;

    /**
     * @return null for a null object
     */
    public static DevSystemInfo parserFromJson(JSONObject obj) {
        if (null == obj) {
            return null;
        }
        DevSystemInfo info = new DevSystemInfo();
        info.ip = obj.optString("ip");
        info.mac = obj.optString("mac");
        info.sn = obj.optString("sn");
        info.uuid = obj.optString("uuid");
        info.firmware = obj.optString("firmware");
        info.current = obj.optString("current");
        info.board = obj.optString("board");
        info.ssid = obj.optString("ssid");
        info.model = obj.optString("model");
        info.product = obj.optString("product");
        info.appVersionName = obj.optString("appVersionName");
        info.appVersionCode = obj.optString("appVersionCode");
        JSONArray arr = obj.optJSONArray("resolution");
        if (null != arr) {
            for (int i = 0; i < arr.length(); i++) {
                info.resolution.add(arr.optString(i));
            }
        }
        info.mOriMsg = obj.toString();
        return info;
    }

    /**
     * @return the JSON text the info was parsed from
     */
    public String getOriMsg() {
        return mOriMsg;
    }

    @Override
    public String toString() {
        return mOriMsg;
    }
}
