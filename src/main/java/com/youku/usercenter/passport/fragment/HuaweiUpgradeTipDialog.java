/*
 * Dialog whose title, body and button text come from Login.getSuccessTip() when available and
 * otherwise stay as the layout sets them. Creating it reports a page view carrying the pending
 * login type and then clears that type; the confirm button dismisses it and sends a local
 * broadcast.
 */
package com.youku.usercenter.passport.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.taobao.login4android.Login;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.statistics.Statistics;

import java.util.HashMap;

public class HuaweiUpgradeTipDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView mConfirm;
    private TextView mTitleView, mContentView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.passport_huawei_success_dialog_layout);
        // Dismissing by an outside tap sends no broadcast; only the confirm button does.
        dialog.setCanceledOnTouchOutside(true);
        initView(dialog);
        HashMap<String, String> properties = new HashMap<>();
        properties.put("loginfrom", Statistics.getLoginType());
        // The login type is read into the properties before it is cleared, so the page view still
        // reports it.
        Statistics.setLoginType(null);
        Statistics.PageSpm(getActivity(), "page_passportsuccess_login", "a2h21.12762763", properties);
        return dialog;
    }

    public void initView(Dialog dialog) {
        mConfirm = dialog.findViewById(R.id.passport_confirm_btn);
        mConfirm.setOnClickListener(this);

        mTitleView = dialog.findViewById(R.id.passport_title);
        mContentView = dialog.findViewById(R.id.passport_tip);


        // Each text is replaced only when its tip field is non-empty; a tip with only a title
        // changes just the title.
        if (Login.getSuccessTip() != null) {
            if (!TextUtils.isEmpty(Login.getSuccessTip().submitText)) {
                mConfirm.setText(Login.getSuccessTip().submitText);
            }

            if (!TextUtils.isEmpty(Login.getSuccessTip().title)) {
                mTitleView.setText(Login.getSuccessTip().title);
            }

            if (!TextUtils.isEmpty(Login.getSuccessTip().content)) {
                mContentView.setText(Login.getSuccessTip().content);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the confirm button has this listener, but the check keeps other views from
        // triggering the broadcast.
        if (view == mConfirm) {
            dismiss();
            // LocalBroadcastManager delivers this only to receivers registered in the same
            // process.
            LocalBroadcastManager.getInstance(DataProviderFactory.getApplicationContext()).sendBroadcast(new Intent("passport_login_benefit"));
        }
    }

}
