/*
 * Holds process-wide mutable static state for account linking: four shared service handles, which
 * stay null until assigned elsewhere, and a bind flag that starts false.
 */
package com.ali.auth.third.accountlink.context;

import com.ali.auth.third.core.service.CredentialService;
import com.ali.auth.third.core.service.MemberExecutorService;
import com.ali.auth.third.core.service.RpcService;
import com.ali.auth.third.login.LoginService;

public class AccountLinkContext {

    public static final String TAG = "AccountLinkContext";

    public static MemberExecutorService executorService;
    public static CredentialService credentialService;
    public static RpcService rpcService;
    public static LoginService loginService;
    public static boolean isBind = false;
}
