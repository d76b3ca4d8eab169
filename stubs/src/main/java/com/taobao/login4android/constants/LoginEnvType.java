// Stand-in for the login SDK (login4android, not served): server environments and their numbers.
package com.taobao.login4android.constants;

public enum LoginEnvType {
    DEV(1),
    PRE(2),
    ONLINE(3);

    private final int mSdkEnvType;

    LoginEnvType(int sdkEnvType) {
        mSdkEnvType = sdkEnvType;
    }

    public int getSdkEnvType() {
        return mSdkEnvType;
    }
}
