/*
 * Shows a dialog that asks for a mobile number and region, then sends an SMS invitation through
 * RelationManager. Arguments prefill the number, role text and starting region. The region row
 * opens RegionListFragment in MiscActivity, and the chosen region comes back as a local broadcast
 * picked up by a one-shot receiver. The invite button stays in its loading state until one of the
 * CaptchaCallback methods fires. Page views and each click are reported to Statistics under one
 * page name.
 */
package com.youku.usercenter.passport.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.usercenter.passport.RelationManager;
import com.youku.usercenter.passport.activity.MiscActivity;
import com.youku.usercenter.passport.callback.CaptchaCallback;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.result.SMSResult;
import com.youku.usercenter.passport.statistics.Statistics;
import com.youku.usercenter.passport.util.FileUtil;
import com.youku.usercenter.passport.util.MiscUtil;
import com.youku.usercenter.passport.util.SysUtil;
import com.youku.usercenter.passport.view.ClearableEditText;
import com.youku.usercenter.passport.view.LoadingButton;

import java.util.HashMap;
import java.util.List;

public class SMSInvitationDialog extends BaseDialogFragment implements View.OnClickListener, RegionListFragment.IRegionSelect, CaptchaCallback<SMSResult> {
    public static final String EXTRA_MOBILE = "mobile";
    public static final String EXTRA_REGION = "region";
    public static final String EXTRA_ROLE = "role";

    /**
     * View references stay null until onCreateDialog runs, so code that can run later, such as
     * onRegionSelect and stopLoading, checks them for null first.
     */
    private View mCloseBtn;
    private TextView mSmsInvite;
    private View mRegionView;
    private TextView mRegionName;
    private TextView mRegionCode;
    private ClearableEditText mPhoneTv;
    private LoadingButton mInviteBtn;
    /**
     * Mobile number taken from the arguments; onStart reports whether it was non-empty as the
     * hasMobile flag.
     */
    private String mMobile;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setContentView(R.layout.passport_sms_invite_dialog);

        mCloseBtn = dialog.findViewById(R.id.passport_close);
        mCloseBtn.setOnClickListener(this);
        mRegionView = dialog.findViewById(R.id.passport_region);
        mRegionView.setOnClickListener(this);
        mRegionName = (TextView) dialog.findViewById(R.id.passport_region_name);
        mRegionCode = (TextView) dialog.findViewById(R.id.passport_region_code);
        mSmsInvite = (TextView) dialog.findViewById(R.id.passport_sms_invite_login);
        mPhoneTv = (ClearableEditText) dialog.findViewById(R.id.passport_invite_mobile);
        mPhoneTv.setOnClickListener(this);
        mInviteBtn = (LoadingButton) dialog.findViewById(R.id.passport_invite_login);
        // The button's layout text is saved as its default, presumably so stopLoading can show it
        // again after the spinner.
        mInviteBtn.setDefaultText(mInviteBtn.getText().toString());
        mInviteBtn.setOnClickListener(this);

        // initData must run after the views are bound, because it writes the number, the invite
        // text and the region into them.
        initData();

