package com.youku.usercenter.passport.data;

/**
 * The last successful password login, kept to prefill the account form.
 */
public class PwdRecord {
    public long loginTime;
    public String userInputName;
}
