package com.yunos.tvhelper.ui.trunk.welcome;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.taobao.motou.dialog.AppDialog;
import com.yunos.tvhelper.ui.trunk.R;

/**
 * The consent dialog of the first launch and of a policy update: the confirm dialog with a
 * sub title and the links to the privacy policy and the user agreement.
 */
public class PrivacyPolicyDialog extends AppDialog {
    private final TextView mSubTitle;
    private final TextView mPrivacyLink;
    private final TextView mUserLink;

    public PrivacyPolicyDialog(Context context) {
        super(context);
        mSubTitle = (TextView) findViewById(R.id.app_dialog_subtitle);
        mPrivacyLink = (TextView) findViewById(R.id.app_dialog_link1);
        mUserLink = (TextView) findViewById(R.id.app_dialog_link2);
        mPrivacyLink.setText(R.string.privacy_link_privacy);
        mUserLink.setText(R.string.privacy_link_user);
    }

    public void showSubTitle(boolean show) {
        mSubTitle.setText(R.string.privacy_sub_title);
        mSubTitle.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The flags follow the config center's links: link1 is the user agreement, link2 the privacy policy. */
    public void showEntry(boolean showUser, boolean showPrivacy) {
        mPrivacyLink.setVisibility(showPrivacy ? View.VISIBLE : View.GONE);
        mUserLink.setVisibility(showUser ? View.VISIBLE : View.GONE);
    }

    public void setPrivacyPolicy(View.OnClickListener listener) {
        mPrivacyLink.setOnClickListener(listener);
    }

    public void setUserPolicy(View.OnClickListener listener) {
        mUserLink.setOnClickListener(listener);
    }
}
