/*
 * Builds a Glide cache signature for the avatar of the given account type, so a cached image is
 * tied to the picture link and id of the logged-in user.
 */
package com.yunos.tvhelper.ui.app.misc;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.StringSignature;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.ui.app.UiAppDef;

public class AcctAvatar {

    public static Key getAvatarGlideSig(UiAppDef.AvatarAcctType avatarAcctType) {
        String sigStr = "";
        do {
            // The ykLogin account wins for YOUKU and HYBRID, and tbLogin is tried only when it
            // does not apply. For example, HYBRID with only tbLogin logged in gives
            // headPicLink~userId, while YOUKU with only tbLogin logged in leaves sigStr empty.
            if ((UiAppDef.AvatarAcctType.YOUKU != avatarAcctType && UiAppDef.AvatarAcctType.HYBRID != avatarAcctType)
                    || !AcctykApiBu.api().ykLogin().isLogined()) {
                if ((UiAppDef.AvatarAcctType.TAOBAO != avatarAcctType && UiAppDef.AvatarAcctType.HYBRID != avatarAcctType)
                        || !AcctApiBu.api().tbLogin().isLogined()) {
                    break;
                }

                sigStr = AcctApiBu.api().tbLogin().getLoginParams().headPicLink
                        + '~' + AcctApiBu.api().tbLogin().getLoginParams().userId;
                break;
            }

            sigStr = AcctykApiBu.api().ykLogin().getLoginParams().avatarLarge
                    + '~' + AcctykApiBu.api().ykLogin().getLoginParams().id;
        } while (false);

        return new StringSignature(sigStr);
    }

}
