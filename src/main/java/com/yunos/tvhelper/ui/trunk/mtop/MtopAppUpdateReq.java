package com.yunos.tvhelper.ui.trunk.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * Asks the update service for the latest release of the app; UpdateChecker fills every field.
 * The service compares versionCode with its latest release.
 */
public class MtopAppUpdateReq extends MtopPublic.MtopBaseReq {

    public String API_NAME = "mtop.youku.dongle.app.update";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = false;

    public boolean NEED_SESSION = false;

    /** Android SDK level of the phone. */
    public String systemVersion;

    public String uuid;

    /** The app's code at the update service. */
    public String code;

    public int versionCode;

    public String versionName;

    public long channelId;

    public String appVersion;

    public String os;

    public String modelName;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
