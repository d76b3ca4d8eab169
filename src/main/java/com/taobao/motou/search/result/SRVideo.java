/*
 * One episode or clip of a source with its pay-type codes. The free check and the three code
 * checks each scan payTypeCode, and a null or empty list means free and no match.
 */
package com.taobao.motou.search.result;

import com.taobao.motou.share.util.ListUtil;

import java.util.List;

public class SRVideo {
    public String section;//优酷：“集数”用于显示集，其他源：“00：01：02”表示选集的位置（每源不一样）
    public String name;
    public String seconds;
    public String url; //逻辑页面URL
    public String vidStr;
    public List<Integer> payTypeCode; //收费类型

    // 任一收费类型大于100即视为收费
    public boolean isFree() {
        boolean free = true;
        if (!ListUtil.isEmpty(payTypeCode)) {
            for (Integer code : payTypeCode) {
                // For example, [0, 101] is not free while [100] is, and the scan stops at the
                // first code above 100.
                if (code > 100) {
                    free = false;
                    break;
                }
            }
        }
        return free;
    }

    public boolean isVip() {
        return contain(210);
    }

    public boolean isTicket() {
        return contain(221);
    }

    public boolean isPay() {
        return contain(222);
    }

    /**
     * Compares with payCode.equals, so null elements in payTypeCode never match. isVip, isTicket
     * and isPay each call this with one fixed code.
     */
    private boolean contain(Integer payCode) {
        boolean isContained = false;
        if (!ListUtil.isEmpty(payTypeCode)) {
            for (Integer code : payTypeCode) {
                if (payCode.equals(code)) {
                    isContained = true;
                    break;
                }
            }
        }
        return isContained;
    }
}
