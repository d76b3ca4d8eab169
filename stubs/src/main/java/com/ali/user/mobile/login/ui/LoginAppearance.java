// Stand-in for the login SDK (not served): which page classes the SDK's login screen shows for
// the SMS form, the password form and the register form; the app sets them at start-up.
package com.ali.user.mobile.login.ui;

public class LoginAppearance {
    private static Class<?> sMobileLoginFragment;
    private static Class<?> sLoginFragment;
    private static Class<?> sMobileRegisterFragment;

    public static void setFullyCustomizedMobileLoginFragment(Class<?> clazz) {
        sMobileLoginFragment = clazz;
    }

    public static void setFullyCustomizedLoginFragment(Class<?> clazz) {
        sLoginFragment = clazz;
    }

    public static void setFullyCustomizedMobileRegisterFragment(Class<?> clazz) {
        sMobileRegisterFragment = clazz;
    }

    public static Class<?> getMobileLoginFragment() {
        return sMobileLoginFragment;
    }

    public static Class<?> getLoginFragment() {
        return sLoginFragment;
    }

    public static Class<?> getMobileRegisterFragment() {
        return sMobileRegisterFragment;
    }
}
