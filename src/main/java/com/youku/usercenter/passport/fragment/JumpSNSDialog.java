/*
 * Shows a dialog that invites the user to log in through one third-party site named in the login
 * arguments, then runs that site's login through SNSLoginHelper. onAttach reads the arguments and
 * the site, and onCreateDialog binds the views and calls initData. initData fills the texts from a
 * style built with LoginStyleUpdater, starts up to three image downloads (avatar, background,
 * close icon) and registers for Taobao login events. Download callbacks switch to the UI thread
 * and check the view field before using it, since onDestroyView stops the requests and clears
 * state. SNS results arrive through the ICallback methods and Taobao results through the listener
 * methods, and a success dismisses the dialog.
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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.tlog.adapter.AdapterForTLog;
import com.youku.passport.libs.LoginArgument;
import com.youku.passport.libs.LoginRecord;
import com.youku.passport.libs.LoginStyleUpdater;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.PassportPreference;
import com.youku.usercenter.passport.PassportService;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.component.SNSLoginHelper;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.net.NetRequest;
import com.youku.usercenter.passport.result.SNSLoginResult;
import com.youku.usercenter.passport.statistics.Statistics;
import com.youku.usercenter.passport.util.MiscUtil;
import com.youku.usercenter.passport.util.SysUtil;
import com.youku.usercenter.passport.view.LoadingButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 授权其他第三方sns登陆dialog
 */
