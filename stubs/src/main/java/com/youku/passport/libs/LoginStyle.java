// Stand-in for the video-site passport library (not served): texts, colours and pictures of a
// recommended-login dialog, as the server sends them (unset values are null or 0).
package com.youku.passport.libs;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginStyle implements Parcelable {
    public String titleText;
    public String titleContent;
    public int titleIntColor;
    public String subTitleText;
    public String subTitleContent;
    public int subTitleIntColor;
    public String buttonText;
    public int buttonBgIntColor;
    public int buttonTextIntColor;
    public String backgroundImageUrl;
    public String closeIconImageUrl;
    public int inputBgIntColor;
    public int inputBorderIntColor;
    public int inputTextIntColor;
    public int retryDefaultIntColor;
    public int retryHighlightIntColor;
    public int voiceCodeDefaultIntColor;
    public int voiceCodeHighlightIntColor;
    public String changeTitleText;
    public String changeTitleContent;
    public String changeSubTitleText;
    public String changeSubTitleContent;
    public int changeSubTitleIntColor;
    public String changeButtonText;

    public LoginStyle() {
    }

    protected LoginStyle(Parcel in) {
        titleText = in.readString();
        titleContent = in.readString();
        titleIntColor = in.readInt();
        subTitleText = in.readString();
        subTitleContent = in.readString();
        subTitleIntColor = in.readInt();
        buttonText = in.readString();
        buttonBgIntColor = in.readInt();
        buttonTextIntColor = in.readInt();
        backgroundImageUrl = in.readString();
        closeIconImageUrl = in.readString();
        inputBgIntColor = in.readInt();
        inputBorderIntColor = in.readInt();
        inputTextIntColor = in.readInt();
        retryDefaultIntColor = in.readInt();
        retryHighlightIntColor = in.readInt();
        voiceCodeDefaultIntColor = in.readInt();
        voiceCodeHighlightIntColor = in.readInt();
        changeTitleText = in.readString();
        changeTitleContent = in.readString();
        changeSubTitleText = in.readString();
        changeSubTitleContent = in.readString();
        changeSubTitleIntColor = in.readInt();
        changeButtonText = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(titleText);
        out.writeString(titleContent);
        out.writeInt(titleIntColor);
        out.writeString(subTitleText);
        out.writeString(subTitleContent);
        out.writeInt(subTitleIntColor);
        out.writeString(buttonText);
        out.writeInt(buttonBgIntColor);
        out.writeInt(buttonTextIntColor);
        out.writeString(backgroundImageUrl);
        out.writeString(closeIconImageUrl);
        out.writeInt(inputBgIntColor);
        out.writeInt(inputBorderIntColor);
        out.writeInt(inputTextIntColor);
        out.writeInt(retryDefaultIntColor);
        out.writeInt(retryHighlightIntColor);
        out.writeInt(voiceCodeDefaultIntColor);
        out.writeInt(voiceCodeHighlightIntColor);
        out.writeString(changeTitleText);
        out.writeString(changeTitleContent);
        out.writeString(changeSubTitleText);
        out.writeString(changeSubTitleContent);
        out.writeInt(changeSubTitleIntColor);
        out.writeString(changeButtonText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LoginStyle> CREATOR = new Creator<LoginStyle>() {
        @Override
        public LoginStyle createFromParcel(Parcel in) {
            return new LoginStyle(in);
        }

        @Override
        public LoginStyle[] newArray(int size) {
            return new LoginStyle[size];
        }
    };
}
