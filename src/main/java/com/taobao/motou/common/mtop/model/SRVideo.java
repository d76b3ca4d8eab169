/*
 * One episode or clip with its name, section label, url, vid and payment type codes; the pay
 * checks look for specific values in payTypeCode.
 */
package com.taobao.motou.common.mtop.model;

import com.taobao.motou.share.util.ListUtil;

import java.util.List;

public class SRVideo {
	public String name;
	public List<Integer> payTypeCode;
	public String seconds;
	public String section;
	public String url;
	public String vidStr;

	/** 所有 payTypeCode 都不大于 100 时为免费 */
	public boolean isFree () {
		if (!ListUtil.isEmpty(payTypeCode)) {
			for (Integer code: payTypeCode) {
				if (code > 100) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean isVip () {
		return contain(210);
	}

	public boolean isTicket () {
        final Integer TICKET_CODE = 221;
		return contain(TICKET_CODE);
	}

	public boolean isPay() {
        final Integer PAY_CODE = 222;
        return contain(PAY_CODE);
    }

	private boolean contain(Integer code) {
		// Uses code.equals, so null entries in payTypeCode never match; a list [210, 221] makes
		// both isVip and isTicket true.
		if (!ListUtil.isEmpty(payTypeCode)) {
			for (Integer currentCode:payTypeCode) {
				if (code.equals(currentCode)) {
					return true;
				}
			}
		}
		return false;
	}
}
