// Stand-in for the login SDK (not served): the SMS login a third-party login falls back to when
// its account has no mobile number yet; the third-party token in the arguments ("snsToken",
// "snsType") goes with the SMS login so the server can bind the two.
package com.ali.user.mobile.login.ui;

import android.os.Bundle;

public class AliUserSNSToSMSLoginFragment extends AliUserMobileLoginFragment {
    protected String mSnsToken;
    protected String mSnsType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mSnsToken = args.getString("snsToken");
            mSnsType = args.getString("snsType");
        }
        mMobileLoginPresenter.getLoginParam().snsToken = mSnsToken;
        mMobileLoginPresenter.getLoginParam().snsType = mSnsType;
    }
}
