package com.youku.usercenter.passport.result;

/**
 * Result of binding one third-party account to the signed-in user; mBindInfo is null when there is
 * no binding to tell of.
 */
public class SNSBindInfo extends Result {
    public SNSBindInfos.SNSBindItem mBindInfo;
}
