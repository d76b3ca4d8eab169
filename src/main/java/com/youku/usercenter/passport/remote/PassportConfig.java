/*
 * Carries the start-up settings of the passport service between processes as a Parcel.
 * writeToParcel and the Parcel constructor handle the fields in one fixed order. A field added to
 * one must be added to the other at the same place, or every later field is read shifted. The
 * theme bundle travels last, behind a presence flag.
 */
package com.youku.usercenter.passport.remote;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings another app starts the passport service with (IPassportService.init); the service
 * turns them into the passport's own PassportConfig.
 */
public class PassportConfig implements Parcelable {
    public String mAppId;
    public String mAppSecret;
    public String mPid;
    public String mGuid;
    /**
     * A null domain is sent as DOMAIN_ONLINE, so the receiver never sees null here.
     */
    public Domain mDomain = Domain.DOMAIN_ONLINE;
    public boolean mDebug;
    public boolean mUseMtop = true;
    public boolean mUseOrange = true;
    /**
     * Name of a PassportTheme, e.g. "THEME_TUDOU".
     */
    public String mTheme;
    public int orientation = 1;

    public boolean mQQLoginSupport;
    public boolean mMMLoginSupport;
    public boolean mWeiboLoginSupport;
    public boolean mTaobaoLoginSupport;
    public boolean mAlipayLoginSupport;

    public String mQQAppId;
    public String mMMAppId;
    public String mWeiboAppId;
    public String mWeiboRedirectUrl;
    public String mAlipayAppId;
    public String mAlipayPid;
    public String mAlipaySignType;

    public String mHelperUrl;
    public String mAgreementUrl;
    public String mPrivacyUrl;
    public String authSDKInfo;

    /**
     * Private with accessors, unlike the public fields; null means no overrides are sent.
     */
    private ThemeBundle mThemeBundle;

    public PassportConfig() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, and every default above is overwritten by
     * the sent value.
     */
    protected PassportConfig(Parcel in) {
        mAppId = in.readString();
        mAppSecret = in.readString();
        mPid = in.readString();
        mGuid = in.readString();
        // The domain arrives as its enum name. Enum.valueOf throws IllegalArgumentException for a
        // name this side does not know, and NullPointerException for null.
        mDomain = Domain.valueOf(in.readString());
        // Booleans travel as ints: 1 for true and 0 for false, and any non-zero value reads as
        // true.
        mDebug = in.readInt() != 0;
        mUseMtop = in.readInt() != 0;
        mUseOrange = in.readInt() != 0;
        mTheme = in.readString();
        orientation = in.readInt();
        mQQLoginSupport = in.readInt() != 0;
        mMMLoginSupport = in.readInt() != 0;
        mWeiboLoginSupport = in.readInt() != 0;
        mTaobaoLoginSupport = in.readInt() != 0;
        mAlipayLoginSupport = in.readInt() != 0;
        mQQAppId = in.readString();
        mMMAppId = in.readString();
        mWeiboAppId = in.readString();
        mWeiboRedirectUrl = in.readString();
        mAlipayAppId = in.readString();
        mAlipayPid = in.readString();
        mAlipaySignType = in.readString();
        mHelperUrl = in.readString();
        mAgreementUrl = in.readString();
        mPrivacyUrl = in.readString();
        authSDKInfo = in.readString();
        // An int flag comes first. A non-zero flag means the ThemeBundle's own fields follow; 0
        // means none, and the bundle stays null.
        mThemeBundle = in.readInt() != 0 ? ThemeBundle.CREATOR.createFromParcel(in) : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAppId);
        dest.writeString(mAppSecret);
        dest.writeString(mPid);
        dest.writeString(mGuid);
        dest.writeString((mDomain == null ? Domain.DOMAIN_ONLINE : mDomain).name());
        dest.writeInt(mDebug ? 1 : 0);
        dest.writeInt(mUseMtop ? 1 : 0);
        dest.writeInt(mUseOrange ? 1 : 0);
        dest.writeString(mTheme);
        dest.writeInt(orientation);
        dest.writeInt(mQQLoginSupport ? 1 : 0);
        dest.writeInt(mMMLoginSupport ? 1 : 0);
        dest.writeInt(mWeiboLoginSupport ? 1 : 0);
        dest.writeInt(mTaobaoLoginSupport ? 1 : 0);
        dest.writeInt(mAlipayLoginSupport ? 1 : 0);
        dest.writeString(mQQAppId);
        dest.writeString(mMMAppId);
        dest.writeString(mWeiboAppId);
        dest.writeString(mWeiboRedirectUrl);
        dest.writeString(mAlipayAppId);
        dest.writeString(mAlipayPid);
        dest.writeString(mAlipaySignType);
        dest.writeString(mHelperUrl);
        dest.writeString(mAgreementUrl);
        dest.writeString(mPrivacyUrl);
        dest.writeString(authSDKInfo);
        // Must write the layout the constructor reads back: the int flag, then the bundle's fields
        // when the bundle is not null.
        IPassportService.Stub.writeParcelable(dest, mThemeBundle);
    }

    /**
     * Returns the held object itself, so changing it changes this config.
     */
    public ThemeBundle getThemeBundle() {
        return mThemeBundle;
    }

    public void setThemeBundle(ThemeBundle themeBundle) {
        mThemeBundle = themeBundle;
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried.
        return 0;
    }

    public static final Creator<PassportConfig> CREATOR = new Creator<PassportConfig>() {
        @Override
        public PassportConfig createFromParcel(Parcel in) {
            return new PassportConfig(in);
        }

        @Override
        public PassportConfig[] newArray(int size) {
            return new PassportConfig[size];
        }
    };
}
