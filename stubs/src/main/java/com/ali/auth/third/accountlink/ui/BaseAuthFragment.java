// Stand-in for the account-link SDK (not served): base of its pages, with the presenter that
// binds the shop-site account (CredentialManager's session) to this app's. Binding needs that
// session; without one the page says so and stays. Cancel (also back) closes the screen.
package com.ali.auth.third.accountlink.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.ali.auth.third.accountlink.context.AccountLinkContext;
import com.ali.auth.third.core.service.impl.CredentialManager;

public class BaseAuthFragment extends Fragment {
    protected AuthPresenter mAuthPresenter = new AuthPresenter();

    public void onBackPressed() {
        mAuthPresenter.onCancel();
    }

    public class AuthPresenter {
        public void auth() {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            if (TextUtils.isEmpty(CredentialManager.INSTANCE.getInternalSession().sid)) {
                Toast.makeText(activity, "请先登录淘宝账号", Toast.LENGTH_SHORT).show();
                return;
            }
            AccountLinkContext.isBind = true;
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }

        public void onCancel() {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
        }
    }
}
