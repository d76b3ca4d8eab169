// Stand-in for the account-link SDK (not served): the same digest as the login SDK's.
package com.ali.auth.third.accountlink.util;

public class MD5Util extends com.ali.user.mobile.utils.MD5Util {
}
