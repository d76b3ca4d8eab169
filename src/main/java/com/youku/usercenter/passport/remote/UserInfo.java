/*
 * Carries the signed-in user's nine string fields to another process as a Parcel, written and read
 * back in one fixed order.
 */
package com.youku.usercenter.passport.remote;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in user as the passport service hands it to another app.
 */
public class UserInfo implements Parcelable {
    public String mUserName;
    public String mUid;
    public String mYoukuUid;
    public String mYid;
    public String mNickName;
    public String mEmail;
    public String mRegion;
    public String mMobile;
    public String mAvatarUrl;

    public UserInfo() {
    }

    /**
     * Must read in exactly the order writeToParcel writes. A swapped pair would hand over, say,
     * the nickname as the uid without any error.
     */
    protected UserInfo(Parcel in) {
        mUserName = in.readString();
        mUid = in.readString();
        mYoukuUid = in.readString();
        mYid = in.readString();
        mNickName = in.readString();
        mEmail = in.readString();
        mRegion = in.readString();
        mMobile = in.readString();
        mAvatarUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null and readString gives null back, so unset fields arrive
        // as null.
        dest.writeString(mUserName);
        dest.writeString(mUid);
        dest.writeString(mYoukuUid);
        dest.writeString(mYid);
        dest.writeString(mNickName);
        dest.writeString(mEmail);
        dest.writeString(mRegion);
        dest.writeString(mMobile);
        dest.writeString(mAvatarUrl);
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no flag is set.
        return 0;
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
