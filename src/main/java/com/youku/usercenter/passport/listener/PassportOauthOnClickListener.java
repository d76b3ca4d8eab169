package com.youku.usercenter.passport.listener;

import android.view.View;

import com.taobao.android.sns4android.SNSPlatform;

/**
 * Click on a third-party login icon.
 */
public interface PassportOauthOnClickListener {
    void onClick(View view, SNSPlatform platform);
}
