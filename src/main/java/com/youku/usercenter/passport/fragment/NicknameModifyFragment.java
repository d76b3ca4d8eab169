/*
 * Shows a nickname screen for a logged-in user and lets them adopt a suggested nickname, keep
 * their current one or edit it on a web page. onAttach closes the screen at once for a logged-out
 * user; otherwise it reads tips, source, last nickname and dialog type from the arguments, and
 * initView builds the views for that type. Confirming either broadcasts the unchanged nickname
 * locally or submits a change through havanaChangeNick. All network callbacks switch to the UI
 * thread before they touch views. While the refresh image or the confirm button is loading, repeat
 * clicks, close and back are ignored.
 */
package com.youku.usercenter.passport.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.user.mobile.callback.RpcRequestCallback;
import com.ali.user.mobile.log.AppMonitorAdapter;
import com.ali.user.mobile.model.UrlParam;
import com.ali.user.mobile.navigation.NavigatorServiceImpl;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.rpc.h5.MtopAccountCenterUrlResponseData;
import com.ali.user.mobile.url.model.AccountCenterParam;
import com.ali.user.mobile.url.service.impl.UrlFetchServiceImpl;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.activity.YKWebViewActivity;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.data.PassportData;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.result.GetPhraseResult;
import com.youku.usercenter.passport.result.Result;
import com.youku.usercenter.passport.result.UserInfo;
import com.youku.usercenter.passport.statistics.Statistics;
import com.youku.usercenter.passport.util.ImageLoader;
import com.youku.usercenter.passport.util.SysUtil;
import com.youku.usercenter.passport.view.LoadingButton;
import com.youku.usercenter.passport.view.LoadingImage;

import java.util.HashMap;

public class NicknameModifyFragment extends BaseFragment implements View.OnClickListener {

    private ImageView mCloseView;
    private ImageView mAvatarView;
    private TextView mCurNicknameView;
    private TextView mTipsView;
    private TextView mFetchedNicknameView;
    private LoadingImage mRefreshNicknameView;
    private TextView mModifyBySelfButton;
    private LoadingButton mModifyConfirmButton;
    private TextView mErrorInfoView;

    /**
     * Custom tip text from the arguments; when non-empty it replaces the per-type default tip in
     * initViewsForType.
     */
    private String mTips;
    /**
     * Source tag, forwarded to getPhrase and added as "from" to every click statistic.
     */
    private String mFrom;
    /**
     * Shown only in the login type, as the remind text for the previous nickname.
     */
    private String mLastNickName;
    /**
     * Selects the branch in initViewsForType and whether switchErrorOrCurNick may re-show the
     * current nickname row; any unknown string is handled like TYPE_NORMAL.
     */
    @NickNameDialogType
    private String mType = NickNameDialogType.TYPE_NORMAL;

    public static final String EXTRA_NICKNAME_MODIFY_TIPS = "nickname_modify_tips";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_LAST_NICKNAME = "last_nickname";
    public static final String EXTRA_DIALOG_TYPE = "dialog_type";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A logged-out user gets the screen dismissed before the arguments are read, so every
        // field keeps its default value.
        if (!PassportManager.getInstance().isLogin()) {
            dismiss();
            return;
        }
        Bundle args = getArguments();
        if (args != null) {
            mTips = args.getString(EXTRA_NICKNAME_MODIFY_TIPS);
            mFrom = args.getString(EXTRA_FROM);
            mLastNickName = args.getString(EXTRA_LAST_NICKNAME);
            // The two-argument getString returns TYPE_NORMAL when the key is absent or mapped to
            // null, so mType is not null after this line.
            mType = args.getString(EXTRA_DIALOG_TYPE, NickNameDialogType.TYPE_NORMAL);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation of passport_nickname_modify is delegated to the base fragment, and the
        // inflated root is what initView later searches as mRootView.
        return super.getRootView(inflater, container, R.layout.passport_nickname_modify);
    }

