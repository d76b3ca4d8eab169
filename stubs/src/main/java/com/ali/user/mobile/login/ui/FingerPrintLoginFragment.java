// Stand-in for the login SDK (not served): the fingerprint dialog (support DialogFragment). It
// asks the device to authenticate a fingerprint and on success calls afterAuthenticatedSucceed;
// without an enrolled sensor it only shows that fingerprint login is unavailable. Its cancel
// button runs the listener the page set.
package com.ali.user.mobile.login.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ali.user.mobile.login.presenter.FingerPrintLoginPresenter;
import com.ali.user.mobile.login.service.impl.FingerprintLoginServiceImpl;
import com.ali.user.mobile.log.UserTrackAdapter;
import com.ali.user.mobile.model.CommonCallback;
import com.ali.user.mobile.ui.R;

public abstract class FingerPrintLoginFragment extends DialogFragment implements BaseLoginView {
    protected CommonCallback mCommonCallback;
    protected String mPageName = "Page_FingerprintLogin";
    protected String mControlName = "Login";
    protected String mSpm;
    protected FingerPrintLoginPresenter mPresenter;
    /**
     * 0 set up, 1 log in, 2 set up confirmed.
     */
    protected int status;
    private View.OnClickListener mCancelListener;

    public FingerPrintLoginFragment() {
    }

    public FingerPrintLoginFragment(int type) {
        status = type;
    }

    protected abstract int getLayoutContent();

    protected abstract void afterAuthenticatedSucceed();

    public void setCancelButtonListener(View.OnClickListener listener) {
        mCancelListener = listener;
    }

    /**
     * A failed fingerprint login leaves the dialog open for another try.
     */
    @Override
    public void onLoginFail() {
    }

    protected void sendFingerprintAuthUT() {
        UserTrackAdapter.sendControlUT(mPageName, mControlName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutContent(), container, false);
        TextView hint = (TextView) view.findViewById(R.id.aliuser_fingerprint_hint);
        if (hint != null && !FingerprintLoginServiceImpl.getInstance().canUseFingerprintLogin()) {
            hint.setText(R.string.aliuser_fingerprint_unavailable);
        }
        View cancel = view.findViewById(R.id.aliuser_fingerprint_cancel);
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCancelListener != null) {
                        mCancelListener.onClick(v);
                    } else {
                        dismissAllowingStateLoss();
                    }
                }
            });
        }
        return view;
    }
}
