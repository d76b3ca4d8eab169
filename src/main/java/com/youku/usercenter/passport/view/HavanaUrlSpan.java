/*
 * A link span that, on click, opens its mUrl through Login.openUrl with the PassportManager
 * context instead of using the click handling it inherits from UrlSpan.
 */
package com.youku.usercenter.passport.view;

import android.app.Activity;
import android.view.View;

import com.taobao.login4android.Login;
import com.youku.usercenter.passport.PassportManager;

public class HavanaUrlSpan extends UrlSpan
{
    public HavanaUrlSpan(Activity activity, String content, String url, int color, String spm)
    {
        super(activity, content, url, color, spm);
    }

    @Override
    public void onClick(View widget)
    {
        Login.openUrl(PassportManager.getInstance().getContext(), mUrl);
    }
}
