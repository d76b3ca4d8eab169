/*
 * Shows the prompt for a third-party login account that is already bound, either to a passport
 * account (589) or to another passport account (690), and carries out the user's choice. onAttach
 * fills the fields from the arguments and the current user. initView then builds the texts and
 * buttons for the error type, applies the theme and loads the portrait. Clicks lead through
 * confirm or cancel dialogs to passport service calls. Each handled outcome goes to
 * finishAndSendBindResult, which broadcasts a code and message on "com.youku.passport.BIND_RESULT"
 * and then finishes the activity or dismisses. The statistics helpers branch on the same error
 * type and on mWillDead.
 */
package com.youku.usercenter.passport.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.user.open.tbauth.callback.LogoutCallback;
import com.taobao.tlog.adapter.AdapterForTLog;
import com.youku.usercenter.passport.PassportConfig;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.PassportTheme;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.data.SNSDeleteBindData;
import com.youku.usercenter.passport.data.SNSLoginData;
import com.youku.usercenter.passport.data.SNSSwitchBindData;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.net.NetRequest;
import com.youku.usercenter.passport.popup.PopupDialog;
import com.youku.usercenter.passport.result.Result;
import com.youku.usercenter.passport.result.UserInfo;
import com.youku.usercenter.passport.statistics.Statistics;
import com.youku.usercenter.passport.util.Logger;
import com.youku.usercenter.passport.util.MiscUtil;
import com.youku.usercenter.passport.util.SysUtil;
import com.youku.usercenter.passport.util.ThemeUtil;
import com.youku.usercenter.passport.view.LoadingButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 1. 第三方登录帐号已经绑定过优酷帐号. SNSBindErrorType 589
 * 2. 第三方登录帐号已经绑定过其它优酷帐号. SNSBindErrorType 690
 */

public class SNSBindFragment extends BaseFragment implements View.OnClickListener, NetRequest.IRequestCallback {

	private static final String TAG = "YKLogin.SNSBindFragment";

	/**
	 * Starts at 589. initData overwrites it only when the argument is exactly 589 or 690, so any
	 * other value keeps the 589 layout and flow.
	 */
	private int mSNSBindErrorType = 589;
	/**
	 * Read from "isNoOtherLoginMethodPassport". In the 690 flow it selects the page2 statistics
	 * ids and the stronger unbind warning, and it shows the help tips.
	 */
	private boolean mWillDead;
	/**
	 * The request bundle passed in by the caller. It supplies "tlsite", "ytid" and "opensid" to
	 * the display texts and the service calls.
	 */
	private Bundle mRequestData;
	private String mTlSite;
	private String mTlName;
	/**
	 * The current user's nickname. It falls back to the "needBindYkNickName" argument when null or
	 * blank.
	 */
	private String mYK1Nickname;
	private String mSNSNickname;

	//Only used when multiple bind
	private String mYK2UserKey;
	/**
	 * Sent with mYK2UserKey as the bound-user key in the switch-bind request.
	 */
	private String mYK2UserKeyType;
	private String mYK2Username;


	private String mYK2Nickname;
	/**
	 * Portrait address from "thirdpartyPortrait", fetched by NetRequest at the end of initView.
	 */
	private String mSNSPortrait;

	private ImageView mCloseView;
	private ImageView mPortraitIv;
	private LoadingButton mBindBtn;
	private TextView mBindOtherBtn;
	/**
	 * Overlay that consumes touches while a service request runs. Its visibility also decides
	 * whether the back key is handled.
	 */
	private FrameLayout mWaitingView;

