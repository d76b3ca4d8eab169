/*
 * Customizes the passport library's recommend login screen. It inflates its own layout and
 * overwrites the title after the base setup. Both overridden paths store the caller origin in the
 * static LoginStatus field and then call userLogin with a bundle flag. The flag picks the mobile
 * login fragment for SMS and the password login fragment for the account path. Each path records
 * its login type and a click statistic.
 */
package com.yunos.tvhelper.acctyk.biz.yklogin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.login4android.constants.LoginStatus;
import com.taobao.login4android.login.LoginController;
import com.youku.usercenter.passport.fragment.RecommendLoginFragment;
import com.youku.usercenter.passport.statistics.Statistics;
import com.yunos.tvhelper.acctyk.biz.R;

import java.util.HashMap;

public class YKRecommendLoginFragment extends RecommendLoginFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return getRootView(inflater, container, R.layout.mt_recommend_login_fragment);
    }

    @Override
    protected void initView() {
        // The base setup runs first, so the fixed title set next replaces the base class's text.
        super.initView();
        ((TextView)mRootView.findViewById(R.id.passport_login_title)).setText("登录天猫魔投");
    }

    @Override
    protected void goSms() {
        // The origin is stored in the static field before userLogin is called, so it is set when
        // the flow starts.
        LoginStatus.mFrom = mFrom;
        Bundle bundle = new Bundle();
        bundle.putBoolean("launchMobileLoginFragment", true);
        LoginController.getInstance().userLogin(true, true, bundle);
        // Unlike goPwd, the statistic here is recorded after the login call, as a "switch" click
        // with login type "mobile_sms_code".
        Statistics.setLoginType("mobile_sms_code");
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("loginfrom", Statistics.getLoginType());
        Statistics.UIClick(getPageName(), "switch", getPageSpm() + ".switch.1", param);
    }

    @Override
    protected void goPwd() {
        // The login type must be set before getLoginType is read into the click parameters.
        Statistics.setLoginType("passport_pwd");
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("loginfrom", Statistics.getLoginType());
        Statistics.UIClick(getPageName(), "account", getPageSpm() + ".account.1", param);
        Bundle bundle = new Bundle();
        bundle.putBoolean("launchLoginFragment", true);
        LoginStatus.mFrom = mFrom;
        LoginController.getInstance().userLogin(true, true, bundle);
    }
}
