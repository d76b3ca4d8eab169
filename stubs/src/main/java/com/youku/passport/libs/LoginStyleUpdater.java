// Stand-in for the video-site passport library (not served): builds the style a recommended-login
// dialog shows. Each setter gives the page's default for one value; a value the server sent wins.
package com.youku.passport.libs;

import android.text.TextUtils;

public class LoginStyleUpdater {
    private final LoginStyle mStyle;

    public LoginStyleUpdater(LoginStyle style) {
        mStyle = style == null ? new LoginStyle() : style;
    }

    public LoginStyleUpdater setTitleText(String value) {
        if (TextUtils.isEmpty(mStyle.titleText)) {
            mStyle.titleText = value;
        }
        return this;
    }

    public LoginStyleUpdater setTitleContent(String value) {
        if (TextUtils.isEmpty(mStyle.titleContent)) {
            mStyle.titleContent = value;
        }
        return this;
    }

    public LoginStyleUpdater setTitleColor(int value) {
        if (mStyle.titleIntColor == 0) {
            mStyle.titleIntColor = value;
        }
        return this;
    }

    public LoginStyleUpdater setSubTitleText(String value) {
        if (TextUtils.isEmpty(mStyle.subTitleText)) {
            mStyle.subTitleText = value;
        }
        return this;
    }

    public LoginStyleUpdater setSubTitleContent(String value) {
        if (TextUtils.isEmpty(mStyle.subTitleContent)) {
            mStyle.subTitleContent = value;
        }
        return this;
    }

    public LoginStyleUpdater setSubTitleColor(int value) {
        if (mStyle.subTitleIntColor == 0) {
            mStyle.subTitleIntColor = value;
        }
        return this;
    }

    public LoginStyleUpdater setBtnText(String value) {
        if (TextUtils.isEmpty(mStyle.buttonText)) {
            mStyle.buttonText = value;
        }
        return this;
    }

    public LoginStyleUpdater setBtnBgColor(int value) {
        if (mStyle.buttonBgIntColor == 0) {
            mStyle.buttonBgIntColor = value;
        }
        return this;
    }

    public LoginStyleUpdater setBtnTextColor(int value) {
        if (mStyle.buttonTextIntColor == 0) {
            mStyle.buttonTextIntColor = value;
        }
        return this;
    }

    public LoginStyleUpdater setInputBgColor(int value) {
        if (mStyle.inputBgIntColor == 0) {
            mStyle.inputBgIntColor = value;
        }
        return this;
    }

    public LoginStyleUpdater setInputBorderColor(int value) {
        if (mStyle.inputBorderIntColor == 0) {
            mStyle.inputBorderIntColor = value;
        }
        return this;
    }

    public LoginStyleUpdater setInputTextColor(int value) {
        if (mStyle.inputTextIntColor == 0) {
            mStyle.inputTextIntColor = value;
        }
        return this;
    }

    public LoginStyleUpdater setRetryDefaultColor(int value) {
        if (mStyle.retryDefaultIntColor == 0) {
            mStyle.retryDefaultIntColor = value;
        }
        return this;
    }

    public LoginStyleUpdater setRetryHighlightColor(int value) {
        if (mStyle.retryHighlightIntColor == 0) {
            mStyle.retryHighlightIntColor = value;
        }
        return this;
    }

    public LoginStyleUpdater setVoiceCodeDefaultColor(int value) {
        if (mStyle.voiceCodeDefaultIntColor == 0) {
            mStyle.voiceCodeDefaultIntColor = value;
        }
        return this;
    }

    public LoginStyleUpdater setVoiceCodeHighlightColor(int value) {
        if (mStyle.voiceCodeHighlightIntColor == 0) {
            mStyle.voiceCodeHighlightIntColor = value;
        }
        return this;
    }

    public LoginStyleUpdater setChangeTitleText(String value) {
        if (TextUtils.isEmpty(mStyle.changeTitleText)) {
            mStyle.changeTitleText = value;
        }
        return this;
    }

    public LoginStyleUpdater setChangeTitleContent(String value) {
        if (TextUtils.isEmpty(mStyle.changeTitleContent)) {
            mStyle.changeTitleContent = value;
        }
        return this;
    }

    public LoginStyleUpdater setChangeSubTitleText(String value) {
        if (TextUtils.isEmpty(mStyle.changeSubTitleText)) {
            mStyle.changeSubTitleText = value;
        }
        return this;
    }

    public LoginStyleUpdater setChangeSubTitleContent(String value) {
        if (TextUtils.isEmpty(mStyle.changeSubTitleContent)) {
            mStyle.changeSubTitleContent = value;
        }
        return this;
    }

    public LoginStyleUpdater setChangeSubTitleColor(int value) {
        if (mStyle.changeSubTitleIntColor == 0) {
            mStyle.changeSubTitleIntColor = value;
        }
        return this;
    }

    public LoginStyleUpdater setChangeBtnText(String value) {
        if (TextUtils.isEmpty(mStyle.changeButtonText)) {
            mStyle.changeButtonText = value;
        }
        return this;
    }

    public LoginStyle build() {
        return mStyle;
    }
}
