/*
 * Fingerprint dialog built on the login SDK's FingerPrintLoginFragment that either sets up
 * fingerprint login or logs in with a fingerprint. onCreate creates a FingerPrintLoginPresenter
 * with an empty LoginParam, reads the "fragment", "from" and "finger_type" arguments, and maps the
 * type to status. After a successful scan, afterAuthenticatedSucceed uses status either to enable
 * fingerprint login for the current account and report success, or to start presenter.login().
 * Login results come back through onSuccess, onError and leadSetFingerPrint, which forward them to
 * the presenter. Many other BaseLoginView callbacks are empty, while alert and toast show a quick
 * toast and finish the host activity.
 */
package com.youku.usercenter.passport.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.data.model.Login2RegParam;
import com.ali.user.mobile.login.LoginType;
import com.ali.user.mobile.login.model.FingerprintLoginInfo;
import com.ali.user.mobile.login.presenter.BaseLoginPresenter;
import com.ali.user.mobile.login.presenter.FingerPrintLoginPresenter;
import com.ali.user.mobile.login.service.impl.FingerprintLoginServiceImpl;
import com.ali.user.mobile.login.ui.BaseLoginView;
import com.ali.user.mobile.login.ui.FingerPrintLoginFragment;
import com.ali.user.mobile.model.CommonCallback;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.model.RegionInfo;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.rpc.login.model.LoginReturnData;
import com.ali.user.mobile.utils.SharedPreferencesUtil;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.util.MiscUtil;
import com.youku.usercenter.passport.util.SysUtil;

import java.util.List;

public class CustomFingerPrintFragment extends FingerPrintLoginFragment implements BaseLoginView{

	/**
	 * Value stored under the "fragment" key when the cancel button reopens the login activity.
	 */
	public static final String CUSTOM_FINGER_PRINT = "customFinger";
	private String mFragment;
	private String mFrom;
	/**
	 * Keeps its default of 0 when there are no arguments. For example, newSetLead builds the
	 * fragment with 0 and no arguments, so status becomes 2 and the fragment runs in setup mode.
	 */
	public int mType;

	public CustomFingerPrintFragment() {
		super();
	}

	public CustomFingerPrintFragment(int type) {
		super(type);
	}

