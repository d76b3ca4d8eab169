/*
 * Shows a login invitation dialog described by a LoginArgument parcel and a "from" tag taken from
 * the fragment arguments. onCreateDialog binds the views through initData, which picks one of two
 * text and colour styles depending on whether a user is already logged in and starts up to three
 * image downloads: avatar, background and close icon. Each download builds a drawable in its
 * callback and applies it with runOnUiThread. The confirm button either logs in with an auth code
 * or hands the arguments to RelationManager. dismiss and onCancel broadcast
 * "action.login.userCancel" unless the hand-off cleared mNeedRedirect, and onDestroyView stops the
 * requests and nulls the views so late callbacks do nothing.
 */
package com.youku.usercenter.passport.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.tlog.adapter.AdapterForTLog;
import com.youku.passport.libs.LoginArgument;
import com.youku.passport.libs.LoginStyleUpdater;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.RelationManager;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.net.NetRequest;
import com.youku.usercenter.passport.statistics.Statistics;
import com.youku.usercenter.passport.util.MiscUtil;
import com.youku.usercenter.passport.util.SysUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginTipsDialog extends BaseDialogFragment implements View.OnClickListener, NetRequest.IRequestCallback {
	private static final String TAG = "YKLogin.LoginTipsDialog";

	private ImageView mCloseView;
	private Button mConfirmBtn;
	private TextView mContent;
	private TextView mDescView;
	private View mBgView;

	private LoginArgument mArgument;

	private ImageView mAvatarView;
	private NetRequest mNetRequest;
	private NetRequest mBgImageRequest;
	private NetRequest mCloseImageRequest;

	/**
	 * Starts true so every dismiss counts as a user cancel; only the non-authcode confirm path
	 * sets it to false, just before handing off to RelationManager.
	 */
	private boolean mNeedRedirect = true;

	private String mFrom;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Bundle arguments = getArguments();
		// Without arguments or a "login_args" parcel the dialog dismisses itself and mArgument
		// stays null; that dismiss also broadcasts a user cancel because mNeedRedirect is still
		// true.
		if (arguments == null) {
			dismiss();
			return;
		}

		mArgument = arguments.getParcelable("login_args");
		mFrom = arguments.getString("from");
		if (mArgument == null) {
			dismiss();
			return;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setContentView(R.layout.passport_login_tips_dialog);
		dialog.setCanceledOnTouchOutside(false);
		View root = dialog.getWindow().getDecorView();
		initData(root);
		setTopBg(root);
		return dialog;
	}
	
	private void setTopBg(View root) {
		final ImageView topBg = (ImageView) root.findViewById(R.id.passport_dialog_top_bg_view);
		// Posting defers the sizing until after layout, when getWidth returns the measured width
		// instead of 0.
		topBg.post(new Runnable() {
			@Override
			public void run() {
				// Scale the height to the measured width, keeping the design aspect ratio
				android.widget.FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) topBg.getLayoutParams();
				int wi = getResources().getDimensionPixelSize(R.dimen.passport_relation_dialog_top_bt_width);
				int hi = getResources().getDimensionPixelSize(R.dimen.passport_relation_dialog_top_bt_height);
				// Float division keeps the fraction: with an example width of 450 and design
				// dimensions of 300 by 100, this gives 450/300*100 = 150, where integer division
				// would give 100.
				layoutParams.height = (int) ((float)topBg.getWidth()/wi * hi);
				topBg.setImageDrawable(SysUtil.getDialogBgRes(getActivity()));
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Both page events can fire on one start, when a user is logged in and the login type is
		// "authcode_login".
		if (PassportManager.getInstance().isLogin()) {
			HashMap<String, String> property = new HashMap<String, String>();
			property.put("from", RelationManager.getInstance().getFrom());
			Statistics.PageSpm(getActivity(), "page_RelationInvitveLoginAlreadyLogin1", "a2h21.11121520", property);
		}
		// mArgument can be null here if onAttach found no parcel.
		if (mArgument != null && "authcode_login".equals(mArgument.loginType)) {
			HashMap<String, String> property = new HashMap<String, String>();
			property.put("from", RelationManager.getInstance().getFrom());
			Statistics.PageSpm(getActivity(), "page_RelationInvitveLoginPassVerify", "a2h21.11121516", property);
		}
	}

	private void initData(View root) {
		mAvatarView = (ImageView) root.findViewById(R.id.passport_portrait);

		mCloseView = (ImageView) root.findViewById(R.id.passport_close);
		mCloseView.setOnClickListener(this);
		mConfirmBtn = (Button) root.findViewById(R.id.passport_confirm);
		mConfirmBtn.setOnClickListener(this);
		mContent = (TextView) root.findViewById(R.id.passport_content);
		mDescView = (TextView) root.findViewById(R.id.passport_desc);
		mBgView = root.findViewById(R.id.passport_dialog_bg);

		mNetRequest = new NetRequest(getActivity().getApplicationContext());
		// The avatar download reports back to this fragment's own onSuccess/onFailure.
		mNetRequest.startRequest(mArgument.portrait, this);

		// Logged-in case: the style is rebuilt through the "change" setters, the title names the
		// invited account (displayName), the subtitle shows the currently logged-in user, and the
		// description line is made visible. The built style replaces mArgument.style, so later
		// code reads these values from it.
		if (PassportManager.getInstance().isLogin()) {
			mArgument.style = new LoginStyleUpdater(mArgument.style)
					.setChangeTitleText(getString(R.string.passport_login_invitation_tips_default))
					.setChangeSubTitleText(getString(R.string.passport_current_account_default))
					.setChangeBtnText(getString(R.string.passport_relation_switch_login_confirm))
					.setChangeTitleContent(mArgument.displayName)
					.setChangeSubTitleContent(MiscUtil.getCurrentLoginUserInfo())
					.setTitleColor(getResources().getColor(R.color.passport_family_v3_default_title_color))
					.setSubTitleColor(getResources().getColor(R.color.passport_family_v3_default_sub_title_color))
					.setBtnBgColor(getResources().getColor(R.color.passport_family_v3_default_button_bg_color))
					.setBtnTextColor(getResources().getColor(R.color.passport_family_v3_default_button_text_color))
					.setInputBgColor(getResources().getColor(R.color.passport_family_v3_default_input_bg_color))
					.setInputBorderColor(getResources().getColor(R.color.passport_family_v3_default_input_border_color))
					.setInputTextColor(getResources().getColor(R.color.passport_family_v3_default_title_color))
					.setRetryDefaultColor(getResources().getColor(R.color.passport_family_v3_default_sub_title_color))
					.setRetryHighlightColor(getResources().getColor(R.color.passport_family_v3_default_button_bg_color))
					.setVoiceCodeDefaultColor(getResources().getColor(R.color.passport_family_v3_default_sub_title_color))
					.setVoiceCodeHighlightColor(getResources().getColor(R.color.passport_family_v3_default_button_bg_color))
					.setChangeSubTitleColor(getResources().getColor(R.color.passport_family_v3_default_sub_title_color))
					.build();

			// The title string resource is filled with the style's title text and content, and the
			// content and title colour are also passed to MiscUtil.setBoldText.
			MiscUtil.setBoldText(
					mContent,
					getString(R.string.passport_login_invitation_tips, mArgument.style.changeTitleText,
							mArgument.style.changeTitleContent), mArgument.style.changeTitleContent,
					mArgument.style.titleIntColor);
			mDescView.setVisibility(View.VISIBLE);
			MiscUtil.setBoldText(
					mDescView,
					getString(R.string.passport_switch_account_tag, mArgument.style.changeSubTitleText,
							mArgument.style.changeSubTitleContent), mArgument.style.changeSubTitleContent,
					mArgument.style.changeSubTitleIntColor);
			mConfirmBtn.setText(mArgument.style.changeButtonText);
		} else {
			// Not logged in: the base title, subtitle and button setters are used, with the masked
			// mobile number as subtitle content. Only the title is rendered, and the description
			// line is hidden.
			mArgument.style = new LoginStyleUpdater(mArgument.style)
					.setTitleText(getString(R.string.passport_login_invitation_tips_default))
					.setSubTitleText(getString(R.string.passport_switch_account_default_text))
					.setBtnText(getString(R.string.passport_relation_switch_login_confirm))
					.setTitleContent(mArgument.displayName).setSubTitleContent(mArgument.maskMobile)
					.setTitleColor(getResources().getColor(R.color.passport_family_v3_default_title_color))
					.setSubTitleColor(getResources().getColor(R.color.passport_family_v3_default_sub_title_color))
					.setBtnBgColor(getResources().getColor(R.color.passport_family_v3_default_button_bg_color))
					.setBtnTextColor(getResources().getColor(R.color.passport_family_v3_default_button_text_color))
					.setInputBgColor(getResources().getColor(R.color.passport_family_v3_default_input_bg_color))
					.setInputBorderColor(getResources().getColor(R.color.passport_family_v3_default_input_border_color))
					.setInputTextColor(getResources().getColor(R.color.passport_family_v3_default_title_color))
					.setRetryDefaultColor(getResources().getColor(R.color.passport_family_v3_default_sub_title_color))
					.setRetryHighlightColor(getResources().getColor(R.color.passport_family_v3_default_button_bg_color))
					.setVoiceCodeDefaultColor(getResources().getColor(R.color.passport_family_v3_default_sub_title_color))
					.setVoiceCodeHighlightColor(getResources().getColor(R.color.passport_family_v3_default_button_bg_color))
					.setChangeSubTitleColor(getResources().getColor(R.color.passport_family_v3_default_sub_title_color))
					.build();

			MiscUtil.setBoldText(
					mContent,
					getString(R.string.passport_login_invitation_tips, mArgument.style.titleText,
							mArgument.style.titleContent), mArgument.style.titleContent, mArgument.style.titleIntColor);
			mConfirmBtn.setText(mArgument.style.buttonText);
			mDescView.setVisibility(View.GONE);
		}

		mConfirmBtn.setTextColor(mArgument.style.buttonTextIntColor);
		// The same colour is passed for both states of the state-list drawable, so the button
		// background looks the same whether pressed or not, with the dimension-resource corner
		// radius.
		mConfirmBtn.setBackgroundDrawable(MiscUtil.getStateListDrawable(mArgument.style.buttonBgIntColor,
				mArgument.style.buttonBgIntColor,
				getResources().getDimensionPixelSize(R.dimen.passport_text_bg_radius)));

		mConfirmBtn.setEnabled(true);
		mConfirmBtn.setOnClickListener(this);

		// The background and close-icon downloads run only when the style just built carries the
		// matching URL; otherwise the layout's own images stay.
		loadDialogBgImage();
		loadCloseImage();
	}

	private void loadDialogBgImage() {
		if (mArgument.style != null && !TextUtils.isEmpty(mArgument.style.backgroundImageUrl)) {
			mBgImageRequest = new NetRequest(getActivity().getApplicationContext());
			mBgImageRequest.startRequest(mArgument.style.backgroundImageUrl, new NetRequest.IRequestCallback(){
				@Override
				public void onSuccess(Map<String, List<String>> headers, final byte[] data) {
					final Activity activity = getActivity();
					if (activity != null) {
						final RoundedBitmapDrawable roundedDrawable = MiscUtil.createRoundCornerDrawable(getResources(), data,
								getResources().getDimensionPixelSize(R.dimen.passport_rect_radius),
								getResources().getDimensionPixelSize(R.dimen.passport_dialog_bg_height));

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// mBgView is not cleared in onDestroyView, unlike the other views,
								// so this check passes even after the view is torn down.
								if (mBgView != null) {
									mBgView.setBackgroundDrawable(roundedDrawable);
								}
							}
						});
					}
				}

				// A failed download is ignored and the layout's default background remains.
				@Override
				public void onFailure(int errorCode) {
				}
			});
		}
	}

	private void loadCloseImage() {
		if (mArgument.style != null && !TextUtils.isEmpty(mArgument.style.closeIconImageUrl)) {
			mCloseImageRequest = new NetRequest(getActivity().getApplicationContext());
			mCloseImageRequest.startRequest(mArgument.style.closeIconImageUrl, new NetRequest.IRequestCallback(){
				@Override
				public void onSuccess(Map<String, List<String>> headers, final byte[] data) {
					final Activity activity = getActivity();
					if (activity != null) {
						// Unlike the background, the close icon is built with 0 for both size
						// arguments.
						final RoundedBitmapDrawable roundedDrawable = MiscUtil.createRoundCornerDrawable(getResources(), data,
								0, 0);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// mCloseView is nulled in onDestroyView, so an icon that arrives
								// late is discarded.
								if (mCloseView != null) {
									mCloseView.setImageDrawable(roundedDrawable);
								}
							}
						});
					}
				}

				@Override
				public void onFailure(int errorCode) {
				}
			});
		}
	}
	@Override
	public void onClick(View v) {
		// Close sends a click event for the page matching the login type and then dismisses, which
		// broadcasts a user cancel because mNeedRedirect is untouched on this path.
		if (mCloseView == v) {
			if ("authcode_login".equals(mArgument.loginType)) {
				HashMap<String, String> property = new HashMap<String, String>();
				property.put("from", mFrom);
				Statistics.UIClick("page_RelationInvitveLoginPassVerify", "page_RelationInvitveLoginPassVerifyClickClose", "a2h21.11121516.1.2", property);
			} else {
				HashMap<String, String> property = new HashMap<String, String>();
				property.put("from", mFrom);
				Statistics.UIClick("page_RelationInvitveLoginAlreadyLogin1", "page_RelationInvitveLoginAlreadyLogin1Close", "a2h21.11121520.1.2", property);
			}
			dismiss();
		} else if (mConfirmBtn == v) {
			// Any current session is logged out first, whichever login path follows.
			if (PassportManager.getInstance().isLogin()) {
				PassportManager.getInstance().logout(mFrom);
			}
			if ("authcode_login".equals(mArgument.loginType)) {
				HashMap<String, String> property = new HashMap<String, String>();
				property.put("from", mFrom);
				Statistics.UIClick("page_RelationInvitveLoginPassVerify", "page_RelationInvitveLoginPassVerifyClickConfirm", "a2h21.11121516.1.1", property);

				// The auth-code path does not dismiss the dialog here; with an empty authCode
				// nothing but an error log happens, so the dialog stays open after the logout
				// above.
				if (!TextUtils.isEmpty(mArgument.authCode)) {
					PassportManager.getInstance().getService(

							).loginByAuthCode(RelationManager.getInstance().getCallback(), mArgument.authCode);
				} else {
					AdapterForTLog.loge(TAG, "Recommend login fail, authCode is empty");
				}
			} else {
				HashMap<String, String> property = new HashMap<String, String>();
				property.put("from", mFrom);
				Statistics.UIClick("page_RelationInvitveLoginAlreadyLogin1", "page_RelationInvitveLoginAlreadyLogin1ClickConfirm", "a2h21.11121520.1.1", property);
				// Cleared before dismiss so the overridden dismiss skips the cancel broadcast; the
				// full arguments bundle, not just mArgument, goes to RelationManager.
				mNeedRedirect = false;
				RelationManager.getInstance().handleLoginType(getArguments());
				dismiss();
			}
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Report a user cancel unless the login was handed off to the relation flow
		if (mNeedRedirect) {
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("action.login.userCancel"));
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("action.login.userCancel"));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Each request has its listener removed and is stopped, so no callback reaches this
		// fragment after its views are gone. The nulled views turn any already-posted UI runnable
		// into a no-op.
		if (mNetRequest != null) {
			mNetRequest.setListener(null);
			mNetRequest.stop();
			mNetRequest = null;
		}
		mCloseView = null;
		mConfirmBtn = null;
		mContent = null;
		mDescView = null;
		mArgument = null;
		mAvatarView = null;
		if(mBgImageRequest != null){
			mBgImageRequest.setListener(null);
			mBgImageRequest.stop();
			mBgImageRequest = null;
		}
		if(mCloseImageRequest != null){
			mCloseImageRequest.setListener(null);
			mCloseImageRequest.stop();
			mCloseImageRequest = null;
		}
	}

	@Override
	public void onSuccess(Map<String, List<String>> headers, final byte[] data) {
		final Activity activity = getActivity();
		if (activity != null) {
			final RoundedBitmapDrawable roundedDrawable = MiscUtil.createRoundedDrawable(getResources(), data);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mAvatarView != null) {
						mAvatarView.setImageDrawable(roundedDrawable);
					}
				}
			});
		}
	}

	@Override
	public void onFailure(int errorCode) {
	}

}
