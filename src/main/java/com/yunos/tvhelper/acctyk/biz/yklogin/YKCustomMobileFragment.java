/*
 * Makes the passport library's mobile login screen inflate this module's own layout instead of its
 * default one.
 */
package com.yunos.tvhelper.acctyk.biz.yklogin;

import com.youku.usercenter.passport.ucc.CustomMobileFragment;
import com.yunos.tvhelper.acctyk.biz.R;

public class YKCustomMobileFragment extends CustomMobileFragment {

    @Override
    protected int getLayoutContent() {
        return R.layout.mt_aliuser_fragment_mobile_login_u;
    }
}
