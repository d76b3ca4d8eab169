// Stand-in for the third-party sign-in SDK (sns4android, not served): the platforms.
package com.taobao.android.sns4android;

public enum SNSPlatform {
    PLATFORM_TAOBAO("taobao"),
    PLATFORM_ALIPAY3("alipay"),
    PLATFORM_ALIPAYINSIDE("alipayinside"),
    PLATFORM_HUAWEI("huawei"),
    PLATFORM_QQ("qq"),
    PLATFORM_WEIXIN("wechat"),
    PLATFORM_WEIBO("weibo");

    private final String mPlatform;

    SNSPlatform(String platform) {
        mPlatform = platform;
    }

    public String getPlatform() {
        return mPlatform;
    }
}
