package com.youku.usercenter.passport.remote;

import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.PassportTheme;

/**
 * Whether the passport in this process already runs for the sister video app, i.e. with its theme.
 */
public class ToudouUtil {
    public static boolean isToudou() {
        PassportManager manager = PassportManager.getInstance();
        return manager.isInit() && PassportTheme.THEME_TUDOU == manager.getConfig().mTheme;
    }
}
