/*
 * Shows a logout alert like LogoutDialogFragment, with a third button whose label and target URL
 * come from the arguments. Confirm dismisses and opens the login screen when the app is in the
 * foreground, and cancel only dismisses. The third button logs a click and navigates with Nav to
 * the URL when it is non-empty, then dismisses. This class keeps its own static listener, separate
 * from LogoutDialogFragment's, and notifies it on every dismissal made through doDismiss.
 */
package com.youku.usercenter.passport.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.taobao.android.nav.Nav;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.listener.OnFragmentDismissListener;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.push.AccsLoginReceiver;
import com.youku.usercenter.passport.statistics.Statistics;

import java.util.HashMap;

public class LogoutDialogListButtonFragment extends BaseDialogFragment implements View.OnClickListener {
	/**
	 * Static and shared by every instance of this class; it is a different field from
	 * LogoutDialogFragment.mListener.
	 */
	public static OnFragmentDismissListener mListener;
	public static OnFragmentDismissListener getListener() {
		return mListener;
	}
	public static void setListener(OnFragmentDismissListener listener) {
		mListener = listener;
	}

	/**
	 * Argument keys for the extra button; the other three strings are read with literal keys equal
	 * to LogoutDialogFragment's constants.
	 */
	public final static String KEY_BUTTON_TEXT = "button_text";
	public final static String KEY_BUTTON_URL = "button_url";

	private String mTitle;
	private String mMessage;
	private String mSubMessage;
	private String mVipButtonText;
	private String mVipButtonUrl;

	private TextView mConfirm;
	private TextView mCancel;
	private TextView mNewVip;
	private TextView mTitleView;
	private TextView mContentView;
	private TextView mSubContentView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Bundle arguments = getArguments();
		if (arguments == null) {
			// With no arguments the dialog dismisses at once and still notifies the listener.
			doDismiss();
			return;
		}

		mTitle = arguments.getString("title");
		mMessage = arguments.getString("message");
		mSubMessage = arguments.getString("subMessage");
		mVipButtonText = arguments.getString(KEY_BUTTON_TEXT);
		mVipButtonUrl = arguments.getString(KEY_BUTTON_URL);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setContentView(R.layout.passport_logout_dialog_list_button_layout);
		// An outside touch cancels without going through doDismiss, so the listener is not told.
		dialog.setCanceledOnTouchOutside(true);

		initView(dialog);
		Statistics.PageSpm(getActivity(), "page_logoutalert_2", "a2h21.14658451", null);
		return dialog;
	}

	public void initView(Dialog dialog) {
		mNewVip = (TextView)dialog.findViewById(R.id.passport_button_new);
		mNewVip.setOnClickListener(this);
		mConfirm = (TextView)dialog.findViewById(R.id.passport_button_ok);
		mConfirm.setOnClickListener(this);
		mCancel = (TextView)dialog.findViewById(R.id.passport_button_cancel);
		mCancel.setOnClickListener(this);
		mTitleView = (TextView)dialog.findViewById(R.id.passport_title);
		mContentView = (TextView)dialog.findViewById(R.id.passport_dialog_message);
		mSubContentView = (TextView)dialog.findViewById(R.id.passport_dialog_sub_message);

		if (!TextUtils.isEmpty(mTitle) && mTitleView != null) {
			mTitleView.setText(mTitle);
		}

		if (!TextUtils.isEmpty(mMessage) && mContentView != null) {
			mContentView.setText(mMessage);
		}

		if (!TextUtils.isEmpty(mSubMessage) && mSubContentView != null) {
			mSubContentView.setText(mSubMessage);
		}

		// Without a button text argument the extra button keeps the layout's label but still
		// responds to clicks.
		if (!TextUtils.isEmpty(mVipButtonText) && mNewVip != null) {
			mNewVip.setText(mVipButtonText);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mConfirm) {
			Statistics.UIClick("page_logoutalert_2", "login", "a2h21.14658451.longin.1", null);
			doDismiss();
			// The login screen opens only if the foreground check passes and PassportManager has a
			// context.
			if (AccsLoginReceiver.isForground()) {
				if (PassportManager.getInstance().getContext() != null) {
					PassportManager.getInstance().startLoginActivity(PassportManager.getInstance().getContext(), "accs_logout");
				}
			}
		}  else if (v == mCancel) {
			Statistics.UIClick("page_logoutalert_2", "cancel", "a2h21.14658451.cancel.1", null);
			doDismiss();
		}  else if (v == mNewVip) {
			// With an empty URL the button just dismisses, with no click event and no navigation.
			if (!TextUtils.isEmpty(mVipButtonUrl)) {
				HashMap<String, String> property = new HashMap<String, String>();
				property.put("url", mVipButtonUrl);
				Statistics.UIClick("page_logoutalert_2", "url", "a2h21.14658451.url.1", property);
				// Navigation starts from the current activity before doDismiss runs.
				Nav.from(getActivity()).toUri(mVipButtonUrl);
			}
			doDismiss();
		}

	}

	/**
	 * Dismisses first, then notifies this class's static listener if set.
	 */
	protected void doDismiss() {
		dismiss();
		if (mListener != null) {
			mListener.onDismiss();
		}
	}
}