    @Override
    protected void initView() {
        super.initView();

        mCloseView = (ImageView) mRootView.findViewById(R.id.passport_nickname_modify_close);
        mAvatarView = (ImageView) mRootView.findViewById(R.id.passport_nickname_modify_cur_avatar);
        mCurNicknameView = (TextView) mRootView.findViewById(R.id.passport_cur_nickname);
        mTipsView = (TextView) mRootView.findViewById(R.id.passport_nickname_modify_tips);
        mFetchedNicknameView = (TextView) mRootView.findViewById(R.id.passport_new_nickname);
        mRefreshNicknameView = (LoadingImage) mRootView.findViewById(R.id.passport_nickname_loading);
        mModifyBySelfButton = (TextView) mRootView
                .findViewById(R.id.passport_modify_nickname_by_self);
        mModifyConfirmButton = (LoadingButton) mRootView
                .findViewById(R.id.passport_modify_nickname_confirm);
        mErrorInfoView = (TextView) mRootView.findViewById(R.id.passport_nickname_modify_error_info);

        mCloseView.setOnClickListener(this);
        mRefreshNicknameView.setOnClickListener(this);
        mModifyBySelfButton.setOnClickListener(this);
        mModifyConfirmButton.setOnClickListener(this);

        // Runs last, because it writes into the views looked up above and may start fetchNickName,
        // which drives mRefreshNicknameView.
        initViewsForType();
    }

