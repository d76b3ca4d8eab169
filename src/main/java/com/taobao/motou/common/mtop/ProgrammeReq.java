/*
 * Request object that looks up a programme by show id, declaring the API name, version, supported
 * site ids and the id; its validation check always passes.
 */
package com.taobao.motou.common.mtop;

import com.taobao.motou.common.Constants;
import com.yunos.tvhelper.support.api.MtopPublic;

public class ProgrammeReq extends MtopPublic.TvhMtopReq {
	
    public String API_NAME = "mtop.youku.dongle.video.get";
    public String VERSION = "1.0";
    public String siteIds = Constants.SITE_SUPPORTED;
	public String id; // showid

	@Override
	public boolean checkValidMtopDo() {
		return true;
	}
}