	/**
	 * 新手引导设置指纹
	 */
	public static CustomFingerPrintFragment newSetLead(CommonCallback callback) {
		// Builds a setup-mode fragment. The callback gets onSuccess when setup completes, or
		// onFail(0, "cancel") when the user cancels after a supported login type.
		CustomFingerPrintFragment fragment = new CustomFingerPrintFragment(0);
		fragment.mCommonCallback = callback;
		fragment.mPageName = "Page_FingerprintLogin_Set";
		fragment.mControlName = "Lead";

		fragment.mSpm = "a2h21.12566855.1.1";
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	protected int getLayoutContent() {
		return R.layout.aliuser_fragment_fingerprint_dialog_u;
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // This fresh, empty LoginParam is the one presenter.login() later uses in the non-setup
        // path.
        LoginParam mLoginParam = new LoginParam();
        mPresenter = new FingerPrintLoginPresenter(this, mLoginParam);
        try {
            if (getArguments() != null) {
                mFragment = getArguments().getString("fragment");
                mFrom = getArguments().getString("from");
                // getInt returns 0 when "finger_type" is absent, which also selects setup mode.
                mType = getArguments().getInt("finger_type");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Only type 0 maps to status 2; any other type gives 1. afterAuthenticatedSucceed takes
        // its setup branch only for status 2.
        if (mType == 0) {
        	status = 2;
		} else {
			status = 1;
		}

		// On cancel: if a "fragment" argument was given, the login activity is restarted with a
		// bundle marking this screen as its origin, and the host activity is finished. Only when
		// the stored login type is supported does the callback get onFail and the lead get closed
		// for the logged-in user's ytid.
		setCancelButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(mFragment)){
                    Bundle bundle = new Bundle();
                    bundle.putString("fragment", CUSTOM_FINGER_PRINT);
                    PassportManager.getInstance().startLoginActivity(DataProviderFactory.getApplicationContext(), mFrom, bundle);
                }
                if (getActivity() != null) {
                    getActivity().finish();
                }
                if(isSNSSuccess()) {
                    if (mCommonCallback != null) {
                        mCommonCallback.onFail(0, "cancel");
                    }
                    if(PassportManager.getInstance().isLogin()) {
                        String ytid = PassportManager.getInstance().getAccount().mYtid;
                        FingerprintLoginServiceImpl.getInstance().closeLead(ytid);
                    }
                }
            }
        });
	}

	@Override
	public void alertList(String[] items, DialogInterface.OnClickListener onClickListener, boolean cancelable) {

	}

	@Override
	public void onGetRegion(List<RegionInfo> regionList) {

	}

	@Override
	public void showLoading() {

	}

	@Override
	public void dismissLoading() {

	}

	@Override
	public void onSuccess(LoginParam loginParam, RpcResponse rpcResponse) {
        // dismissLoading is empty in this class, so only the presenter call has an effect.
        dismissLoading();
        mPresenter.onLoginSuccess(loginParam,rpcResponse);
	}

	@Override
	public void onError(RpcResponse rpcResponse) {
        mPresenter.onLoginFail(rpcResponse);
	}

	@Override
	public void alert(String title, String message, String positiveButtonTitle,
                      DialogInterface.OnClickListener positiveListener,
                      String negativeButtonTitle,
                      DialogInterface.OnClickListener negativeListener) {
        // The title, buttons and listeners are ignored: only the message is toasted, and then the
        // activity finishes.
        SysUtil.showQuickToast(DataProviderFactory.getApplicationContext(), message);
        if (getActivity() != null) {
            getActivity().finish();
        }
	}

	@Override
	public void toast(String toast, int length) {
        SysUtil.showQuickToast(DataProviderFactory.getApplicationContext(), toast);
        if (getActivity() != null) {
            getActivity().finish();
        }
	}

	@Override
	public LoginType getLoginType() {
		return LoginType.TAOBAO_ACCOUNT;
	}

	@Override
	public void dismissAlertDialog() {

	}

	@Override
	protected void afterAuthenticatedSucceed() {
        // 关闭指纹验证界面
        try {
            if (status == 2) {
                // Setup path: the dialog is closed first, then fingerprint login is switched on
                // and the stored info is marked open.
                dismiss();

                sendFingerprintAuthUT();
                FingerprintLoginServiceImpl.getInstance().openFingerprintLoginSet();
                FingerprintLoginInfo loginInfo = FingerprintLoginServiceImpl.getInstance().getFingerprintLoginInfo();
                // A new FingerprintLoginInfo is created when nothing is stored yet, so the update
                // below always writes a record.
                if (loginInfo == null) {
                    loginInfo = new FingerprintLoginInfo();
                }
                loginInfo.open = true;
                if (PassportManager.getInstance().getAccount() != null && !TextUtils.isEmpty(PassportManager.getInstance().getAccount().mYtid)) {
                    try {
                        // For example, a ytid of "12345" becomes userId 12345. Non-numeric or
                        // out-of-range values are printed, and userId keeps its previous value.
                        loginInfo.userId = Integer.parseInt(PassportManager.getInstance().getAccount().mYtid);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                FingerprintLoginServiceImpl.getInstance().updateFingerprintInfo(loginInfo);
                if (mCommonCallback != null) {
                    mCommonCallback.onSuccess();
                }
                finishActivity();
            } else {
                // Login path: the presenter logs in with the empty LoginParam, and the result
                // comes back through onSuccess or onError.
                mPresenter.login();
            }
        } catch (Throwable e2) {
            // Any failure in either path is printed and then goes through finishActivity, which
            // closes the activity only for a supported login type.
            e2.printStackTrace();
            finishActivity();
        }

	}

	private void finishActivity() {
		// The activity is finished only when the stored login type is supported, so other flows
		// leave it open.
		if (isSNSSuccess() && getActivity() != null) {
			try {
				getActivity().finish();
			} catch (Throwable e2) {
				e2.printStackTrace();
			}
		}
	}

	private boolean isSNSSuccess() {
		// Reads "login_type" from the SDK's shared preferences, defaulting to an empty string, and
		// lets MiscUtil decide whether that type is supported.
		String type = (String) SharedPreferencesUtil.getData(DataProviderFactory.getApplicationContext(), "login_type", "");
		return MiscUtil.supportLoginType(type);
	}

    @Override
    public Activity getBaseActivity() {
        return getActivity();
    }

    @Override
    public HistoryAccount getHistoryAccount() {
        // No history account is offered, so the presenter works without a remembered account.
        return null;
    }

    @Override
    public void showFingerprintLogin() {

    }

    @Override
    public String getPageName() {
        return "PassportFingerPrint";
    }

    @Override
    public int getLoginSite() {
        return 0;
    }


    @Override
    public boolean loginFailHandler(RpcResponse rpcResponse) {
        return false;
    }

    @Override
    public boolean isHistoryMode() {
        return false;
    }

    @Override
    public boolean isActive() {
        // Always reports active, even when the fragment is detached.
        return true;
    }

    @Override
    public void setLoginAccountInfo(String loginAccountInfo) {

    }

    @Override
    public void onNeedReg(Login2RegParam login2RegParam) {

    }

    @Override
    public void onNeedVerification(String message, int type) {

    }

    @Override
    public void leadSetFingerPrint(LoginParam loginParam, RpcResponse<LoginReturnData> rpcResponse,
                                   BaseLoginPresenter baseLoginPresenter) {

        // Handled like onSuccess: the passed presenter is ignored, and the fragment's own
        // presenter receives the result.
        mPresenter.onLoginSuccess(loginParam,rpcResponse);
    }

    @Override
    public void onNotify(RpcResponse response) {

    }

    /**
     * Same check as BaseFragment.isActivityAvaiable, needed here because this class extends the
     * SDK fragment rather than BaseFragment.
     */
    protected boolean isActivityAvaiable() {
        boolean activityAlive = true;
        Activity activity = getActivity();
        if (activity == null) {
            activityAlive = false;
        } else if (Build.VERSION.SDK_INT >= 17 && (activity.isFinishing() || activity.isDestroyed())) {
            activityAlive = false;
        } else if (activity.isFinishing()) {
            activityAlive = false;
        }
        return activityAlive && isAdded();
    }
}