	/**
	 * When true, a finished flow closes the host activity. Otherwise only this fragment is
	 * dismissed.
	 */
	private boolean isKillActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Runs at attach time, so the fields are filled before view creation and onResume read
		// them.
		initData();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		return getRootView(inflater, container, R.layout.passport_sns_bind);
	}

	@Override
	protected void initView() {
		super.initView();

		TextView titleView = (TextView) mRootView.findViewById(R.id.passport_titlebar_title);
		titleView.setText(R.string.passport_dialog_title);
		mCloseView = (ImageView) mRootView.findViewById(R.id.passport_titlebar_close);
		mCloseView.setOnClickListener(this);

		mPortraitIv = (ImageView) mRootView.findViewById(R.id.passport_bind_portrait);
		ImageView tlIcon = (ImageView) mRootView.findViewById(R.id.passport_bind_tl_icon);
		TextView targetTv = (TextView) mRootView.findViewById(R.id.passport_bind_target);
		TextView bindStatusTv = (TextView) mRootView.findViewById(R.id.passport_bind_status);
		TextView helpText = (TextView) mRootView.findViewById(R.id.passport_help_tips);


		tlIcon.setImageDrawable(SysUtil.getTlIcon(getActivity(), mTlSite));

		mBindBtn = (LoadingButton) mRootView.findViewById(R.id.passport_bind_btn);
		mBindBtn.setOnClickListener(this);
		mBindOtherBtn = (TextView) mRootView.findViewById(R.id.passport_bind_other);
		mBindOtherBtn.setOnClickListener(this);
		mWaitingView = (FrameLayout) mRootView.findViewById(R.id.passport_bind_waiting);
		// Returning true consumes every touch, so the buttons under the visible overlay can't be
		// pressed twice.
		mWaitingView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		int highlightColor = getResources().getColor(R.color.passport_text_color_highlight);
		CharSequence spanStr;

		//对方帐号昵称
		if (TextUtils.isEmpty(mSNSNickname)) {
			// With no third-party nickname, shows the generic "<site name> account" string.
			spanStr = getString(R.string.passport_tl_account, mTlName);
		} else {
			spanStr = mSNSNickname;
		}
		targetTv.setText(spanStr);

		// 589 offers to keep the binding or to unbind the third-party account. The else branch
		// covers 690.
		if (589 == mSNSBindErrorType) {
			//状态
			spanStr = getString(R.string.passport_bound_status, mTlName, mSNSNickname);
			// Colors the first occurrence of the nickname inside the formatted status sentence.
			spanStr = genColorizedText(spanStr, mSNSNickname, highlightColor);
			bindStatusTv.setText(spanStr);

			//保持
			String text = getString(R.string.passport_keep_bound, mTlName);
			mBindBtn.setText(text);

			//解除帐号绑定
			mBindOtherBtn.setText(R.string.passport_unbind_sns);

		} else {//690
			//状态
			spanStr = getString(R.string.passport_bound_youku, mYK2Nickname, mYK1Nickname);
			spanStr = genColorizedText(spanStr, mYK2Nickname, highlightColor);
			// The same SpannableString is returned and reused, so both color spans stay on it. If
			// the two nicknames are equal, both spans fall on the first occurrence.
			spanStr = genColorizedText(spanStr, mYK1Nickname, highlightColor);
			bindStatusTv.setText(spanStr);

			//切换绑定
			String text = getString(R.string.passport_unbind_then_bind);
			mBindBtn.setText(text);

			//绑定其它
			text = getString(R.string.passport_bind_other, mTlName);
			mBindOtherBtn.setText(text);
			// For the TLSITE_WECHAT and TLSITE_ALIPAY sites the bind-other button is hidden.
			if (SNSLoginData.TLSITE_WECHAT.equals(mTlSite) ||
					SNSLoginData.TLSITE_ALIPAY.equals(mTlSite)) {
				mBindOtherBtn.setVisibility(View.GONE);
			} else {
				mBindOtherBtn.setVisibility(View.VISIBLE);
			}

			if (mWillDead) {
				// LinkMovementMethod is needed for the ClickableSpan in the help tips to receive
				// taps.
				helpText.setMovementMethod(LinkMovementMethod.getInstance());
				helpText.setVisibility(View.VISIBLE);
				helpText.setText(getHelpTips());
			} else {
				helpText.setVisibility(View.GONE);
			}
		}

		//Theme Support
		PassportTheme theme = PassportManager.getInstance().getConfig().mTheme;
		mRootView.findViewById(R.id.passport_bottom_bg)
				.setVisibility(theme.withBottomBg() ? View.VISIBLE : View.GONE);
		ThemeUtil.changeBackgroundColor(mBindBtn, theme.getPrimaryBtnBgColor());
		mBindBtn.setTextColor(theme.getPrimaryBtnTextColor());
		ThemeUtil.changeBorderColor(mBindOtherBtn, theme.getSecondaryBtnBgColor());
		mBindOtherBtn.setTextColor(theme.getSecondaryBtnTextColor());
		mCloseView.setImageResource(theme.getIconClose());

		//加载头像
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = MiscUtil.createRoundedDrawable(getResources(),
						R.drawable.passport_sns_portrait_default);
				Activity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mPortraitIv.setImageDrawable(drawable);
						}
					});
				}
			}
		});
		Context context = getActivity().getApplicationContext();
		NetRequest request = new NetRequest(context);
		// The downloaded bytes come back to this fragment's onSuccess and onFailure.
		request.startRequest(mSNSPortrait, this);
	}

	private void initData() {
		UserInfo userInfo = PassportManager.getInstance().getUserInfo();
		if (userInfo != null) mYK1Nickname = userInfo.mNickName;

		Bundle extras = getArguments();
		// Missing or empty arguments leave every argument field null and the error type at 589.
		if (extras != null && extras.size() > 0) {
			mYK2UserKey = extras.getString("userKey");
			mYK2UserKeyType = extras.getString("userKeyType");
			mYK2Username = extras.getString("bindedYkNickName");
			mSNSNickname = extras.getString("thirdpartyNickName");
			mYK2Nickname = extras.getString("bindedPassportNickname");
			mSNSPortrait = extras.getString("thirdpartyPortrait");

			mWillDead = extras.getBoolean("isNoOtherLoginMethodPassport");
			isKillActivity = extras.getBoolean("killActivity");
			mRequestData = extras.getBundle("requestData");
			//Just in case
			if (mYK1Nickname == null || TextUtils.isEmpty(mYK1Nickname.trim())) {
				mYK1Nickname = extras.getString("needBindYkNickName");
			}
			// Without requestData, mTlSite and mTlName stay null. That null then reaches the
			// texts, icons and statistics args.
			if (mRequestData != null) {
				mTlSite = mRequestData.getString("tlsite");
				mTlName = SysUtil.getTlName(getActivity(), mTlSite);
			}
			// getInt returns 0 when the key is absent, and 0 keeps the default 589.
			int errorType = extras.getInt("snsBindErrorType");
			if (589 == errorType) {
				mSNSBindErrorType = 589;
			} else if (690 == errorType) {
				mSNSBindErrorType = 690;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Logged on every resume, so coming back to this screen records another page view.
		statPageAppear();
	}

	@Override
	public void onClick(View v) {
		if (mBindBtn == v) {
			// The button is disabled before the dialog opens to block double taps. The confirm
			// dialog's dismiss listener enables it again.
			mBindBtn.setEnabled(false);
			statBindButton();
			// 690 needs an explicit confirmation before switching. 589 "keep binding" reports
			// success (code 0) straight away.
			if (690 == mSNSBindErrorType) {
				// Show Warning Dialog
				showConfirmDialog();
			} else if (589 == mSNSBindErrorType) {
				finishAndSendBindResult(0, "Success");
			}

		} else if (mBindOtherBtn == v) {
			// Bind-other is not re-enabled anywhere here.
			mBindOtherBtn.setEnabled(false);
			showWaiting();
			statBindOtherButton();
			onBindOtherClick();

		} else if (mCloseView == v) {
			mCloseView.setEnabled(false);
			statCloseButton();
			showCancelDialog("closeButton");
		}
	}

	@Override
	public void onBackPressed() {
		// While the waiting overlay is visible, back is ignored, so a pending request can't be
		// abandoned this way.
		if (mWaitingView == null || mWaitingView.getVisibility() != View.VISIBLE) {
			statCloseButton();
			showCancelDialog("backKey");
		}
	}

	/**
	 * Adds a binding for mTlSite. Success follows isKillActivity, while failure always finishes
	 * the activity.
	 */
	void bindOther() {
		ICallback<Result> callback = new ICallback<Result>() {
			@Override
			public void onSuccess(Result result) {
				finishAndSendBindResult(0, "Success");
			}

			@Override
			public void onFailure(Result result) {
				int code = result.getResultCode();
				String msg = result.getResultMsg();
				AdapterForTLog.logd(TAG, "Bind other fail " + code + " " + msg);
				finishAndSendBindResultAndFinishActivity(code, msg);
			}
		};
		PassportManager.getInstance().getService().SNSAddBind(getActivity(), callback,
				mTlSite, true, "");
	}

	@Override
	public void onSuccess(Map<String, List<String>> headers, byte[] content) {
		// Portrait download callback. The bytes are turned into a round drawable here and then set
		// on the UI thread. A detached fragment drops the result.
		Activity activity = getActivity();
		if (activity == null) return;

		// Create circular bitmap
		final RoundedBitmapDrawable portrait = MiscUtil.createRoundedDrawable(getResources(), content);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mPortraitIv != null) {
					mPortraitIv.setImageDrawable(portrait);
				}
			}
		});
	}

	@Override
	public void onFailure(int error) {
		AdapterForTLog.logd(TAG, "Request portrait fail");
	}

	// Unbind and bind api
	@Nullable
	private SNSDeleteBindData getUnbindData() {
		// Always returns a new object despite @Nullable. Without mRequestData its fields keep
		// their defaults.
		SNSDeleteBindData data = new SNSDeleteBindData();
		if (mRequestData != null) {
			data.mTlsite = mRequestData.getString("tlsite");
			data.mNeedBindPassport = false;
			if (589 == mSNSBindErrorType) {
				// ytid is filled only for 589, the only flow that calls this method.
				data.mYtid = mRequestData.getString("ytid");
			}
		}
		return data;
	}

	@Nullable
	private SNSSwitchBindData getSwitchData() {
		// Packs the request ids together with the other bound account's key, so the service can
		// move the binding to the current user.
		SNSSwitchBindData data = new SNSSwitchBindData();
		if (mRequestData != null) {
			data.mTlsite = mRequestData.getString("tlsite");
			data.mYtid = mRequestData.getString("ytid");
			data.mOpenSid = mRequestData.getString("opensid");
			data.mBindedUserKey = mYK2UserKey;
			data.mBindedUserKeyType = mYK2UserKeyType;
		}
		return data;
	}

	private void onBindClick() {
		// The overlay stays up until the screen closes or the 10-second timeout in showWaiting
		// hides it.
		showWaiting();
		ICallback<Result> callback =  new ICallback<Result>() {
			@Override
			public void onSuccess(Result result) {
				statSwitchSuccess();
				finishAndSendBindResult(0, "Success");
			}

			@Override
			public void onFailure(Result result) {
				statSwitchFail();
				int code = result.getResultCode();
				String msg = result.getResultMsg();
				AdapterForTLog.logd(TAG, "Unbind sns fail " + code + " " + msg);
				// The server's code and message are forwarded unchanged to the listener.
				finishAndSendBindResult(code, msg);
			}
		};
		PassportManager.getInstance().getService().snsSwitchBind(getActivity(), callback, getSwitchData());
	}

	private void onBindOtherClick() {
		// In 589, "unbind" deletes the binding. Success is then reported as -50 with the
		// user-cancel message, the same result as giving up in the cancel dialog.
		if (589 == mSNSBindErrorType) {
			ICallback<Result> callback = new ICallback<Result>() {
				@Override
				public void onSuccess(Result result) {
					String msg = getString(R.string.passport_err_msg_user_cancel_bind);
					finishAndSendBindResult(-50, msg);
				}

				@Override
				public void onFailure(Result result) {
					int code = result.getResultCode();
					String msg = result.getResultMsg();
					AdapterForTLog.logd(TAG, "Unbind youku fail " + code + " " + msg);
					finishAndSendBindResult(code, msg);
				}
			};
			PassportManager.getInstance().getService().snsDeleteBind(callback, getUnbindData());
		} else if (690 == mSNSBindErrorType) {
			// For the TLSITE_TAOBAO site the existing session is logged out first, and bindOther
			// runs only after logout succeeds.
			if (SNSLoginData.TLSITE_TAOBAO.equals(mTlSite)) {
				try {
					LogoutCallback callback = new LogoutCallback() {
						@Override
						public void onSuccess() {
							bindOther();
						}

						@Override
						public void onFailure(int code, String msg) {
							AdapterForTLog.logd(TAG, "Bind other logout fail " + code + " " + msg);
							finishAndSendBindResult(code, msg);
						}
					};
					MiscUtil.logoutTaobao(callback);
				} catch (Throwable throwable) {
					// If setting up the logout throws, it is only logged and no result is
					// broadcast. The overlay then hides after its timeout.
					Logger.printStackTrace(throwable);
				}
			} else {
				bindOther();
			}
		}
	}

	@UiThread
	private void showConfirmDialog() {
		final Activity activity = getActivity();
		if (activity == null) return;

		String okButtonText = getString(R.string.passport_bind_continue);
		String cancelButtonText;
		String warning;
		final HashMap<String, String> args =  new HashMap<String, String>();
		args.put("tlSite", mTlSite);

		if (mWillDead) {
			cancelButtonText = getString(R.string.passport_think_again);
			// The warning is formatted with the site name, the current nickname and the other
			// bound account's nickname.
			warning = getString(R.string.passport_unbind_warning, mTlName, mYK1Nickname, mYK2Nickname);
			Statistics.UIClick("a2h21.10261374", "Ykreplacebindpage2BindConfirmAppear", "a2h21.10261374.2.1", args);
		} else {
			cancelButtonText = getString(R.string.passport_cancel);
			warning = getString(R.string.passport_unbind_tips, mTlName, mYK1Nickname,
					mYK2Nickname, mYK2Username);
			Statistics.UIClick("a2h21.10261367", "Ykreplacebindpage1BindConfirmAppear", "a2h21.10261367.2.1", args);
		}

		final PopupDialog dialog = new PopupDialog(activity);
		dialog.setTitle(null); //Remove title
		dialog.setMessage(warning);
		dialog.setOKButtonText(okButtonText);
		dialog.setCancelButtonText(cancelButtonText);
		dialog.setCancelButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWillDead) {
					Statistics.UIClick("a2h21.10261374", "Ykreplacebindpage2BindCancelClick", "a2h21.10261374.2.2", args);
				} else {
					Statistics.UIClick("a2h21.10261367", "Ykreplacebindpage1BindCancelClick", "a2h21.10261367.2.2", args);
				}
				AdapterForTLog.loge(TAG, "User think again");
				dialog.dismiss();
			}
		});
		// Backing out of the dialog is logged like the cancel button, but no result is sent and
		// the screen stays open.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mWillDead) {
					Statistics.UIClick("a2h21.10261374", "Ykreplacebindpage2BindCancelClick", "a2h21.10261374.2.2", args);
				} else {
					Statistics.UIClick("a2h21.10261367", "Ykreplacebindpage1BindCancelClick", "a2h21.10261367.2.2", args);
				}
				AdapterForTLog.loge(TAG, "User think again");
			}
		});
		dialog.setOKButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWillDead) {
					Statistics.UIClick("a2h21.10261374", "Ykreplacebindpage2BindContinueClick", "a2h21.10261374.2.3", args);
				} else {
					Statistics.UIClick("a2h21.10261367", "Ykreplacebindpage1BindContinueClick", "a2h21.10261367.2.3", args);
				}
				AdapterForTLog.loge(TAG, "User confirm binding");
				onBindClick();
			}
		});
		// Runs however the dialog closes, so the bind button becomes usable again after cancel,
		// back or dismiss.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mBindBtn != null) {
					mBindBtn.setEnabled(true);
				}

			}
		});
		// Shown only while the fragment is attached to its activity.
		if (isAdded()) {
			dialog.show();
		}
	}

	@UiThread
	private void showCancelDialog(String from) {
		final Activity activity = getActivity();
		if (activity == null) return;

		final HashMap<String, String> args =  new HashMap<String, String>();
		args.put("tlSite", mTlSite);
		args.put("from", from);

		if (mWillDead) {
			Statistics.UIClick("a2h21.10261374", "Ykreplacebindpage2BindGiveupAppear", "a2h21.10261374.2.4", args);
		} else {
			Statistics.UIClick("a2h21.10261367", "Ykreplacebindpage1BindGiveupAppear", "a2h21.10261367.2.4", args);
		}
		final PopupDialog dialog = new PopupDialog(activity);
		dialog.setTitle(null);
		dialog.setMessage(activity.getString(R.string.passport_bind_cancel_message));
		dialog.setCancelButtonText(activity.getString(R.string.passport_bind_giveup));
		dialog.setOKButtonText(activity.getString(R.string.passport_think_again));
		dialog.setCancelButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWillDead) {
					Statistics.UIClick("a2h21.10261374", "Ykreplacebindpage2BindGiveupClick", "a2h21.10261374.2.5", args);
				} else {
					Statistics.UIClick("a2h21.10261367", "Ykreplacebindpage1BindGiveupClick", "a2h21.10261367.2.5", args);
				}
				AdapterForTLog.loge(TAG, "User give up binding");
				String msg = getString(R.string.passport_err_msg_user_cancel_bind);
				finishAndSendBindResult(-50, msg);
			}
		});
		// Cancelling the dialog by back or outside touch counts as giving up and sends the same
		// -50 result.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mWillDead) {
					Statistics.UIClick("a2h21.10261374", "Ykreplacebindpage2BindGiveupClick", "a2h21.10261374.2.5", args);
				} else {
					Statistics.UIClick("a2h21.10261367", "Ykreplacebindpage1BindGiveupClick", "a2h21.10261367.2.5", args);
				}
				AdapterForTLog.loge(TAG, "User give up binding");
				String msg = getString(R.string.passport_err_msg_user_cancel_bind);
				finishAndSendBindResult(-50, msg);
			}
		});
		dialog.setOKButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWillDead) {
					Statistics.UIClick("a2h21.10261374", "Ykreplacebindpage2BindBindWaitClick", "a2h21.10261374.2.6", args);
				} else {
					Statistics.UIClick("a2h21.10261367", "Ykreplacebindpage1BindWaitClick", "a2h21.10261367.2.6", args);
				}
				AdapterForTLog.loge(TAG, "User give up canceling");
				dialog.dismiss();
			}
		});

		// Re-enables the close button that onClick disabled, whichever button closed the dialog.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mCloseView != null) {
					mCloseView.setEnabled(true);
				}
			}
		});

		dialog.show();
	}


	/**
	 * Each statistics helper puts tlSite into the args. They use one page id for 589 and split 690
	 * by mWillDead.
	 */
	private void statPageAppear() {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("tlSite", mTlSite);
		if (589 == mSNSBindErrorType) {
			//绑定
			Statistics.PageSpm(getActivity(), "page_ykAtbBbind", "a2h21.10261339", args);
		} else if (690 == mSNSBindErrorType) {
			//切换绑定
			if (mWillDead) {
				Statistics.PageSpm(getActivity(), "page_lykAtbA-ykBbindpage2", "a2h21.10261374", args);
			} else {
				Statistics.PageSpm(getActivity(), "page_lykAtbA-ykBbindpage1", "a2h21.10261367", args);
			}
		}
	}

	private void statCloseButton() {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("tlSite", mTlSite);
		if (589 == mSNSBindErrorType) {
			Statistics.UIClick("page_ykAtbBbind", "YkaBindTbaobaoBpage1CloseClick", "a2h21.10261339.1.1", args);
		} else if (690 == mSNSBindErrorType) {
			if (mWillDead) {
				Statistics.UIClick("page_lykAtbA-ykBbindpage2", "Ykreplacebindpage2CloseClick", "a2h21.10261374.1.1", args);
			} else {
				Statistics.UIClick("page_lykAtbA-ykBbindpage1", "Ykreplacebindpage1CloseClick", "a2h21.10261367.1.1", args);
			}
		}
	}

	private void statBindButton() {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("tlSite", mTlSite);
		if (589 == mSNSBindErrorType) {
			Statistics.UIClick("page_ykAtbBbind", "YkaBindTbaobaoBpageContinueClick", "a2h21.10261339.1.2", args);
		} else if (690 == mSNSBindErrorType) {
			if (mWillDead) {
				Statistics.UIClick("page_lykAtbA-ykBbindpage2", "Ykreplacebindpage2confirmClick", "a2h21.10261374.1.2", args);
			} else {
				Statistics.UIClick("page_lykAtbA-ykBbindpage1", "Ykreplacebindpage1confirmClick", "a2h21.10261367.1.2", args);
			}
		}
	}

	private void statBindOtherButton() {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("tlSite", mTlSite);
		if (589 == mSNSBindErrorType) {
			Statistics.UIClick("page_ykAtbBbind", "YkaBindTbaobaoBpagerRleaseClick", "a2h21.10261339.1.3", args);
		} else if (690 == mSNSBindErrorType) {
			if (mWillDead) {
				Statistics.UIClick("page_lykAtbA-ykBbindpage2", "Ykreplacebindpage2bingotherClick", "a2h21.10261374.1.3", args);
			} else {
				Statistics.UIClick("page_lykAtbA-ykBbindpage1", "Ykreplacebindpage1bingotherClick", "a2h21.10261367.1.3", args);
			}
		}
	}

	/**
	 * Only 690 has a switch step, so nothing is logged for 589.
	 */
	private void statSwitchSuccess() {
		if (690 == mSNSBindErrorType) {
			HashMap<String, String> args = new HashMap<String, String>();
			args.put("tlSite", mTlSite);
			if (mWillDead) {
				Statistics.UIClick("page_lykAtbA-ykBbindpage2", "Ykreplacebindpage2TransvertSuccess", "a2h21.10261374.1.8", args);
			} else {
				Statistics.UIClick("page_lykAtbA-ykBbindpage1", "Ykreplacebindpage1TransvertSuccess", "a2h21.10261367.1.8", args);
			}
		}
	}

	private void statSwitchFail() {
		if (690 == mSNSBindErrorType) {
			HashMap<String, String> args = new HashMap<String, String>();
			args.put("tlSite", mTlSite);
			if (mWillDead) {
				Statistics.UIClick("page_lykAtbA-ykBbindpage2", "Ykreplacebindpage2TransvertFailure", "a2h21.10261374.1.9", args);
			} else {
				Statistics.UIClick("page_lykAtbA-ykBbindpage1", "Ykreplacebindpage1TransvertFailure", "a2h21.10261367.1.9", args);
			}
		}
	}


	private void showServiceDialog() {
		// Two-item list dialog: position 0 is the phone number and position 1 is online service.
		// Any item tap dismisses the dialog after acting.
		final PopupDialog dialog = new PopupDialog(getActivity(), 1);
		dialog.setTitle(getString(R.string.passport_contact_customer_service));
		dialog.setOneButtonStyle(true);
		dialog.setOKButtonText(getString(R.string.passport_dialog_close));
		final String phone = getString(R.string.passport_service_phone_bind);
		final String service = getString(R.string.passport_online_service);

		ArrayList<String> content = new ArrayList<String>();
		content.add(phone);
		content.add(service);
		dialog.setListText(content);

		dialog.setOKButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
					case 0://电话
						try {
							// ACTION_VIEW on a tel: URI opens the dialer with the number without
							// placing the call. A failure such as having no handler is only
							// logged.
							Uri uri = Uri.parse("tel:" + phone);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						} catch (Throwable e) {
							Logger.printStackTrace(e);
						}
						break;
					case 1://在线客服
						PassportConfig config = PassportManager.getInstance().getConfig();
						// Opens the configured online service address in a web fragment titled
						// with the service label.
						String onlineUrl = config.mOnlineService;
						MiscUtil.showWebFragment(getActivity(), onlineUrl, service);
						break;
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}


	/**
	 * Colors only the first match of target. Example: text "A bound to B" with target "B" gives
	 * start 11 and end 12, so only "B" is colored. Null text becomes empty, and an empty target or
	 * no match returns the text unchanged. A SpannableString passed in is modified in place and
	 * returned.
	 */
	private SpannableString genColorizedText(CharSequence text, String target, int color) {
		SpannableString spanStr;
		if (text instanceof SpannableString) {
			spanStr = (SpannableString) text;
		} else {
			spanStr = new SpannableString(text == null ? "" : text);
		}
		if (TextUtils.isEmpty(target)) {
			return spanStr;
		}

		int start = spanStr.toString().indexOf(target);
		if (start >= 0) {
			int end = start + target.length();
			spanStr.setSpan(new ForegroundColorSpan(color), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spanStr;
	}

	private SpannableString getHelpTips() {
		// Builds the help text, making the customer-service phrase inside it tappable to open
		// showServiceDialog.
		final int highlightColor = getResources().getColor(R.color.passport_theme_youku_button);
		String content = getString(R.string.passport_help_tips);
		SpannableString helpTips = new SpannableString(content);

		final String serviceText = getString(R.string.passport_contact_customer_service);
		int start = helpTips.toString().indexOf(serviceText);
		int end = start + serviceText.length();

		ClickableSpan serviceSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				showServiceDialog();
			}
		};
		helpTips.setSpan(serviceSpan, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

		// This second span only changes drawing: it sets the highlight color and clears the
		// underline flag on the linked phrase.
		UnderlineSpan underlineSpan = new UnderlineSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(highlightColor);
				ds.setUnderlineText(false);
			}
		};
		helpTips.setSpan(underlineSpan, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		return helpTips;
	}

	private void finishAndSendBindResult(int resultCode, String resultMsg) {
		// A detached fragment sends nothing, and the listener then gets no result.
		Activity activity = getActivity();
		if (activity == null) return;
		Intent intent = new Intent("com.youku.passport.BIND_RESULT");
		intent.putExtra("bindResultCode", resultCode);
		intent.putExtra("bindResultMsg", resultMsg);
		// LocalBroadcastManager delivers only to receivers registered in this process.
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
		if (isKillActivity) {
			activity.finish();
		} else {
			dismiss();
		}
	}

	/**
	 * Same broadcast as finishAndSendBindResult, but always finishes the activity whatever
	 * isKillActivity says.
	 */
	private void finishAndSendBindResultAndFinishActivity(int resultCode, String resultMsg) {
		Activity activity = getActivity();
		if (activity == null) return;
		Intent intent = new Intent("com.youku.passport.BIND_RESULT");
		intent.putExtra("bindResultCode", resultCode);
		intent.putExtra("bindResultMsg", resultMsg);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
		activity.finish();
	}

	/**
	 * Hides the overlay as a timeout, so a request that never answers does not lock the screen for
	 * good.
	 */
	private Runnable mHideWaitingTask = new Runnable() {
		@Override
		public void run() {
			if (mWaitingView != null) {
				mWaitingView.setVisibility(View.GONE);
			}
		}
	};

	@UiThread
	private void showWaiting() {
		if (mWaitingView != null) {
			// The pending hide is removed before posting again, so a repeated call restarts the 10
			// s (10 * 1000 ms) timer instead of leaving an earlier, shorter one.
			mWaitingView.removeCallbacks(mHideWaitingTask);
			mWaitingView.setVisibility(View.VISIBLE);
			mWaitingView.postDelayed(mHideWaitingTask, 10 * 1000);
		}
	}
}
