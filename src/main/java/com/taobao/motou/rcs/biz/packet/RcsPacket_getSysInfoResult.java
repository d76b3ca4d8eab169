/*
 * Holds a device's system-information reply and exposes it through the RcsPublic.ISystemInfo
 * getters. The factory creates it empty. decode then checks the header, and param_decode copies
 * each text field and turns the resolution array into Resolution entries. The values come only
 * from decoded JSON; this class adds no fields of its own when encoding.
 */
package com.taobao.motou.rcs.biz.packet;

import android.util.Log;

import com.taobao.motou.rcs.api.RcsPublic;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RcsPacket_getSysInfoResult extends BaseRcsPacket
        implements RcsPublic.ISystemInfo {
    private String tag() { return LogEx.tag(this); }
    public RcsPacket_getSysInfoResult() {
        super("SysInfo");
    }

    /**
     * The full received JSON text, kept so callers can reach keys that are not mapped to fields
     * here.
     */
    private String                       oriMsg;
    private String                       ip;
    private String                       mac;
    private String                       sn;
    private String                       uuid;
    private String                       firmwareVersion;
    private String                       currentResolution;
    private String                       board;
    private String                       ssid;
    private String                       model;
    private String                       product;
    private String                       appVersionName;
    private String                       appVersionCode;
    private List<RcsPublic.IResolution>  resolutions;

    @Override
    protected boolean param_decode(JSONObject jObj) throws JSONException {
        super.param_decode(jObj);
        boolean bSucc = false;
        try {
            oriMsg = jObj.toString();
            // optString gives an empty string for a missing key, so after a successful decode
            // these getters return "" rather than null for absent keys.
            ip = jObj.optString("ip");
            mac = jObj.optString("mac");
            sn = jObj.optString("sn");
            uuid = jObj.optString("uuid");
            // Some JSON keys differ from the field names: firmware maps to firmwareVersion and
            // current maps to currentResolution.
            firmwareVersion = jObj.optString("firmware");
            currentResolution = jObj.optString("current");
            board = jObj.optString("board");
            ssid = jObj.optString("ssid");
            model = jObj.optString("model");
            product = jObj.optString("product");
            appVersionName = jObj.optString("appVersionName");
            appVersionCode = jObj.optString("appVersionCode");
            JSONArray jsonArray = jObj.optJSONArray("resolution");

            if (jsonArray != null){
                // The list is reused across decodes and refilled in place, so a list already
                // returned by getSupportResolutions changes along with it.
                if (resolutions == null) {
                    resolutions = new ArrayList<RcsPublic.IResolution>();
                } else {
                    resolutions.clear();
                }
                int count = jsonArray.length();
                for (int i = 0; i < count; i++){
                    String des = jsonArray.getString(i);
                    Resolution res = new Resolution();
                    //don't modify resolu order
                    res.setDes(des);
                    // The array index becomes the resolution number. For example, ["1080P","720P"]
                    // gives 1080P as 0 and 720P as 1, so the numbering depends entirely on the
                    // order the device lists them in.
                    res.setResolution(i);
                    resolutions.add(res);
                }
            } else if (resolutions != null) {
                resolutions.clear();
            }
            bSucc = true;
        } catch (Exception e) {
            Log.e("RcsPacket_SysInfo", "param_decode", e);
        }
        return bSucc;
    }

    @Override
    protected String param_desc() {
        // Only sn and ip appear in the log description.
        return super.param_desc() + " | " + "sn: " + sn + " ip:" + ip;
    }

    @Override
    public String getSN() { return sn; }

    @Override
    public String getUUID() { return uuid; }

    @Override
    public String getProduct() { return product; }

    @Override
    public String getModel() { return model; }

    @Override
    public String getMac() { return mac; }

    @Override
    public String getBoard() { return board; }

    @Override
    public String getIP() { return ip; }

    @Override
    public String getFirmwareVersion() { return firmwareVersion; }

    @Override
    public String getCurrentResolution() { return currentResolution; }

    @Override
    public String getSSID() { return ssid; }

    @Override
    public String getAppVersionName() { return appVersionName; }

    @Override
    public String getAppVersionCode() { return appVersionCode; }

    @Override
    public List<RcsPublic.IResolution> getSupportResolutions() {
        // Returns the internal list itself, so later decodes show through it.
        return resolutions;
    }

    /**
     * Returns the raw JSON captured at the start of param_decode, or null before any decode.
     */
    @Override
    public String getOriMsg() { return oriMsg; }
}