public class JumpSNSDialog extends BaseDialogFragment
        implements NetRequest.IRequestCallback, View.OnClickListener, ICallback<SNSLoginResult>,
                   PassportService.TaobaoLoginListener {

    private static final String TAG = "YKLogin.JumpSNSDialog";

    private ImageView mAvatarView;//头像
    private TextView mContent;   //内容提示
    private LoadingButton mConfirmBtn;  //确认按钮

    /**
     * Avatar download; this dialog itself is its callback, so the result lands in onSuccess(Map,
     * byte[]).
     */
    private NetRequest mNetRequest;
    /**
     * Built in initData; onClick and onActivityResult rely on it being set there.
     */
    protected SNSLoginHelper mSNSLoginHelper;
    protected Activity mAttachedActivity;

    /**
     * Parcelable taken from the "login_args" key; nulled in onDestroyView, which is why
     * onSuccess(SNSLoginResult) checks it.
     */
    private LoginArgument mArgument;
    private String mFrom;
    /**
     * Site key taken from extInfo "tlsite", such as "wechat" or "taobao". It picks the icon and is
     * passed to dispatchSNSLogin.
     */
    private String mTlSite;
    private View mBgView;
    private ImageView mCloseView;
    /**
     * Optional downloads, started only when the style carries a URL; each is stopped and released
     * in onDestroyView.
     */
    private NetRequest mCloseImageRequest;
    private NetRequest mBgImageRequest;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mAttachedActivity = activity;
        // A missing bundle or a missing or non-String "tlsite" leaves nothing to show, so the
        // dialog dismisses itself. initData repeats the check because onCreateDialog can still run
        // after this dismiss.
        Bundle bundle = getArguments();
        if (bundle == null) {
            dismiss();
            return;
        }
        mArgument = bundle.getParcelable("login_args");
        mFrom = bundle.getString("from");
        if (mArgument != null && mArgument.extInfo != null) {
            Object object = mArgument.extInfo.get("tlsite");
            if (object instanceof String) {
                mTlSite = (String) object;
            }
        }
        if (TextUtils.isEmpty(mTlSite)) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.passport_jump_thirdpart_dialog);
        dialog.setCanceledOnTouchOutside(false);
        mBgView = dialog.findViewById(R.id.passport_dialog_frame);
        mCloseView = (ImageView) dialog.findViewById(R.id.passport_close);
        mCloseView.setOnClickListener(this);
        mAvatarView = (ImageView) dialog.findViewById(R.id.passport_portrait);
        mContent = (TextView) dialog.findViewById(R.id.passport_content);
        mConfirmBtn = (LoadingButton) dialog.findViewById(R.id.passport_confirm);
        mConfirmBtn.setOnClickListener(this);
        initData();
        setTopBg(dialog);
        return dialog;
    }

    /**
     * Scales the top image's height to the width it actually gets, keeping the ratio of the two
     * dimension resources.
     */
    private void setTopBg(final Dialog dialog) {
        final ImageView topBg = (ImageView) dialog.findViewById(R.id.passport_dialog_top_bg_view);
        // Posted so the view has been measured; before layout getWidth() would be 0 and the height
        // would come out as 0.
        topBg.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = topBg.getLayoutParams();
                // The cast assumes the top image sits directly in a FrameLayout in the dialog
                // layout.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) params;
                int originalWidth = JumpSNSDialog.this.getResources()
                        .getDimensionPixelSize(R.dimen.passport_relation_dialog_top_bt_width);
                int originalHeight = JumpSNSDialog.this.getResources()
                        .getDimensionPixelSize(R.dimen.passport_relation_dialog_top_bt_height);
                // Float division keeps the ratio exact. For example, a 900 px width with a 300×100
                // design size gives 900/300·100 = 300 px.
                float height = ((float) topBg.getWidth() / originalWidth) * originalHeight;
                lp.height = (int) height;
                topBg.setImageDrawable(SysUtil.getDialogBgRes(JumpSNSDialog.this.getActivity()));
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // Same guard as onAttach, in case the dialog is created after that dismiss.
        if (mArgument == null || TextUtils.isEmpty(mTlSite)) {
            dismiss();
            return;
        }

        final String tlName = SysUtil.getTlName(getActivity(), mTlSite);

        // Any site not listed here keeps the avatar image set in the layout file.
        if (mTlSite.equals("wechat")) {
            mAvatarView.setImageResource(R.drawable.passport_login_mm_youku);
        } else if (mTlSite.equals("qzone")) {
            mAvatarView.setImageResource(R.drawable.passport_login_qq_youku);
        } else if (mTlSite.equals("sina")) {
            mAvatarView.setImageResource(R.drawable.passport_login_weibo_youku);
        } else if (mTlSite.equals("alipay")) {
            mAvatarView.setImageResource(R.drawable.passport_login_dialog_alipay_middle);
        } else if (mTlSite.equals("taobao")) {
            mAvatarView.setImageResource(R.drawable.passport_login_dialog_taobao_middle);
        }

        // Replaces the style with one built on top of the caller's style and these default strings
        // and colors. The texts and colors read below come from this built style.
        mArgument.style = new LoginStyleUpdater(mArgument.style)
                .setTitleText(getString(R.string.passport_auth_confirm))
                .setSubTitleText(getString(R.string.passport_switch_account_default_text))
                .setBtnText(getString(R.string.passport_auth_confirm))
                .setTitleContent(mArgument.displayName)
                .setSubTitleContent(mArgument.maskMobile)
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

        String nickname = getTlsitenickname();

        /** 内容文本 **/
        String content = getString(R.string.passport_recommend_third_part_login, tlName, nickname, mArgument.style.titleText);
        /** 按钮文本 **/
        String buttonText = getString(R.string.passport_sns_login_btn_text, tlName, mArgument.style.buttonText);

        mContent.setText(content);
        // Makes the nickname part of the content bold, in the style's title color.
        MiscUtil.setBoldText(mContent, content, nickname, mArgument.style.titleIntColor);
        mConfirmBtn.setText(buttonText);
        mConfirmBtn.setTextColor(mArgument.style.buttonTextIntColor);
        mConfirmBtn.setBackgroundDrawable(
                MiscUtil.getStateListDrawable(mArgument.style.buttonBgIntColor, mArgument.style.buttonBgIntColor,
                        getResources().getDimensionPixelSize(R.dimen.passport_text_bg_radius)));
        mConfirmBtn.setEnabled(true);
        mConfirmBtn.setOnClickListener(this);

        //加载头像
        mNetRequest = new NetRequest(getActivity().getApplicationContext());
        // The portrait URL comes straight from the arguments. If it fails, the avatar keeps the
        // site icon chosen above.
        mNetRequest.startRequest(mArgument.portrait, this);

        loadDialogBgImage();
        loadCloseImage();

        // Uses the Activity saved in onAttach, not getActivity(), so the helper gets the activity
        // the dialog was attached to.
        mSNSLoginHelper = new SNSLoginHelper(mAttachedActivity, mFrom);

        // Listens for Taobao login events so onLoginSuccess can close the dialog. If registration
        // throws, the whole host activity is finished, not just the dialog.
        try {
            PassportManager.getInstance().getService().registerTaobaoLoginListener(this);
        } catch (Throwable e) {
            e.printStackTrace();
            getActivity().finish();
        }

    }

    private void loadDialogBgImage() {
        // With no style or no background URL the layout's own background stays.
        if (mArgument.style == null || TextUtils.isEmpty(mArgument.style.backgroundImageUrl)) {
            return;
        }

        mBgImageRequest = new NetRequest(getActivity().getApplicationContext());
        mBgImageRequest.startRequest(mArgument.style.backgroundImageUrl, new NetRequest.IRequestCallback() {
            @Override
            public void onSuccess(final Map<String, List<String>> headers, final byte[] data) {
                // The response may arrive after the dialog has left its activity; the null check
                // skips all work in that case.
                Activity activity = JumpSNSDialog.this.getActivity();
                if (activity != null) {

                    // The drawable is built before switching threads, so only the
                    // setBackgroundDrawable call runs on the UI thread.
                    final RoundedBitmapDrawable roundedDrawable = MiscUtil.createRoundCornerDrawable(getResources(), data,
                            JumpSNSDialog.this.getResources().getDimensionPixelSize(R.dimen.passport_rect_radius),
                            JumpSNSDialog.this.getResources()
                                    .getDimensionPixelSize(R.dimen.passport_dialog_bg_height));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the field at run time, so a view cleared by then is simply
                            // skipped.
                            View view = mBgView;
                            if (view != null) {
                                view.setBackgroundDrawable(roundedDrawable);
                            }
                        }
                    });
                }
            }

            // A failed download is ignored and the default background remains.
            @Override
            public void onFailure(int statusCode) {

            }
        });
    }

    private void loadCloseImage() {
        // Skipped when the style has no close icon URL, which leaves the close image from the
        // layout.
        if (mArgument.style == null || TextUtils.isEmpty(mArgument.style.closeIconImageUrl)) {
            return;
        }
        mCloseImageRequest = new NetRequest(getActivity().getApplicationContext());
        mCloseImageRequest.startRequest(mArgument.style.closeIconImageUrl, new NetRequest.IRequestCallback() {
            @Override
            public void onSuccess(final Map<String, List<String>> headers, final byte[] data) {
                Activity activity = JumpSNSDialog.this.getActivity();
                if (activity != null) {

                    // Passing 0 for both the radius and the height builds the drawable from the
                    // downloaded bytes without the background's corner and height values.
                    final RoundedBitmapDrawable roundedDrawable =
                            MiscUtil.createRoundCornerDrawable(getResources(), data, 0, 0);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageView view = mCloseView;
                            if (view != null) {
                                view.setImageDrawable(roundedDrawable);
                            }
                        }
                    });
                }
            }

            // On failure the close button keeps its layout image.
            @Override
            public void onFailure(int statusCode) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports a page view tagged with the entry point and the site each time the dialog
        // becomes visible.
        HashMap<String, String> args = new HashMap<>();
        args.put("from", mFrom);
        args.put("tlsite", mTlSite);
        Statistics.PageSpm(getActivity(), "page_RelationInvitveLoginDesignatedThirdparty",
                "a2h21.11121519", args);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is removed before stop() so a late response can no longer reach this
        // dialog.
        if (mNetRequest != null) {
            mNetRequest.setListener(null);
            mNetRequest.stop();
            mNetRequest = null;
        }
        mContent = null;
        mAvatarView = null;
        mConfirmBtn = null;
        // Clearing these makes later SNS callbacks skip writing a login record.
        mArgument = null;
        mTlSite = null;

        try {
            // Pairs with the registration in initData. It is wrapped the same way, and a failure
            // here is only printed.
            PassportManager.getInstance().getService().unregisterTaobaoLoginListener(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (mBgImageRequest != null) {
            mBgImageRequest.setListener(null);
            mBgImageRequest.stop();
            mBgImageRequest = null;
        }

        if (mCloseImageRequest != null) {
            mCloseImageRequest.setListener(null);
            mCloseImageRequest.stop();
            mCloseImageRequest = null;
        }
    }

    @Override
    public void onSuccess(Map<String, List<String>> headers, byte[] data) {
        Activity activity = getActivity();
        if (activity != null) {
            final RoundedBitmapDrawable roundedDrawable = MiscUtil.createRoundedDrawable(getResources(), data);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageView imageView = mAvatarView;
                    if (imageView != null) {
                        imageView.setImageDrawable(roundedDrawable);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The close button dismisses and then logs a close click. The dismiss also triggers
        // onDismiss, which sends the cancel broadcast.
        if (mCloseView == v) {
            dismiss();
            HashMap<String, String> args = new HashMap<>();
            args.put("from", mFrom);
            args.put("tlsite",mTlSite);
            Statistics.UIClick("page_RelationInvitveLoginDesignatedThirdparty",
                    "page_RelationInvitveLoginDesignatedThirdpartyClickClose","a2h21.11121519.1.2",args);
        } else if (mConfirmBtn == v) {
            HashMap<String, String> args = new HashMap<>();
            args.put("from", mFrom);
            args.put("tlsite",mTlSite);
            Statistics.UIClick("page_RelationInvitveLoginDesignatedThirdparty",
                    "page_RelationInvitveLoginDesignatedThirdpartyClickLogin","a2h21.11121519.1.1",args);
            // Starts the login for the site this dialog was opened for. Its result returns through
            // onActivityResult and then onSuccess or onFailure.
            mSNSLoginHelper.dispatchSNSLogin(mTlSite);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Intent intent = new Intent("action.login.userCancel");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Intent intent = new Intent("action.login.userCancel");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    @Override
    public void onSuccess(SNSLoginResult result) {
        Activity activity = getActivity();
        int resultCode = result.getResultCode();
        if (resultCode == 0) {
            dismiss();

            if (mArgument != null) {
                LoginRecord loginRecord = new LoginRecord();
                loginRecord.loginTime = System.currentTimeMillis();
                loginRecord.loginType = mArgument.loginType;

                // Uses the activity fetched at the start of this method, which may already be null
                // by this point.
                PassportPreference.getInstance(activity).setLoginRecord(loginRecord);
            }

        } else {
            // 登录失败
            if (activity != null) {
                // The 2 is passed through unchanged as SysUtil's toast duration argument.
                SysUtil.showQuickToast(activity.getApplicationContext(), result.getResultMsg(), 2);
            }
        }
    }

    @Override
    public void onFailure(SNSLoginResult t) {
        Activity activity = getActivity();
        if (activity != null) {
            SysUtil.showQuickToast(activity.getApplicationContext(), t.getResultMsg(), 2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AdapterForTLog.logd(TAG,
                "requestCode:" + requestCode + ", resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        mSNSLoginHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the "tlsiteNickname" extra, or "" when extInfo is null or the value is null or
     * empty, so the format string never receives null.
     */
    private String getTlsitenickname() {
        String nickname = "";
        HashMap<String, Object> extInfo = mArgument.extInfo;
        if (extInfo != null) {
            nickname = (String) extInfo.get("tlsiteNickname");
            if (TextUtils.isEmpty(nickname)) {
                nickname = "";
            }
        }

        return nickname;
    }

    @Override
    public void onLoginSuccess(boolean isManual) {
        dismiss();
    }

    @Override
    public void onLoginCancel(int code) {

    }

    @Override
    public void onLoginFail() {

    }

    @Override
    public void onFailure(int loginStatus) {

    }
}
