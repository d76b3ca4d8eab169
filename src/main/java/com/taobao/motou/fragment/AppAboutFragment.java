/*
 * A PageFragment page showing the app's version. onCreatePageContentView adds the about layout to
 * the page. onViewCreated then wires the back button, makes the title bar white with the about
 * title, and fills the version from LegoApp.verName(). The only click handled here goes back.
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

import com.taobao.motou.usercenter.R;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;

/**
 * About the app: its icon, name and version.
 */
public class AppAboutFragment extends PageFragment implements View.OnClickListener {
    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);
        // With a non-null parent, inflate attaches the layout to parent itself.
        inflater.inflate(R.layout.user_center_about, parent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.user_center_back).setOnClickListener(this);
        View titleView = view.findViewById(R.id.user_center_title_bar);
        titleView.setBackgroundColor(Color.WHITE);
        TextView titleTextView = (TextView) titleView.findViewById(R.id.user_center_title);
        titleTextView.setText(R.string.user_center_about);
        titleTextView.setVisibility(View.VISIBLE);

        TextView versionTv = (TextView) view.findViewById(R.id.user_center_about_version);
        // The version name fills the format argument of the user_center_version string.
        versionTv.setText(getString(R.string.user_center_version, LegoApp.verName()));
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        // getActivity is null once the fragment is detached, so a late click does nothing.
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }
}