        setTopBg(dialog);
        return dialog;
    }

    private void setTopBg(Dialog dialog) {
        final ImageView topBg = (ImageView) dialog.findViewById(R.id.passport_dialog_top_bg_view);
        // The work is posted so that it runs after layout, when getWidth() returns the measured
        // width; read any earlier, it could be 0.
        topBg.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topBg.getLayoutParams();
                int width = getResources().getDimensionPixelSize(R.dimen.passport_relation_dialog_top_bt_width);
                int height = getResources().getDimensionPixelSize(R.dimen.passport_relation_dialog_top_bt_height);
                // The height keeps the aspect ratio of the two dimension resources: with a width
                // of 300, a height of 100 and a view 600 px wide, the height becomes 200.
                params.height = (int) (topBg.getWidth() / ((float) width) * height);
                topBg.setImageDrawable(SysUtil.getDialogBgRes(getActivity()));
            }
        });
    }

    private void initData() {
        Bundle args = getArguments();
        // Stays empty when there are no arguments; the check below then falls back to "CN".
        String regionCode = "";
        String role = "";
        if (args != null) {
            regionCode = args.getString(EXTRA_REGION, "CN");
            mMobile = args.getString(EXTRA_MOBILE);
            mPhoneTv.setText(mMobile);
            role = args.getString(EXTRA_ROLE, "");
        }
        // Covers an explicit empty region argument, which getString's default does not replace.
        if (TextUtils.isEmpty(regionCode)) {
            regionCode = "CN";
        }
        // A non-empty role is first wrapped by the passport_quote format; an empty role goes
        // straight into the invite text.
        if (!TextUtils.isEmpty(role)) {
            role = getString(R.string.passport_quote, role);
        }
        mSmsInvite.setText(getString(R.string.passport_sms_invite_login, role));

        checkRegion(regionCode);
    }

    @Override
    public void onStart() {
        super.onStart();

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("from", RelationManager.getInstance().getFrom());
        paramsMap.put("hasMobile", Boolean.toString(!TextUtils.isEmpty(mMobile)));
        Statistics.PageSpm(getActivity(), "page_RelationMeassageInvitveBindMobile", "a2h21.11121512", paramsMap);
    }

    /**
     * Selects the first entry in the bundled region list whose mRegionCode equals regCode. If
     * nothing matches, mRegionModel keeps its old value, which is null on first use.
     */
    private void checkRegion(String regCode) {
        Activity activity = getActivity();
        if (TextUtils.isEmpty(regCode)) {
            return;
        }
        if (activity == null) {
            return;
        }
        List<RegionListFragment.RegionModel> data = FileUtil.getRegionData(activity.getApplicationContext());
        for (int i = 0; i < data.size(); i++) {
            RegionListFragment.RegionModel model = data.get(i);
            if (model.mRegionCode.equals(regCode)) {
                onRegionSelect(model);
                return;
            }
        }
    }

    @Override
    public void onRegionSelect(RegionListFragment.RegionModel model) {
        if (model == null) {
            return;
        }

        mRegionModel = model;

        if (mRegionName != null) {
            mRegionName.setText(model.mRegionName);
        }
        if (mRegionCode != null) {
            mRegionCode.setText(model.mDialCode);
        }
    }

    /**
     * The selected region. The invite button hands it to validation and then uses its mRegionCode
     * for the SMS request.
     */
    private RegionListFragment.RegionModel mRegionModel;

    @Override
    public void onClick(View v) {
        if (mCloseBtn == v) {
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("from", RelationManager.getInstance().getFrom());
            Statistics.UIClick("page_RelationMeassageInvitveBindMobile",
                    "page_RelationMeassageInvitveBindMobileClickClose",
                    "a2h21.11121512.1.2",
                    paramsMap);
            dismiss();
        } else if (mRegionView == v) {
            // The receiver is registered before the picker opens so it catches the broadcast sent
            // when a region is picked. The mReceiver check stops a second tap from registering a
            // second receiver.
            registerReceiver();
            Bundle args = new Bundle();
            // Tells the picker which screen to return to, using this class's simple name as the
            // tag.
            args.putString("returnToTag", SMSInvitationDialog.class.getSimpleName());
            MiscActivity.showFragment(getActivity(), RegionListFragment.class, args);
        } else if (mInviteBtn == v) {
            // Ignores taps while a request is pending, so one click sends at most one SMS.
            if (mInviteBtn.isLoading()) {
                return;
            }
            mInviteBtn.startLoading();
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("from", RelationManager.getInstance().getFrom());
            Statistics.UIClick("page_RelationMeassageInvitveBindMobile",
                    "page_RelationMeassageInvitveBindMobileClickConfirm",
                    "a2h21.11121512.1.1",
                    paramsMap);
            String number = mPhoneTv.getText().toString();
            // Validation runs after startLoading, so a rejected number must stop the loading
            // itself. A valid one waits for a callback to do it.
            if (MiscUtil.validatePhoneNumber(getActivity(), number, mRegionModel)) {
                RelationManager.getInstance().sendInvitationSMS(this, number, mRegionModel.mRegionCode);
            } else {
                mInviteBtn.stopLoading();
            }
        } else if (mPhoneTv == v) {
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("from", RelationManager.getInstance().getFrom());
            Statistics.UIClick("page_RelationMeassageInvitveBindMobile",
                    "page_RelationMeassageInvitveBindMobileClickInput",
                    "a2h21.11121512.1.3",
                    paramsMap);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops a picker receiver that is still registered when the view goes away without a
        // region having been picked.
        unregisterReceiver();
    }

    private BroadcastReceiver mReceiver;

    private void registerReceiver() {
        final Activity activity = getActivity();
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The receiver removes itself on the first pick, so each tap on the region row
                    // handles exactly one result.
                    unregisterReceiver();
                    RegionListFragment.RegionModel data = intent.getParcelableExtra(EXTRA_REGION);
                    onRegionSelect(data);
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.youku.passport.ACTION_PICK_REGION");
            LocalBroadcastManager.getInstance(activity).registerReceiver(mReceiver, filter);
        }
    }

    private void unregisterReceiver() {
        Activity activity = getActivity();
        // With no activity, the receiver is neither unregistered nor cleared.
        if (mReceiver != null && activity != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    public void onSuccess(SMSResult res) {
        stopLoading();
    }

    @Override
    public void onFailure(SMSResult res) {
        stopLoading();
        int code = res.getResultCode();
        // Only result code 543 is passed on to RelationManager.handleError. Other failures just
        // stop the loading state.
        if (543 == code) {
            RelationManager.getInstance().handleError(getActivity(), code, res.getResultMsg());
        }
    }

    @Override
    public void onCaptchaRequired(SMSResult res) {
        stopLoading();
    }

    @Override
    public void onSliderRequired(SMSResult res) {
        stopLoading();
    }

    private void stopLoading() {
        // Each callback ends by routing the button reset through here, so the view is only touched
        // on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInviteBtn != null) {
                    mInviteBtn.stopLoading();
                }
            }
        });
    }

    private void runOnUiThread(Runnable task) {
        Activity activity = getActivity();
        // If the activity is gone or finishing, the task is dropped, and the button is left in its
        // current state.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.runOnUiThread(task);
    }
}
