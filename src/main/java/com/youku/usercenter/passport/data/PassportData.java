package com.youku.usercenter.passport.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * One profile field to change, e.g. the nickname.
 */
public class PassportData {
    /**
     * What an SMS code is sent for: "login", "register" or "family_invite".
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BizType {
    }

    public String mData;
    public String mDataType;
    public String mModifyType;
}
