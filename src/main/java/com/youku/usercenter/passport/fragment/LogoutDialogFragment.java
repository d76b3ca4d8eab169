/*
 * Shows a logout alert whose title, message and sub-message come from optional string arguments.
 * Confirm dismisses and, if AccsLoginReceiver reports the app in the foreground, opens the login
 * screen with source "accs_logout"; cancel just dismisses. A static listener shared by all
 * instances is told of each dismissal made through doDismiss.
 */
package com.youku.usercenter.passport.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.listener.OnFragmentDismissListener;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.push.AccsLoginReceiver;
import com.youku.usercenter.passport.statistics.Statistics;

public class LogoutDialogFragment extends BaseDialogFragment implements View.OnClickListener {
	/**
	 * Static, so it is shared by every instance and outlives each dialog; the listener set last is
	 * the one notified.
	 */
	public static OnFragmentDismissListener mListener;
	public static OnFragmentDismissListener getListener() {
		return mListener;
	}
	public static void setListener(OnFragmentDismissListener listener) {
		mListener = listener;
	}

	/**
	 * Bundle keys that the caller uses for the strings read in onAttach.
	 */
	public final static String KEY_TITLE = "title";
	public final static String KEY_MESSAGE = "message";
	public final static String KEY_SUB_MESSAGE = "subMessage";

	private String mTitle;
	private String mMessage;
	private String mSubMessage;

	private TextView mConfirm;
	private TextView mCancel;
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

		mTitle = arguments.getString(KEY_TITLE);
		mMessage = arguments.getString(KEY_MESSAGE);
		mSubMessage = arguments.getString(KEY_SUB_MESSAGE);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setContentView(R.layout.passport_logout_dialog_layout);
		// An outside touch cancels through the framework and not through doDismiss, so mListener
		// is not notified on that path.
		dialog.setCanceledOnTouchOutside(true);

		initView(dialog);
		Statistics.PageSpm(getActivity(), "page_logoutalert_1", "a2h21.14658448", null);
		return dialog;
	}

	public void initView(Dialog dialog) {
		mConfirm = (TextView)dialog.findViewById(R.id.passport_button_ok);
		mConfirm.setOnClickListener(this);
		mCancel = (TextView)dialog.findViewById(R.id.passport_button_cancel);
		mCancel.setOnClickListener(this);
		mTitleView = (TextView)dialog.findViewById(R.id.passport_title);
		mContentView = (TextView)dialog.findViewById(R.id.passport_dialog_message);
		mSubContentView = (TextView)dialog.findViewById(R.id.passport_dialog_sub_message);

		// A null or empty value leaves the layout's default text in that view.
		if (!TextUtils.isEmpty(mTitle) && mTitleView != null) {
			mTitleView.setText(mTitle);
		}

		if (!TextUtils.isEmpty(mMessage) && mContentView != null) {
			mContentView.setText(mMessage);
		}

		if (!TextUtils.isEmpty(mSubMessage) && mSubContentView != null) {
			mSubContentView.setText(mSubMessage);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mConfirm) {
			Statistics.UIClick("page_logoutalert_1", "login", "a2h21.14658448.login.1", null);
			doDismiss();
			// The login screen opens only when both the foreground check and a non-null
			// PassportManager context hold; otherwise confirm just dismisses.
			if (AccsLoginReceiver.isForground()) {
				if (PassportManager.getInstance().getContext() != null) {
					PassportManager.getInstance().startLoginActivity(PassportManager.getInstance().getContext(), "accs_logout");
				}
			}
		}  else if (v == mCancel) {
			Statistics.UIClick("page_logoutalert_1", "cancel", "a2h21.14658448.cancel.1", null);
			doDismiss();
		} 
	}

	/**
	 * Dismisses first, then notifies the static listener if one is set.
	 */
	protected void doDismiss() {
		dismiss();
		if (mListener != null) {
			mListener.onDismiss();
		}
	}
}
