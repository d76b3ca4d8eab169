/*
 * Makes the passport library's account login screen inflate this module's own layout instead of
 * its default one.
 */
package com.yunos.tvhelper.acctyk.biz.yklogin;

import com.youku.usercenter.passport.ucc.CustomUserLoginFragment;
import com.yunos.tvhelper.acctyk.biz.R;

public class YKCustomLoginFragment extends CustomUserLoginFragment {

    @Override
    protected int getLayoutContent()
    {
        return R.layout.mt_aliuser_fragment_user_login_u;
    }
}
