// Stand-in for the video-site passport library (not served): what the server says about a
// recommended login (from a login link): which account, how it logs in and how the dialog looks.
package com.youku.passport.libs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class LoginArgument implements Parcelable {
    public String ytid;
    /**
     * "mobile_sms_code", "authcode_login" or "thirdpart_login".
     */
    public String loginType;
    public String loginMobile;
    public String maskMobile;
    public String loginRegion;
    public boolean isLoginMobile;
    public String displayName;
    public String portrait;
    public String authCode;
    public HashMap<String, Object> extInfo = new HashMap<>();
    public LoginStyle style = new LoginStyle();

    public LoginArgument() {
    }

    @SuppressWarnings("unchecked")
    protected LoginArgument(Parcel in) {
        ytid = in.readString();
        loginType = in.readString();
        loginMobile = in.readString();
        maskMobile = in.readString();
        loginRegion = in.readString();
        isLoginMobile = in.readInt() != 0;
        displayName = in.readString();
        portrait = in.readString();
        authCode = in.readString();
        extInfo = (HashMap<String, Object>) in.readSerializable();
        style = in.readParcelable(LoginStyle.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(ytid);
        out.writeString(loginType);
        out.writeString(loginMobile);
        out.writeString(maskMobile);
        out.writeString(loginRegion);
        out.writeInt(isLoginMobile ? 1 : 0);
        out.writeString(displayName);
        out.writeString(portrait);
        out.writeString(authCode);
        out.writeSerializable(extInfo);
        out.writeParcelable(style, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LoginArgument> CREATOR = new Creator<LoginArgument>() {
        @Override
        public LoginArgument createFromParcel(Parcel in) {
            return new LoginArgument(in);
        }

        @Override
        public LoginArgument[] newArray(int size) {
            return new LoginArgument[size];
        }
    };
}
