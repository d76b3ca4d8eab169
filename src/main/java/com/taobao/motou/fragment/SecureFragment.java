/*
 * Shows the security page with a back button and a single account-cancellation row, titled with
 * the unregister string and with an empty subtitle. Tapping that row passes the host activity and
 * the scene name "h5CancelAccount" to Login.navByScene, which handles the navigation. The fragment
 * keeps no state of its own.
 */
package com.taobao.motou.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.login4android.Login;
import com.taobao.motou.usercenter.R;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;

public class SecureFragment extends PageFragment implements View.OnClickListener {
    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);
        inflater.inflate(R.layout.user_center_secure, parent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.user_center_back).setOnClickListener(this);
        View titleView = view.findViewById(R.id.user_center_title_bar);
        titleView.setBackgroundColor(Color.WHITE);
        TextView titleTextView = (TextView) titleView.findViewById(R.id.user_center_title);
        titleTextView.setText(R.string.user_secure_center);
        titleTextView.setVisibility(View.VISIBLE);

        View unregisterView = view.findViewById(R.id.unregister);
        TextView titleTv = (TextView) unregisterView.findViewById(R.id.user_center_setting_item_title);
        titleTv.setText(R.string.user_center_setting_unregister);
        TextView summaryTv = (TextView) unregisterView.findViewById(R.id.user_center_setting_sub_title);
        summaryTv.setText(null);
        unregisterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scene is launched only while the fragment is attached, because getActivity()
                // is null after detach.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    Login.navByScene(activity, "h5CancelAccount");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Same guarded back handling as the other user-center pages.
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }
}
