package com.youku.usercenter.passport;

import android.webkit.JavascriptInterface;

/**
 * JS操作Native接口
 */
public interface IPassportJSBridge {
    /**
     * 同步操作
     * 
     * @param event 参数含义，使用方法，请和js同学商量
     * @param data
     * @param useCallback
     * @param callback
     * @param autop
     */
    @JavascriptInterface
    String nativeBypass(String event, String data, boolean useCallback, String callback,
                               String autop);
    /**
     * 关闭WebView
     */
    @JavascriptInterface
    void onCloseWindow();

    /**
     * 校验手机成功回调
     * 
     * @param cellphone 校验的手机号码
     */
    @JavascriptInterface
    void onVerifyMobileSuccess(String cellphone);

    /**
     * 绑定新手机成功<br/>
     */
    @JavascriptInterface
    void onBindMobileSuccess();

    /**
     * 修改昵称成功<br/>
     * 
     * @param newNick 新的昵称
     */
    @JavascriptInterface
    void onModifyNicknameSuccess(String newNick);
}
