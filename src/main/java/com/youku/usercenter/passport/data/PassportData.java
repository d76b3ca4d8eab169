package com.youku.usercenter.passport.data;

/**
 * One profile field to change, e.g. the nickname.
 */
public class PassportData {
    public String mData;
    public String mDataType;
    public String mModifyType;
}
