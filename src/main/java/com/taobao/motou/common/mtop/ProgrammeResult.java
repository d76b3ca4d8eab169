/*
 * Response object for both programme requests: an HTTP status code string and the programme model;
 * its validation always accepts it.
 */
package com.taobao.motou.common.mtop;

import com.taobao.motou.common.mtop.model.SRProgramme;
import com.yunos.tvhelper.support.api.MtopPublic;

public class ProgrammeResult implements MtopPublic.IMtopDo {

    public String httpStatusCode;
	public SRProgramme model;

	@Override
	public boolean checkValidMtopDo() {
		return true;
	}
}
