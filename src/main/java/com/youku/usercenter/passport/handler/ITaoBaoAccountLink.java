package com.youku.usercenter.passport.handler;

import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.result.Result;
import com.youku.usercenter.passport.result.SNSBindInfo;

/**
 * 定义使用淘宝SDK分离的接口使用说明
 * <p/>
 */
public interface ITaoBaoAccountLink {

    //绑定支付宝账号
    void bindAlipay(ICallback<SNSBindInfo> aCallback, String aSns, String sessionToken);

    //信任登录支付宝账号
    void trustLoginAlipay(final ICallback<SNSBindInfo> aCallback, String aSns, String token);

    //显示绑定/登录弹窗
    void showBind(ICallback<Result> aCallback, boolean aIsRecommend, String aSource, boolean needCheckTempNickname);

    //检测合法性, 并完成淘宝auth/登录支付宝功能
    void checkAndLoginTaobao(final ICallback<Result> aCallback, final boolean needBind, final boolean login, final boolean aIsRecommend);

    //处理淘宝的登陆
    boolean handleTaoBaoLogin(String authCode);

    //处理大麦登录
    boolean handleDamaiLogin(String authCode);
}
