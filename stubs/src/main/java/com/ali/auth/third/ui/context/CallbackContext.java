// Stand-in for the account-link SDK (not served): the callback of the login its screens serve.
package com.ali.auth.third.ui.context;

public class CallbackContext {
    public static volatile Object loginCallback;
}
