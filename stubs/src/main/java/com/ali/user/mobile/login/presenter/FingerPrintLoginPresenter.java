// Stand-in for the login SDK (not served): the fingerprint login page's presenter. Fingerprint
// login is never usable here (see FingerprintLoginServiceImpl), so it only reports that.
package com.ali.user.mobile.login.presenter;

import com.ali.user.mobile.login.ui.BaseLoginView;
import com.ali.user.mobile.model.LoginParam;

public class FingerPrintLoginPresenter extends BaseLoginPresenter {
    public FingerPrintLoginPresenter(BaseLoginView view, LoginParam loginParam) {
        super(view, loginParam);
    }
}
