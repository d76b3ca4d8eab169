/*
 * Shows the privacy page: a white title bar with the privacy title, a back button that defers to
 * the activity's back handling, and one setting row for system permissions. That row's subtitle is
 * cleared, and a tap opens SettingItemActivity with the number 2.
 */
package com.taobao.motou.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.activity.SettingItemActivity;
import com.taobao.motou.usercenter.R;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;

public class PrivacyFragment extends PageFragment implements View.OnClickListener {
    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);
        inflater.inflate(R.layout.user_center_privacy, parent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.user_center_back).setOnClickListener(this);
        View titleView = view.findViewById(R.id.user_center_title_bar);
        titleView.setBackgroundColor(Color.WHITE);
        TextView titleTextView = (TextView) titleView.findViewById(R.id.user_center_title);
        titleTextView.setText(R.string.user_privacy);
        titleTextView.setVisibility(View.VISIBLE);

        View systemPermission = view.findViewById(R.id.system_permission);
        TextView titleTv = (TextView) systemPermission.findViewById(R.id.user_center_setting_item_title);
        titleTv.setText(R.string.user_permission);
        TextView summaryTv = (TextView) systemPermission.findViewById(R.id.user_center_setting_sub_title);
        // The shared row layout has a subtitle slot, and setting null leaves it showing no text.
        summaryTv.setText(null);
        systemPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { SettingItemActivity.open(getActivity(), 2); }
        });
    }

    @Override
    public void onClick(View v) {
        // getActivity() returns null once the fragment is detached, so a late tap does nothing.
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
