/*
 * Makes the passport library's registration screen inflate this module's own layout resource
 * instead of its default one.
 */
package com.yunos.tvhelper.acctyk.biz.yklogin;

import com.youku.usercenter.passport.ucc.CustomRegisterFragment;
import com.yunos.tvhelper.acctyk.biz.R;

public class YKCustomRegisterFragment extends CustomRegisterFragment {

    @Override
    protected int getLayoutContent() {
        return R.layout.mt_aliuser_fragment_mobile_register_u;
    }

}
