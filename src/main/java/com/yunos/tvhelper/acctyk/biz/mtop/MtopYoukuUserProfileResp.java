/*
 * Response object for the member profile call. checkValidMtopDo scans member_list and copies the
 * entries with ids "100006" and "100002" into kumiaoVip and youkuVip.
 */
package com.yunos.tvhelper.acctyk.biz.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

import java.util.ArrayList;

public class MtopYoukuUserProfileResp extends MtopPublic.MtopBaseReq {

    public String is_vip;

    public ArrayList<AccountMember> member_list;

    public AccountMember kumiaoVip;

    public AccountMember youkuVip;

    public GradeData gradeData;

    @Override
    public boolean checkValidMtopDo() {
        // A missing list leaves both shortcut fields as parsed and still counts as valid.
        if (member_list != null) {

            for (AccountMember member : member_list) {
                // A later entry with the same id overwrites an earlier one. For example, two
                // "100002" entries leave youkuVip set to the second.
                if (member.member_id.equals("100006")) {
                    kumiaoVip = member;
                } else if (member.member_id.equals("100002")) {
                    youkuVip = member;
                }
            }
        }

        // Returns true in every case, so this method only fills the shortcut fields and rejects
        // nothing.
        return true;
    }

    public class AccountMember {
        public String exptime;

        public String member_id;

        public String member_name;

    }

    public class GradeData {
        public String ticket_num;

    }

}
