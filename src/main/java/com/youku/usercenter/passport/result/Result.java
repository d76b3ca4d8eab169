/*
 * Extends AbsResult with status codes 601 to 604 for binding third-party accounts. It holds no
 * state or behavior of its own.
 */
package com.youku.usercenter.passport.result;

import com.youku.passport.result.AbsResult;

public class Result extends AbsResult {
    //授权失败，未开通该权限
    public static final int SNS_BIND_NOT_AUTHORIZE = 601;
    //待绑定的sns token已经被其他用户绑定
    public static final int SNS_BIND_NOT_BIND = 602;
    //需要切换绑定的用户
    public static final int SNS_NEED_CHANGE_BIND = 603;
    //该sns账号不支持绑定操作
    public static final int SNS_HUAWEI_NOT_SUPPORTED = 604;
}