    private void initViewsForType() {
        // The avatar and candidate nickname come from the current user info; onAttach only
        // proceeds when the user is logged in.
        UserInfo info = PassportManager.getInstance().getUserInfo();
        ImageLoader.getInstance().load(mAvatarView, info.mAvatarUrl);
        mModifyConfirmButton.setText(getString(R.string.passport_nickname_use_this));
        mModifyConfirmButton.setDefaultText(getString(R.string.passport_nickname_use_this));
        String tips = null;
        // Login and register types use the current nickname as the candidate without a network
        // call, and set the default dialog tip. The normal type instead shows the current nickname
        // and requests a fresh phrase, leaving tips null.
        if (NickNameDialogType.TYPE_LOGIN.equals(mType)) {
            mCurNicknameView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mLastNickName)) {
                mCurNicknameView.setText(getString(R.string.passport_last_nickname_remind_text, mLastNickName));
            } else {
                mCurNicknameView.setText(null);
            }
            mFetchedNicknameView.setText(info.mNickName);
            tips = getString(R.string.passport_nickname_dialog_tips);
        } else if (NickNameDialogType.TYPE_REGISTER.equals(mType)) {
            mCurNicknameView.setVisibility(View.GONE);
            mFetchedNicknameView.setText(info.mNickName);
            tips = getString(R.string.passport_nickname_dialog_tips);
        } else {
            mCurNicknameView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(info.mNickName)) {
                mCurNicknameView.setText(getString(R.string.passport_cur_nickname_remind_text, info.mNickName));
            } else {
                mCurNicknameView.setText(null);
            }
            fetchNickName();
        }

        // For example, a normal-type screen opened with tips "Pick a name" shows that text. A
        // normal-type screen with no tips argument leaves the tip view's layout text untouched,
        // because tips is still null.
        if (!TextUtils.isEmpty(mTips)) {
            tips = mTips;
        }
        if (!TextUtils.isEmpty(tips)) {
            mTipsView.setText(tips);
        }
    }

    /**
     * With error true, the message replaces the current nickname row. With error false, the error
     * view is hidden and the row comes back, except in the register type, where initViewsForType
     * hid it for good.
     */
    private void switchErrorOrCurNick(boolean error, String errorMsg) {
        if (error) {
            mCurNicknameView.setVisibility(View.GONE);
            mErrorInfoView.setVisibility(View.VISIBLE);
            mErrorInfoView.setText(errorMsg);
        } else {
            mErrorInfoView.setVisibility(View.GONE);
            if (!NickNameDialogType.TYPE_REGISTER.equals(mType)) {
                mCurNicknameView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Statistics.PageSpm(getActivity(), "page_modifynickname", "a2h21.9033291", null);
    }

    /**
     * Starts the loading spinner that stops confirm, refresh, close and back until the callback
     * finishes. The result is applied on the UI thread, and only while the fragment still has an
     * activity that is not finishing.
     */
    private void fetchNickName() {
        mRefreshNicknameView.startLoading();
        PassportManager.getInstance().getPhrase(new ICallback<GetPhraseResult>() {
            @Override
            public void onSuccess(final GetPhraseResult aResult) {
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!activity.isFinishing()) {
                                // An empty phrase keeps the previous candidate text, but the
                                // request still counts as a success and clears any error.
                                if (!TextUtils.isEmpty(aResult.mPhrase)) {
                                    mFetchedNicknameView.setText(aResult.mPhrase);
                                }
                                mRefreshNicknameView.stopLoading();
                                switchErrorOrCurNick(false, null);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(final GetPhraseResult aResult) {
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!activity.isFinishing()) {
                                // On failure the old candidate stays in place, so confirm can
                                // still submit it; only the error message is shown.
                                mRefreshNicknameView.stopLoading();
                                switchErrorOrCurNick(true, aResult.getResultMsg());
                            }
                        }
                    });
                }
            }
        }, mFrom);
    }

    @Override
    public void onClick(View v) {
        // Each branch matches the clicked view by identity against the fields set in initView.
        if (mCloseView == v) {
            onBackPressed();
        } else if (mRefreshNicknameView == v) {
            // Ignoring taps during a load keeps phrase requests from overlapping and avoids a
            // second statistics event.
            if (mRefreshNicknameView.isLoading()) {
                return;
            }
            HashMap<String, String> args = new HashMap<>();
            args.put("from", mFrom);
            Statistics.UIClick("page_modifynickname",
                    "YKPagemodifynicknaClickExchangeButton",
                    "a2h21.9033291.1.2", args);
            fetchNickName();
        } else if (mModifyBySelfButton == v) {
            goTbmpcH5();
        } else if (mModifyConfirmButton == v) {
            if (mRefreshNicknameView.isLoading() || TextUtils.isEmpty(mFetchedNicknameView.getText().toString())) {
                // 正在刷新或昵称为空，返回
                return;
            }
            // A second tap while a change request is running is dropped, so havanaChangeNick is
            // sent only once per attempt.
            if (mModifyConfirmButton.isLoading()) {
                return;
            }
            HashMap<String, String> args = new HashMap<>();
            args.put("from", mFrom);
            Statistics.UIClick("page_modifynickname",
                    "YKPagemodifynicknaClickConfirmButton",
                    "a2h21.9033291.1.4", args);
            // When the candidate equals the stored nickname, nothing needs to change on the
            // server. For example, in the register type the candidate starts as info.mNickName, so
            // tapping confirm at once takes this branch and only broadcasts.
            UserInfo userInfo = PassportManager.getInstance().getUserInfo();
            //没有提交修改前，如果点击了使用这个ID的话，直接回传
            if (userInfo != null && TextUtils.equals(mFetchedNicknameView.getText().toString(),
                    userInfo.mNickName)) {
                //返回昵称
                dismiss();
                // Listeners registered with LocalBroadcastManager for this action receive the
                // nickname in the "nickname" extra.
                Intent intent = new Intent("passport_nickname_modified_successed");
                intent.putExtra("nickname", userInfo.mNickName);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            } else {
                // The button's loading state is cleared only by onModifyFailed; on success the
                // screen is dismissed instead.
                mModifyConfirmButton.startLoading();
                PassportData data = new PassportData();
                data.mData = mFetchedNicknameView.getText().toString();
                data.mDataType = "nickname";
                data.mModifyType = "modify";
                ICallback<Result> callback = new ICallback<Result>() {
                    @Override
                    public void onSuccess(Result aResult) {
                        onModifySuccess();
                    }

                    @Override
                    public void onFailure(Result aResult) {
                        onModifyFailed(aResult);
                    }
                };
                PassportManager.getInstance().havanaChangeNick(callback, data);
            }
        }
    }

    /**
     * Asks the account-center service for the H5 URL of the changeNick scene and opens it in
     * YKWebViewActivity. Each outcome is reported to AppMonitorAdapter under the same
     * "Account_changeNick_URL" point, so success and failure counts can be compared.
     */
    private void goTbmpcH5() {
        final AccountCenterParam param = new AccountCenterParam();
        param.scene = "changeNick";
        param.fromSite = 23;
        param.useSessionDomain = true;

        UrlFetchServiceImpl.getInstance().navBySceneRemote(param, new RpcRequestCallback() {
            @Override
            public void onSuccess(RpcResponse rpcResponse) {
                // A null response is recorded as a failure with an empty error code, and nothing
                // is opened.
                if (null == rpcResponse) {
                    AppMonitorAdapter.commitFail("Page_Member_Account", "Account_" + param.scene + "_URL", "0", "");
                    return;
                }

                // The application context from PassportManager is used here, not this fragment's
                // activity, so launching does not depend on the fragment still being attached.
                Context context = PassportManager.getInstance().getContext();
                MtopAccountCenterUrlResponseData data = (MtopAccountCenterUrlResponseData) rpcResponse;
                if (data != null && !TextUtils.isEmpty(data.h5Url)) {
                    //添加监控统计，下行成功，h5Url不为空
                    AppMonitorAdapter.commitSuccess("Page_Member_Account", "Account_" + param.scene
                            + "_URL");

                    UrlParam urlParam = new UrlParam();
                    urlParam.scene = param.scene;
                    urlParam.url = data.h5Url;
                    urlParam.site = param.fromSite;

                    Intent intent = new Intent(context, YKWebViewActivity.class);
                    // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a
                    // context that is not an Activity.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    // The scene, URL and site are passed to the web view activity as intent data
                    // through NavigatorServiceImpl.
                    NavigatorServiceImpl.addData(urlParam, intent);
                    context.startActivity(intent);
                } else {
                    //添加监控统计，下行成功，h5Url为空
                    AppMonitorAdapter.commitFail("Page_Member_Account", "Account_" + param.scene + "_URL", "0",
                            String.valueOf(data.code));
                    Toast.makeText(context, data.errorMessage, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSystemError(RpcResponse rpcResponse) {
                // System errors are logged exactly like ordinary errors, with an empty error code
                // and no message for the user.
                onError(rpcResponse);
            }

            @Override
            public void onError(RpcResponse rpcResponse) {
                //添加监控统计，下行失败
                AppMonitorAdapter.commitFail("Page_Member_Account", "Account_" + param.scene + "_URL", "0", "");
            }
        });
    }

    /**
     * Like the phrase callbacks, the result may arrive off the UI thread, so the view updates are
     * posted and skipped once the activity is gone or finishing.
     */
    private void onModifyFailed(final Result aResult) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.isFinishing()) return;
                    switchErrorOrCurNick(true, aResult.getResultMsg());
                    // Stopping the loading state re-enables confirm, close and back, so the user
                    // can retry or leave.
                    mModifyConfirmButton.stopLoading();
                }
            });
        }
    }

    private void onModifySuccess() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.isFinishing()) return;
                    switchErrorOrCurNick(false, null);
                    // The accepted candidate is stored in the passport service before dismissing,
                    // while the text view still holds the submitted value.
                    PassportManager.getInstance().getService().setModifySuccessedNickname(
                            mFetchedNicknameView.getText().toString());
                    dismiss();
                    // The toast uses the activity captured before dismiss, so it can still be
                    // shown after the fragment is closed.
                    SysUtil.showQuickToast(activity, getString(R.string.passport_nickname_modify_successed));

                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Close and back are blocked while either request is running, so their callbacks never
        // update a screen that has already been dismissed.
        if (mRefreshNicknameView.isLoading() || mModifyConfirmButton.isLoading()) {
            return;
        }
        super.onBackPressed();
        // The close statistic is recorded only after the base class has handled the back press,
        // and never when the press was ignored above.
        HashMap<String, String> args = new HashMap<>();
        args.put("from", mFrom);
        Statistics.UIClick("page_modifynickname",
                "YKModifyNicknameCloseClick",
                "a2h21.9033291.1.1", args);
    }

    /**
     * Holds the allowed dialog-type strings; the annotation marks mType, while the comparisons are
     * plain string equals checks.
     */
    public @interface NickNameDialogType {
        String TYPE_NORMAL = "normal";
        String TYPE_REGISTER = "register";
        String TYPE_LOGIN = "login";
    }
}
