package com.yunos.tvhelper.ui.trunk.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * The latest release the update service knows. Only a version above the app's own is an update;
 * then the APK is at downloadUrl (or ossDownloadUrl) and its MD5 is downloadMd5.
 */
public class MtopAppUpdateResp implements MtopPublic.IMtopDo {

    public long version;

    public String versionName;

    public String releaseNote;

    public String downloadUrl;

    public String ossDownloadUrl;

    public String downloadMd5;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
