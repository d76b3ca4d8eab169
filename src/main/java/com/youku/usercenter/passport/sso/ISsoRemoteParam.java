/*
 * Supplies the app key and environment label that SSO request building and signing read.
 */
package com.youku.usercenter.passport.sso;

/**
 * SSO的远端参数接口
 *
 */
public interface ISsoRemoteParam {
    public String getAppKey();

    public String getAtlas();
}
