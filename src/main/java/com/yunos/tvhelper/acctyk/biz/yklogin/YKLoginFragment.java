/*
 * Customizes the passport library's default login dialog. It inflates its own layout, replaces the
 * title after the base view setup, and reroutes both login paths. The SMS path can start from the
 * widget's SMS button or from goSms. Either way it records a "phone" click and restarts the
 * passport login activity with a bundle naming the recommend fragment. The password path records
 * the login type and stores the caller origin in the static LoginStatus field. It then asks the
 * login controller to open its password login fragment.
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
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.fragment.DefaultLoginFragment;
import com.youku.usercenter.passport.statistics.Statistics;
import com.youku.usercenter.passport.view.LoginWidget;
import com.yunos.tvhelper.acctyk.biz.R;

import java.util.HashMap;

public class YKLoginFragment extends DefaultLoginFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The base class's getRootView inflates the given layout, so this swaps in the module's
        // dialog layout without re-implementing inflation.
        return getRootView(inflater, container, R.layout.mt_passport_default_login_dialog_layout);
    }

    @Override
    protected void initView() {
        // The base setup runs first, so the fixed title set on the next line replaces whatever
        // text the base class put there.
        super.initView();
        ((TextView)mRootView.findViewById(R.id.passport_login_title)).setText("登录天猫魔投");
    }

    @Override
    protected void setWidget() {
        super.setWidget();
        LoginWidget loginWidget = (LoginWidget) mRootView.findViewById(R.id.passport_login_widget);
        // If the layout holds no login widget, no SMS listener is installed.
        if (loginWidget != null) {
            loginWidget.setGoSMSListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Statistics.UIClick(getPageName(), "phone", getPageSpm() + ".phone.1");
                    Bundle bundle = new Bundle();
                    // The "fragment" entry names the screen the passport login activity should
                    // open, here the recommend login screen.
                    bundle.putString("fragment", "RecommendFragment");
                    PassportManager.getInstance().startLoginActivity(getActivity(), mFrom, bundle);
                }
            });
        }
    }

    @Override
    protected void goSms() {
        Statistics.UIClick(getPageName(), "phone", getPageSpm() + ".phone.1");
        Bundle bundle = new Bundle();
        bundle.putString("fragment", "RecommendFragment");
        PassportManager.getInstance().startLoginActivity(getActivity(), mFrom, bundle);
    }

    @Override
    protected void goPwd() {
        // The login type is set before it is read back into the click parameters, so the recorded
        // "loginfrom" is "passport_pwd".
        Statistics.setLoginType("passport_pwd");
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("loginfrom", Statistics.getLoginType());
        Statistics.UIClick(getPageName(), "account", getPageSpm() + ".account.1", param);
        Bundle bundle = new Bundle();
        bundle.putBoolean("launchLoginFragment", true);
        // The origin goes into the static field before userLogin is called, so it is in place when
        // the login flow starts.
        LoginStatus.mFrom = mFrom;
        LoginController.getInstance().userLogin(true, true, bundle);
    }
}
