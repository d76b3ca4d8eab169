/*
 * Fills a login-protocol TextView with the localized agreement sentence and turns its agreement,
 * privacy and child-protection titles into tappable links to the URLs in PassportConfig, all in
 * the protocol colour.
 */
package com.youku.usercenter.passport.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.youku.usercenter.passport.PassportConfig;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.util.ThemeUtil;
import com.youku.usercenter.passport.view.UrlSpan;

public class PassportProtocolHelper {

    /**
     * Each title is found with indexOf in the final text, so it must appear unchanged after
     * ThemeUtil.getOriginProtocol rewrites the string; otherwise indexOf returns -1 and setSpan
     * throws. Only the first occurrence of each title becomes a link.
     */
    public static void generateProtocol(Activity activity, TextView protocolTextView) {
        Resources resources = activity.getResources();
        int protocolColor = ThemeUtil.getProtocolColor(resources);

        String agreement = resources.getString(R.string.passport_agreement);
        String privacy = resources.getString(R.string.passport_privacy);
        String child = resources.getString(R.string.passport_child);

        String protocolText = resources.getString(R.string.passport_login_protocol, agreement, privacy, child);
        protocolText = ThemeUtil.getOriginProtocol(protocolText);


        PassportConfig config = PassportManager.getInstance().getConfig();
        //协议内容
        UrlSpan agreementUrl = new UrlSpan(activity, config.mAgreementUrl, agreement, protocolColor, null);
        UrlSpan privacyUrl = new UrlSpan(activity, config.mPrivacyUrl, privacy, protocolColor, null);
        UrlSpan childUrl = new UrlSpan(activity, config.mChildUrl, child, protocolColor, null);

        SpannableString spannableString = new SpannableString(protocolText);

        int start = protocolText.indexOf(agreement);
        spannableString.setSpan(agreementUrl, start, start + agreement.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        start = protocolText.indexOf(privacy);
        spannableString.setSpan(privacyUrl, start, start + privacy.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        start = protocolText.indexOf(child);
        spannableString.setSpan(childUrl, start, start + child.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        protocolTextView.setText(spannableString);
        // The transparent highlight hides the press colour, and LinkMovementMethod makes the spans
        // receive taps.
        protocolTextView.setHighlightColor(Color.TRANSPARENT);
        protocolTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
